// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture;

// Would manage textures on the GPU; without GL there is nothing to manage.
public class TextureManager {
}
