/*
 * Holds the world size plus at most one gravity point and one deintegration field. Each Add method
 * replaces the object of its own kind, and ClearGravityPoints removes both. setPointAngleSize
 * edits the gravity point if one exists and otherwise the deintegration field.
 */
package com.lorledex.magicart_free;

public class World {

    // Типы гравитационных точек
    public static final int TYPE_EXPLOSION = 0;
    public static final int TYPE_CONCENTRATION = 1;
    public static final int TYPE_DEINTEGRATION = 2;

    // Эффекты точек
    public static final int EFFECT_EPICENTER = 0;
    public static final int EFFECT_CONSTANT = 1;
    public static final int EFFECT_BLIZZARD = 2;
    public static final int EFFECT_ELECTRO = 3;
    public static final int EFFECT_ILLUSION = 4;

    /**
     * Defaults that the constructor always replaces with its arguments.
     */
    public int Width = 480;
    public int Height = 320;

    float GravityAngle = 0f;
    float Gravity = 0f;

    public GravityPoint point;
    public GravityPoint deintegration = null;

    public World(int width, int height) {
        Width = width;
        Height = height;

        point = null;
    }

    /**
     * Replaces any previous gravity point and leaves the deintegration field alone.
     */
    public void AddGravityPoint(float x, float y, int type, int effect, float angle, float gravity, float size) {
        point = new GravityPoint(x, y, type, effect, angle, gravity, size);
    }

    public void AddDeintegrationField(float x, float y, int type, float size) {
        deintegration = new GravityPoint(x, y, type, size);
    }


    /**
     * Updates only the gravity point when both exist, and does nothing when neither exists. Size
     * sets sizeBase, size and gravity alike, so 50 makes all three 50.
     */
    public void setPointAngleSize(int angle, float size) {
        if (point != null) {
            point.angle = angle;
            point.sizeBase = point.size = point.gravity = size;
        } else if (deintegration != null) {
            deintegration.angle = angle;
            deintegration.sizeBase = deintegration.size = deintegration.gravity = size;
        }
    }

    public void ClearGravityPoints() {
        point = null;
        deintegration = null;
    }

    /**
     * sizeBase keeps the size given at construction, while size can be changed afterwards.
     */
    public class GravityPoint {
        public float x;
        public float y;
        public float angle;
        public float gravity;
        public float size;
        public float sizeBase;
        public int type = TYPE_EXPLOSION;
        public int effect = EFFECT_EPICENTER;

        /**
         * Used for deintegration fields: the effect is fixed to EFFECT_EPICENTER, and angle and
         * gravity start at zero.
         */
        public GravityPoint(float x, float y, int type, float size) {
            this.x = x;
            this.y = y;
            this.type = type;
            this.effect = EFFECT_EPICENTER;
            this.angle = 0f;
            this.gravity = 0f;
            this.size = size;
            this.sizeBase = size;
        }

        public GravityPoint(float x, float y, int type, int effect, float angle, float gravity, float size) {
            this.x = x;
            this.y = y;
            this.type = type;
            this.effect = effect;
            this.angle = angle;
            this.gravity = gravity;
            this.size = size;
            this.sizeBase = size;
        }
    }
}
