package com.lorledex.magicart_free.Engine;

/**
 * A point on the screen; a particle keeps its previous position in one to draw its tail.
 */
public class Vector2 {
	public float x, y;

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 other) {
		this(other.x, other.y);
	}
}
