// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity {

    private final List<Entity> mChildren = new ArrayList<Entity>();
    private boolean mVisible = true;
    private float mX;
    private float mY;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private boolean mDisposed;

    public Entity() {
    }

    public Entity(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    /**
     * Adds the entity with no parent check, so one entity can be attached twice or under two
     * parents; AndEngine throws IllegalStateException for an entity that already has a parent.
     */
    public void attachChild(Entity pEntity) {
        mChildren.add(pEntity);
    }

    public boolean detachChild(Entity pEntity) {
        return mChildren.remove(pEntity);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public Entity getChildByIndex(int pIndex) {
        return mChildren.get(pIndex);
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setScale(float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    public void setScaleX(float pScaleX) {
        mScaleX = pScaleX;
    }

    public void setScaleY(float pScaleY) {
        mScaleY = pScaleY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    // Frees nothing here: there are no GL buffers, it only records that dispose was called.
    public void dispose() {
        mDisposed = true;
    }

    public boolean isDisposed() {
        return mDisposed;
    }
}
