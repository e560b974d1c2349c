package com.cylafen.tilecollapse2.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A unit quad (two triangles as a strip) with texture coordinates, for the vertex-array path. Its
 * arrays can be copied into hardware buffers (VBOs), which are lost with the GL context.
 */
public class Grid
{
    private static final float[] VERTICES = {0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0};
    // The crop rect flips the texture, so v runs from 1 at the bottom to 0 at the top.
    private static final float[] TEXCOORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoordBuffer;
    private int mVertBufferIndex;
    private int mTexCoordBufferIndex;
    private boolean mUseHardwareBuffers;

    public Grid()
    {
        mVertexBuffer = makeBuffer(VERTICES);
        mTexCoordBuffer = makeBuffer(TEXCOORDS);
    }

    private static FloatBuffer makeBuffer(float[] values)
    {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Turns on the client arrays for a run of vertex drawing. endDrawing turns them off again.
     */
    public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor)
    {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        if (useTexture)
        {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        } else
        {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }

        if (useColor)
        {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        } else
        {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    public static void endDrawing(GL10 gl)
    {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Forgets the buffer ids after the context was lost. No GL call is made, since the buffers
     * died with the context.
     */
    public void invalidateHardwareBuffers()
    {
        mVertBufferIndex = 0;
        mTexCoordBufferIndex = 0;
        mUseHardwareBuffers = false;
    }

    public boolean usingHardwareBuffers()
    {
        return mUseHardwareBuffers;
    }

    /**
     * Copies the quad into two new buffer objects. Needs a GL11 context.
     */
    public void generateHardwareBuffers(GL10 gl)
    {
        if (!mUseHardwareBuffers)
        {
            GL11 gl11 = (GL11) gl;
            int[] buffer = new int[1];

            gl11.glGenBuffers(1, buffer, 0);
            mVertBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * 4, mVertexBuffer, GL11.GL_STATIC_DRAW);

            gl11.glGenBuffers(1, buffer, 0);
            mTexCoordBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTexCoordBufferIndex);
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mTexCoordBuffer.capacity() * 4, mTexCoordBuffer, GL11.GL_STATIC_DRAW);

            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            mUseHardwareBuffers = true;
        }
    }

    /**
     * Deletes the buffer objects. Must run on the thread that owns the context.
     */
    public void releaseHardwareBuffers(GL10 gl)
    {
        if (mUseHardwareBuffers)
        {
            GL11 gl11 = (GL11) gl;
            int[] buffer = new int[1];

            buffer[0] = mVertBufferIndex;
            gl11.glDeleteBuffers(1, buffer, 0);
            buffer[0] = mTexCoordBufferIndex;
            gl11.glDeleteBuffers(1, buffer, 0);
        }
        invalidateHardwareBuffers();
    }
}
