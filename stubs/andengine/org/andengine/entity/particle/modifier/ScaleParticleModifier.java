// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.modifier;

// Between fromTime and toTime seconds of its life, a particle's scale would go from the
// first value to the second.
public class ScaleParticleModifier<T> implements IParticleModifier<T> {

    private final float mFromTime;
    private final float mToTime;
    private final float mFromScale;
    private final float mToScale;

    public ScaleParticleModifier(float pFromTime, float pToTime, float pFromScale, float pToScale) {
        mFromTime = pFromTime;
        mToTime = pToTime;
        mFromScale = pFromScale;
        mToScale = pToScale;
    }
}
