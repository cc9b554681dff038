// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {

    private final ITexture mTexture;
    private final int mTextureX;
    private final int mTextureY;
    private final int mWidth;
    private final int mHeight;

    /**
     * No UV coordinates are worked out here, unlike AndEngine, which derives them from the
     * texture's size.
     */
    public TextureRegion(ITexture pTexture, int pTextureX, int pTextureY, int pWidth, int pHeight) {
        mTexture = pTexture;
        mTextureX = pTextureX;
        mTextureY = pTextureY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public ITexture getTexture() {
        return mTexture;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
