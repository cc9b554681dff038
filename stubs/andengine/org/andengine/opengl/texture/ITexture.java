// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture;

public interface ITexture {

    // Would upload the texture to the GPU; here it only marks it loaded.
    void load();

    int getWidth();

    int getHeight();
}
