// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Each new particle gets a random rotation from min to max.
public class RotationParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinRotation;
    private final float mMaxRotation;

    public RotationParticleInitializer(float pMinRotation, float pMaxRotation) {
        mMinRotation = pMinRotation;
        mMaxRotation = pMaxRotation;
    }
}
