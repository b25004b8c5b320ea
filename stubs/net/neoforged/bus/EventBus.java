// Stand-in for NeoForge's event bus: each listener gets the events of the type it takes.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Object> consumer) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        listeners.add(new Listener(eventType, (Consumer<Object>) listener));
    }

    @Override
    public <T> T post(T event) {
        // Listeners run in the order they were added, with none of the priorities or cancellation
        // of NeoForge's bus.
        for (Listener listener : listeners)
            if (listener.eventType().isInstance(event)) listener.consumer().accept(event);
        return event;
    }
}
