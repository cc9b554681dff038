package livewallpaper.custom.customServices;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;

/**
 * The tilting background: a clear colour with entities that shift with the parallax value.
 * Each attached entity stands where it was placed, moved by (x * factorX, y * factorY) of the
 * latest value given to setParallaxValue.
 */
public class ParallaxSupport extends Background {

    private final List<ParallaxBackground2dEntity> mParallaxEntities = new ArrayList<ParallaxBackground2dEntity>();
    private float mParallaxValueX;
    private float mParallaxValueY;

    /**
     * The clear colour, each part from 0 to 1.
     */
    public ParallaxSupport(float pRed, float pGreen, float pBlue) {
        super(pRed, pGreen, pBlue);
    }

    /**
     * Remembers where the entity stands now as its place, then shifts it by the current value.
     */
    public void attachParallaxEntity(ParallaxBackground2dEntity pParallaxEntity) {
        // The base is read only here, so a later setPosition on the entity is overwritten by the
        // next shift, which always measures from the place it had when attached.
        pParallaxEntity.mBaseX = pParallaxEntity.mEntity.getX();
        pParallaxEntity.mBaseY = pParallaxEntity.mEntity.getY();
        mParallaxEntities.add(pParallaxEntity);
        // Shifting at once keeps a late-attached entity in step with the others. Before any
        // setParallaxValue both values are 0 and the entity stays where it stands.
        pParallaxEntity.shift(mParallaxValueX, mParallaxValueY);
    }

    /**
     * The value is absolute, not added. With base 10 and factor 2, the values 3 and then 5 put the
     * entity at 16 and then 20.
     */
    public void setParallaxValue(float pParallaxValueX, float pParallaxValueY) {
        mParallaxValueX = pParallaxValueX;
        mParallaxValueY = pParallaxValueY;
        for (ParallaxBackground2dEntity parallaxEntity : mParallaxEntities) {
            parallaxEntity.shift(pParallaxValueX, pParallaxValueY);
        }
    }

    /**
     * An entity of the background with how far it moves per unit of parallax value on each axis.
     */
    public static class ParallaxBackground2dEntity {

        private final float mFactorX;
        private final float mFactorY;
        private final Entity mEntity;
        private float mBaseX;
        private float mBaseY;

        public ParallaxBackground2dEntity(float pParallaxFactorX, float pParallaxFactorY, Entity pEntity) {
            mFactorX = pParallaxFactorX;
            mFactorY = pParallaxFactorY;
            mEntity = pEntity;
        }

        private void shift(float pParallaxValueX, float pParallaxValueY) {
            mEntity.setPosition(mBaseX + pParallaxValueX * mFactorX, mBaseY + pParallaxValueY * mFactorY);
        }
    }
}
