// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

    private final float mWidth;
    private final float mHeight;

    public RatioResolutionPolicy(float pWidth, float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
