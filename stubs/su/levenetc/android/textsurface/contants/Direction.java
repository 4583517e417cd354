/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.contants;

/**
 * Which way a circular reveal runs: OUT grows from its centre, IN closes in from the outside.
 */
public enum Direction {
	IN, OUT
}
