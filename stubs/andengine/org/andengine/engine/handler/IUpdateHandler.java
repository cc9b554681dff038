// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.engine.handler;

// Something the engine would run every frame. The stand-in runs no frames.
public interface IUpdateHandler {
}
