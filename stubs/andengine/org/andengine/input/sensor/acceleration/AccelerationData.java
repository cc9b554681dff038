// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.input.sensor.acceleration;

// One accelerometer reading: x and y as the sensor gives them, and its accuracy.
public class AccelerationData {

    private final float mX;
    private final float mY;
    private int mAccuracy;

    public AccelerationData(float pX, float pY, int pAccuracy) {
        mX = pX;
        mY = pY;
        mAccuracy = pAccuracy;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setAccuracy(int pAccuracy) {
        mAccuracy = pAccuracy;
    }
}
