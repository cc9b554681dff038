// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Each new particle gets a random acceleration with x from min to max X and y from min to max Y.
public class AccelerationParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinX;
    private final float mMaxX;
    private final float mMinY;
    private final float mMaxY;

    public AccelerationParticleInitializer(float pMinX, float pMaxX, float pMinY, float pMaxY) {
        mMinX = pMinX;
        mMaxX = pMaxX;
        mMinY = pMinY;
        mMaxY = pMaxY;
    }
}
