// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BatchedPseudoSpriteParticleSystem extends Entity {

    private final RectangleParticleEmitter mEmitter;
    private final float mRateMinimum;
    private final float mRateMaximum;
    private final int mParticlesMaximum;
    private final ITextureRegion mTextureRegion;
    private final List<IParticleInitializer<Entity>> mInitializers = new ArrayList<IParticleInitializer<Entity>>();
    private final List<IParticleModifier<Entity>> mModifiers = new ArrayList<IParticleModifier<Entity>>();
    private int mBlendFunctionSource;
    private int mBlendFunctionDestination;

    /**
     * The vertex buffer object manager argument is dropped; in AndEngine it backs the sprite batch
     * that the particles are drawn with.
     */
    public BatchedPseudoSpriteParticleSystem(RectangleParticleEmitter pEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        mEmitter = pEmitter;
        mRateMinimum = pRateMinimum;
        mRateMaximum = pRateMaximum;
        mParticlesMaximum = pParticlesMaximum;
        mTextureRegion = pTextureRegion;
    }

    public void setBlendFunction(int pSource, int pDestination) {
        mBlendFunctionSource = pSource;
        mBlendFunctionDestination = pDestination;
    }

    public void addParticleInitializer(IParticleInitializer<Entity> pInitializer) {
        mInitializers.add(pInitializer);
    }

    public boolean removeParticleInitializer(IParticleInitializer<Entity> pInitializer) {
        return mInitializers.remove(pInitializer);
    }

    public void addParticleModifier(IParticleModifier<Entity> pModifier) {
        mModifiers.add(pModifier);
    }

    public int getParticlesMaximum() {
        return mParticlesMaximum;
    }

    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }

    public List<IParticleInitializer<Entity>> getParticleInitializers() {
        return Collections.unmodifiableList(mInitializers);
    }
}
