// Stand-in for NeoForge's SubscribeEvent: marks an event listener.
package net.neoforged.bus.api;

public @interface SubscribeEvent {}
