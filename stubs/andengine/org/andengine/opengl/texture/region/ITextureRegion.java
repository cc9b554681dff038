// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

// A rectangle of a texture.
public interface ITextureRegion {

    ITexture getTexture();

    int getWidth();

    int getHeight();
}
