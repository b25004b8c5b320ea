// Stand-in for NeoForge's event in which mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent {
    private final PayloadRegistrar registrar;

    public RegisterPayloadHandlersEvent(PayloadRegistrar registrar) { this.registrar = registrar; }

    /**
     * The version is ignored here, while NeoForge gives a registrar for that version.
     */
    public PayloadRegistrar registrar(String version) { return registrar; }
}
