// Stand-in for NeoForge's config spec: the values a mod defines, loaded from a TOML file that is first
// written with each default and comment when it is missing. A value of the wrong type, or out of its
// range, falls back to its default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();

    public void load(Path file) {
        try (CommentedFileConfig config =
                 CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            if (Files.exists(file)) {
                config.load();
            } else {
                Files.createDirectories(file.getParent());
                values.forEach(value -> config.set(value.path, value.defaultValue));
                comments.forEach(config::setComment);
                config.save();
            }
            // A value that fails its check, or a key missing from an existing file, is replaced by
            // its default only in memory. NeoForge also writes the corrected value back to the
            // file.
            values.forEach(value -> value.load(config.get(value.path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path(name);
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, Boolean.class::isInstance));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // An out-of-range value gives the default here, where NeoForge's range check clamps it
            // to the nearer bound.
            return add(new IntValue(path(name), defaultValue, v -> v instanceof Integer i && i >= min && i <= max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            return Pair.of(consumer.apply(this), spec);
        }

        /** The path of a name in the current section; the pending comment goes to it. */
        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            if (comment != null) spec.comments.put(path, comment);
            comment = null;
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        @SuppressWarnings("unchecked")
        private void load(Object loaded) { value = valid.test(loaded) ? (T) loaded : defaultValue; }

        public T get() { return value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> valid) { super(path, defaultValue, valid); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, Predicate<Object> valid) { super(path, defaultValue, valid); }
    }
}
