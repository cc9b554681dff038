// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.engine.options;

public class RenderOptions {

    private boolean mDithering;

    public void setDithering(boolean pDithering) {
        mDithering = pDithering;
    }
}
