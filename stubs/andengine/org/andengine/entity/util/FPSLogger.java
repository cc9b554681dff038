// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

// Would log the frame rate; no frames are run, so it logs nothing.
public class FPSLogger implements IUpdateHandler {
}
