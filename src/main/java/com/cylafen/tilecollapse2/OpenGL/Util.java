package com.cylafen.tilecollapse2.OpenGL;

public class Util
{
    /**
     * The smallest power of two that is at least n: 100 gives 128 and 128 gives 128. Anything up
     * to 1, including 0, gives 1, so a texture side is never 0.
     */
    public static int nextPowerOf2(int n)
    {
        if (n <= 1)
        {
            return 1;
        }
        return Integer.highestOneBit(n - 1) << 1;
    }
}
