// Stand-in for NeoForge's event bus.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    /** Calls each listener of the event's type with it. */
    <T> T post(T event);
}
