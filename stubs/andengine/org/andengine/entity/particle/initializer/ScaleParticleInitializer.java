// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Each new particle gets a random scale from min to max.
public class ScaleParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinScale;
    private final float mMaxScale;

    public ScaleParticleInitializer(float pMinScale, float pMaxScale) {
        mMinScale = pMinScale;
        mMaxScale = pMaxScale;
    }
}
