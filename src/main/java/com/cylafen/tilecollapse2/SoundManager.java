/*
 * Plays short effects through one shared SoundPool and music through one MediaPlayer at a time.
 * initSounds must run first: it loads each effect and stores its sample id in a static field,
 * which callers pass to playSound. mMusicPlaying guards the three music starters, so no new player
 * is created until stopMusic releases the current one. mSoundEnabled gates effects and the random
 * and ambient music.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Random;

public class SoundManager {
    /**
     * Static, so calling initSounds on another SoundManager replaces the pool used by every
     * instance.
     */
    private static SoundPool mSoundPool;
    private Context mContext;
    MediaPlayer mMusicPlayer;
    int mIdMusic = 0;
    boolean mMusicPlaying = false;
    boolean musicRequested = false;
    private boolean mLoaded = false;

    public static int SndBling1;
    public static int SndBlip1;
    public static int SndClick1;
    public static int SndWhoosh1;
    public static int SndTick1;
    public static int SndTick2;
    public static int SndTick3;
    public static int SndIntro1;
    public static int SndBooster1;
    public static int SndBoom1;
    public static int SndTing1;
    public static int SndHint1;
    public static int SndBad1;
    public static int SndGlitter1;
    public static int SndKick1;
    public static int SndStab1;
    public static int SndStab2;
    public static int SndStab3;
    public static int SndPickup;
    public static int SndStabShort;
    public static int SndBlast;
    public static int SndLaser;
    public static int SndRestart;
    public static int SndBonus;
    public static int SndSparkle;
    public static int SndDop;
    public static int SndMusic1;
    public static int SndPackCompleted;
    public static int SndWheel;
    public static int SndWipe;
    public static int SndBgMusic1;
    public boolean mSoundEnabled = true;
    public void initSounds(Context context)
    {
        mContext = context;
            try {
                // At most two effects sound at once; starting a third stops a stream of lower or
                // equal priority.
                mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
                // load returns a sample id that is valid right away, but a sample plays only after
                // its asynchronous load finishes.
                SndBling1 = mSoundPool.load(context, R.raw.bling1, 1);
                SndBlip1 = mSoundPool.load(context, R.raw.blip1, 1);
                SndClick1 = mSoundPool.load(context, R.raw.click1, 1);
                SndWhoosh1 = mSoundPool.load(context, R.raw.whoosh1, 1);
                SndTick1 = mSoundPool.load(context, R.raw.tick1, 1);
                SndTick2 = mSoundPool.load(context, R.raw.tick2, 1);
                SndTick3 = mSoundPool.load(context, R.raw.tick3, 1);
                SndIntro1 = mSoundPool.load(context, R.raw.intro1, 1);
                SndBooster1 = mSoundPool.load(context, R.raw.booster1, 1);
                SndBoom1 = mSoundPool.load(context, R.raw.boom1, 1);
                SndTing1 = mSoundPool.load(context, R.raw.ting1, 1);
                SndHint1 = mSoundPool.load(context, R.raw.hint1, 1);
                SndBad1 = mSoundPool.load(context, R.raw.bad1, 1);
                SndGlitter1 = mSoundPool.load(context, R.raw.glitter1, 1);
                SndKick1 = mSoundPool.load(context, R.raw.kick1, 1);
                SndStab1 = mSoundPool.load(context, R.raw.stab1, 1);
                SndStab2 = mSoundPool.load(context, R.raw.stab2, 1);
                SndStab3 = mSoundPool.load(context, R.raw.stab3, 1);
                SndPickup = mSoundPool.load(context, R.raw.pickup, 1);
                SndStabShort = mSoundPool.load(context, R.raw.stabshort, 1);
                SndBlast = mSoundPool.load(context, R.raw.blast, 1);
                SndLaser = mSoundPool.load(context, R.raw.laser1, 1);
                SndRestart = mSoundPool.load(context, R.raw.restart, 1);
                SndBonus = mSoundPool.load(context, R.raw.bonus, 1);
                SndSparkle = mSoundPool.load(context, R.raw.sparkle, 1);
                SndDop = mSoundPool.load(context, R.raw.dop, 1);
                SndMusic1 = mSoundPool.load(context, R.raw.music1, 100);
                SndPackCompleted = mSoundPool.load(context, R.raw.packcompleted, 100);
                SndWheel = mSoundPool.load(context, R.raw.wheel, 100);
                SndWipe = mSoundPool.load(context, R.raw.wipe, 100);

                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        mLoaded = true;
                    }
                });
            }
            catch (Exception e) {

            }
    }
    public void playSound(int nIdSound)
    {
        try {
            if (mSoundPool != null && mSoundEnabled) {
                // Plays at volume 0.8 on both channels, priority 1, no repeats (loop 0) and normal
                // rate 1.0. An id that was never loaded makes play do nothing.
                mSoundPool.play(nIdSound, (float) 0.8, (float) 0.8, 1, 0, (float) 1.0);
            }
        }
        catch (Exception e) {

        }
    }
    public void playMusic(int nIdMusic)
    {
        try {

            if (!mMusicPlaying && mSoundEnabled) {
                Random rand = new Random();
                // nextInt(3) gives 0, 1 or 2, choosing music1, music2 or music3; for example, 2
                // picks music3.
                int nRand = rand.nextInt(3);

                if (nRand == 0) {
                    mMusicPlayer = MediaPlayer.create(mContext, R.raw.music1);
                } else if (nRand == 1) {
                    mMusicPlayer = MediaPlayer.create(mContext, R.raw.music2);
                } else if (nRand == 2) {
                    mMusicPlayer = MediaPlayer.create(mContext, R.raw.music3);
                }
                // If MediaPlayer.create returned null, this line throws, the catch swallows it,
                // and mMusicPlaying stays false so a later call can try again.
                mMusicPlayer.setVolume((float) 0.6, (float) 0.6);
                mMusicPlayer.start();
                mMusicPlayer.setLooping(true);
                mMusicPlaying = true;
            }
        }
        catch (Exception e) {

        }
    }
    public void playIntroMusic()
    {
        try {

            // Unlike the other starters, this one does not check mSoundEnabled, so intro music
            // plays even with sound turned off.
            if (!mMusicPlaying) {

                mMusicPlayer = MediaPlayer.create(mContext, R.raw.musicintro);
                mMusicPlayer.setVolume((float) 0.7, (float) 0.7);
                mMusicPlayer.start();
                mMusicPlayer.setLooping(true);
                mMusicPlaying = true;
            }
        }
        catch (Exception e) {

        }



    }
    public void playAmbientMusic()
    {
        try {
            if (!mMusicPlaying && mSoundEnabled) {
                mMusicPlayer = MediaPlayer.create(mContext, R.raw.musicambient);

                mMusicPlayer.setVolume((float) 0.9, (float) 0.9);
                mMusicPlayer.start();
                // Not looping. When the track ends, mMusicPlaying stays true until stopMusic, so
                // no other music starts before then.
                mMusicPlayer.setLooping(false);
                mMusicPlaying = true;
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Releases the player, so each start must create a new one, and every starter does. With no
     * player yet, or on a second call, the thrown exception is caught and mMusicPlaying keeps its
     * value.
     */
    public void stopMusic(int nIdMusic)
    {
        try {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlaying = false;
        }
        catch (Exception e) {

        }
    }
}
