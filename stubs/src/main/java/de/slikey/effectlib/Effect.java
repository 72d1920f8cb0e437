// Stand-in for the EffectLib library: an effect that runs onRun every period ticks, iterations times.
package de.slikey.effectlib;

import de.slikey.effectlib.util.DynamicLocation;

public abstract class Effect {
    protected final EffectManager effectManager;
    /** Runs left; -1 runs until cancelled. */
    public int iterations = 1;
    public int period = 1;
    public int delay = 0;
    private DynamicLocation origin;
    int taskId = -1;
    private boolean done;

    public Effect(EffectManager effectManager) {
        this.effectManager = effectManager;
    }

    public abstract void onRun();

    public void start() {
        effectManager.start(this);
    }

    public void cancel() {
        if (!done) {
            done = true;
            effectManager.done(this);
        }
    }

    /**
     * The origin is only stored here and nothing reads it; EffectLib's effects draw what they show
     * around this origin.
     */
    public void setDynamicOrigin(DynamicLocation origin) {
        this.origin = origin;
    }

    void tick() {
        if (done) {
            return;
        }
        if (iterations == 0) {
            cancel();
            return;
        }
        onRun();
        if (iterations > 0 && --iterations == 0) {
            cancel();
        }
    }
}
