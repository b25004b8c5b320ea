// Stand-in for NeoForge's ModConfig: the kinds of config a mod registers.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
