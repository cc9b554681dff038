// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_SENSOR,
    PORTRAIT_SENSOR
}
