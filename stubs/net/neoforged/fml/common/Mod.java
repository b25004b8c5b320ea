// Stand-in for NeoForge's Mod: the class that NeoForge constructs, with its mod id.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
