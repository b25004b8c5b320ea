// Stand-in for NeoForge's OnlyIn: marks code that only one Dist has.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
