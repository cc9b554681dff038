// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {

    private static final String TAG = "AndEngineStandIn";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    // Adds the asset image as a source of the atlas at (x, y) and returns the region it covers.
    // An asset that cannot be read is logged and gets an empty (0 by 0) region.
    public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pX, int pY) {
        int width = 0;
        int height = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = pContext.getAssets().open(pAssetPath);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth >= 0 && options.outHeight >= 0) {
                width = options.outWidth;
                height = options.outHeight;
            } else {
                Log.w(TAG, "Cannot decode asset: " + pAssetPath);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot open asset: " + pAssetPath, e);
        }
        pAtlas.addTextureAtlasSource(new BitmapTextureAtlas.Source(pAssetPath, pX, pY, width, height));
        return new TextureRegion(pAtlas, pX, pY, width, height);
    }
}
