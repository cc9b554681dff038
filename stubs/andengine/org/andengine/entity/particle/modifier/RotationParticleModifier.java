// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.modifier;

// Between fromTime and toTime seconds of its life, a particle's rotation would go from the
// first value to the second.
public class RotationParticleModifier<T> implements IParticleModifier<T> {

    private final float mFromTime;
    private final float mToTime;
    private final float mFromRotation;
    private final float mToRotation;

    public RotationParticleModifier(float pFromTime, float pToTime, float pFromRotation, float pToRotation) {
        mFromTime = pFromTime;
        mToTime = pToTime;
        mFromRotation = pFromRotation;
        mToRotation = pToRotation;
    }
}
