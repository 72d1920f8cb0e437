// Stand-in for the EffectLib library: the particle kinds the plugin names.
package de.slikey.effectlib.util;

public enum ParticleEffect {
    FLAME, SMOKE_NORMAL, SPELL_WITCH, FIREWORKS_SPARK
}
