// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.scene.background;

// A scene background: the colour the screen is cleared with, each part from 0 to 1.
public class Background {

    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public Background(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}
