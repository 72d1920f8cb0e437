// Stand-in for the EffectLib library: a helix of particles around the origin (nothing is drawn).
package de.slikey.effectlib.effect;

import de.slikey.effectlib.Effect;
import de.slikey.effectlib.EffectManager;
import de.slikey.effectlib.util.ParticleEffect;

public class HelixEffect extends Effect {
    public ParticleEffect particle = ParticleEffect.FLAME;
    public int strands = 8;
    public int particles = 80;
    public float radius = 10;
    public float curve = 10;
    public double rotation = Math.PI / 4;

    public HelixEffect(EffectManager effectManager) {
        super(effectManager);
        period = 10;
        iterations = 8;
    }

    @Override
    public void onRun() {
        // The stand-in server shows no particles.
    }
}
