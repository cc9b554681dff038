// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

// One texture that several images (its sources) are placed on.
public class BitmapTextureAtlas implements ITexture {

    // An asset image placed on the atlas at (x, y).
    public static class Source {

        private final String mAssetPath;
        private final int mX;
        private final int mY;
        private final int mWidth;
        private final int mHeight;

        Source(String pAssetPath, int pX, int pY, int pWidth, int pHeight) {
            mAssetPath = pAssetPath;
            mX = pX;
            mY = pY;
            mWidth = pWidth;
            mHeight = pHeight;
        }

        public String getAssetPath() {
            return mAssetPath;
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private final int mWidth;
    private final int mHeight;
    private final List<Source> mSources = new ArrayList<Source>();
    private boolean mLoaded;

    /**
     * The texture manager and options are ignored here, unlike AndEngine, whose atlas keeps both.
     */
    public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    void addTextureAtlasSource(Source pSource) {
        mSources.add(pSource);
    }

    public void clearTextureAtlasSources() {
        mSources.clear();
    }

    public List<Source> getTextureAtlasSources() {
        return Collections.unmodifiableList(mSources);
    }

    @Override
    public void load() {
        mLoaded = true;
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
