/*
 * Stand-in for the device's platform: the annotation that its library gives.
 */
package ej.annotation;

/**
 * Marks a value that may be null.
 */
public @interface Nullable {
}
