/*
 * Animates 24 rising particles kept in parallel arrays and drawn as translucent sprites. reset
 * scatters them over the given canvas size. update pushes them upward with random acceleration and
 * fades their alpha, respawning any that pass the top at the bottom edge. render draws each one
 * that is still visible through GLTools.
 */
package com.cylafen.tilecollapse2.Drawing;

import android.graphics.Paint;

import com.cylafen.tilecollapse2.OpenGL.GLSprite;
import com.cylafen.tilecollapse2.OpenGL.GLTools;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Drops {
	int mLifetime = 0;
	final int NRPARTICLES = 24;
	int[] mX = new int[NRPARTICLES];
	int[] mY = new int[NRPARTICLES];
	float[] mVX = new float[NRPARTICLES];
	float[] mVY = new float[NRPARTICLES];
	float[] mS = new float[NRPARTICLES];
	int[] mA = new int[NRPARTICLES];  
	int mCanvasWidth, mCanvasHeight;
	float scale = 1; 

	Paint mPaint;

	public Drops(int x, int y, float s, Random rand) {
		mPaint = new Paint();
		scale = s;
		// The initial 1x1 size places every particle at 0,0 until reset is called with a real
		// canvas size.
		reset(x, y, rand, 1, 1);
	}


	public void reset(int x, int y, Random rand, int width, int height) {
		try {
			mCanvasWidth = width;
			mCanvasHeight = height;
			mPaint.setARGB(50, 255, 255, 255);
			for (int i = 0; i < NRPARTICLES; i++) {
				mX[i] = rand.nextInt(mCanvasWidth);
				mY[i] = rand.nextInt(mCanvasHeight);
				mVY[i] = -rand.nextFloat() * scale * 0.1f;
				mS[i] = 0.1f;
				mA[i] = rand.nextInt(140);
			}
		} catch (Exception e) {
 		}
	}

	public void render(GL10 gl, GLTools t, GLSprite sprite) { 
		for (int i = 0; i < NRPARTICLES; i++) {
			try {
				// Alpha comes from the fading counter: mA 200 at scale 1 gives 0.52, and particles
				// at 0 are skipped.
				float a = (scale * 0.65F * mA[i]) / 250f;
				if (a > 0) {
					t.drawSprite(gl, sprite, mX[i], mY[i], a, true);
				}
			} catch (Exception e) {
 				break;
			}

		}
	}

	public void update(Random rand, float s, boolean high) {
		try {
			scale = s;
			mLifetime++;
			for (int i = 0; i < NRPARTICLES; i++) {
				mX[i] += mVX[i];
				// Integer positions truncate toward zero, so any upward velocity moves a particle
				// at least one pixel per frame while y is above 0.
				mY[i] += mVY[i];
				mVY[i] -= scale * 0.003F * rand.nextFloat();  
				if (high)
					mS[i] *= 0.975f;
				if (mA[i] > 0) {
					mA[i]--;
				} 
				if (mY[i] < 0) { 
					mX[i] = rand.nextInt(mCanvasWidth);
					mY[i] = mCanvasHeight;
					if (high) {
						mVY[i] = -rand.nextFloat() * scale * 0.06f;
					} else {
						mVY[i] = -rand.nextFloat() * scale * 0.01f;
					}
					mS[i] = 0.7f;
					mA[i] = rand.nextInt(200);
				}
			}
		} catch (Exception e) {
		}
	}
}
