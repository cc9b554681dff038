// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.particle.initializer.IParticleInitializer;

// Each new particle lives a random time from min to max seconds.
public class ExpireParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinLifeTime;
    private final float mMaxLifeTime;

    public ExpireParticleInitializer(float pLifeTime) {
        this(pLifeTime, pLifeTime);
    }

    public ExpireParticleInitializer(float pMinLifeTime, float pMaxLifeTime) {
        mMinLifeTime = pMinLifeTime;
        mMaxLifeTime = pMaxLifeTime;
    }
}
