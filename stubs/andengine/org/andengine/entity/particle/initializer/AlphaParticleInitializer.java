// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Each new particle gets a random alpha from min to max.
public class AlphaParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinAlpha;
    private final float mMaxAlpha;

    public AlphaParticleInitializer(float pMinAlpha, float pMaxAlpha) {
        mMinAlpha = pMinAlpha;
        mMaxAlpha = pMaxAlpha;
    }
}
