package com.cylafen.tilecollapse2.Drawing;

import com.cylafen.tilecollapse2.OpenGL.GLSprite;
import com.cylafen.tilecollapse2.OpenGL.GLTools;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rocket that rises from its start point and then bursts into particles that fly out, fall and
 * shrink. mLifetime counts update() calls. The rocket bursts after 12 to 18 updates, and from
 * then on mExplodingLifetime counts the updates since the burst, so it passes 40 before
 * mLifetime reaches 60, where Game stops updating it.
 */
public class Firework {
	public int mLifetime = 0;
	public int mExplodingLifetime = 0;
	final int NRPARTICLES = 24;
	float[] mX = new float[NRPARTICLES];
	float[] mY = new float[NRPARTICLES];
	float[] mVX = new float[NRPARTICLES];
	float[] mVY = new float[NRPARTICLES];
	float mRocketX, mRocketY;
	float mRocketVX, mRocketVY;
	int mFuse;
	boolean mExploded;
	boolean mBig;
	float scale = 1;

	private static final Random RNG = new Random();

	/**
	 * The board firework. The board is accepted as the caller passes it; the burst does not
	 * depend on it.
	 */
	public Firework(int x, int y, float s, boolean b, int[][] board) {
		this(x, y, s, b);
	}

	/**
	 * s is the size unit, 0.2 of a GUI unit; b makes a wider burst.
	 */
	public Firework(int x, int y, float s, boolean b) {
		scale = s;
		reset(x, y, b);
	}

	/**
	 * Launches the rocket again from x, y, which is the bottom centre for every caller. It climbs
	 * about 0.35 to 0.7 of y before it bursts.
	 */
	public void reset(int x, int y, boolean b) {
		mBig = b;
		mLifetime = 0;
		mExplodingLifetime = 0;
		mExploded = false;
		mFuse = 12 + RNG.nextInt(7);
		mRocketX = x;
		mRocketY = y;
		// The speed falls off evenly to zero at the burst, so the rocket climbs
		// mRocketVY * (mFuse + 1) / 2 in total.
		mRocketVY = -y * (0.35f + RNG.nextFloat() * 0.3f) * 2f / mFuse;
		mRocketVX = (RNG.nextFloat() - 0.5f) * x * 0.04f;
	}

	private void explode() {
		mExploded = true;
		mExplodingLifetime = 0;
		float speed = scale * (mBig ? 1.2f : 0.8f);
		for (int i = 0; i < NRPARTICLES; i++) {
			double angle = Math.PI * 2 * i / NRPARTICLES;
			float v = speed * (0.5f + RNG.nextFloat());
			mX[i] = mRocketX;
			mY[i] = mRocketY;
			mVX[i] = (float) Math.cos(angle) * v;
			mVY[i] = (float) Math.sin(angle) * v;
		}
	}

	public void update() {
		try {
			mLifetime++;
			if (!mExploded) {
				mRocketX += mRocketVX;
				mRocketY += mRocketVY;
				mRocketVY -= mRocketVY / (mFuse - mLifetime + 1);
				if (mLifetime >= mFuse) {
					explode();
				}
			} else {
				mExplodingLifetime++;
				for (int i = 0; i < NRPARTICLES; i++) {
					mX[i] += mVX[i];
					mY[i] += mVY[i];
					// air slows the particles and gravity pulls them down
					mVX[i] *= 0.95f;
					mVY[i] = mVY[i] * 0.95f + scale * 0.02f;
				}
			}
		} catch (Exception e) {
		}
	}

	public void render(GL10 gl, GLTools t, GLSprite sprite) {
		try {
			if (!mExploded) {
				t.drawSprite(gl, sprite, mRocketX, mRocketY, scale * 1.5f, true);
			} else {
				// Particles shrink from 2 size units to nothing over 40 updates.
				float size = scale * 2f * (40 - mExplodingLifetime) / 40f;
				if (size > 0) {
					for (int i = 0; i < NRPARTICLES; i++) {
						t.drawSprite(gl, sprite, mX[i], mY[i], size, true);
					}
				}
			}
		} catch (Exception e) {
			// drawing errors are ignored
		}
	}
}
