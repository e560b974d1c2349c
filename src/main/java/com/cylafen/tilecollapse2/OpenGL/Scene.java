package com.cylafen.tilecollapse2.OpenGL;

/**
 * A screen that MainActivity shows.
 */
public interface Scene
{
}
