/*
 * Decodes, caches and resizes the game's bitmaps: dialog art, interface bars, particles, icons and
 * tile images. It also defines the integer codes that tell tile kinds apart. The caller calls
 * setResources first, then initBitmaps to decode every still-null field from app resources, then
 * scaleBitmaps once the tile and screen sizes are known. Scaling replaces each public field with a
 * resized copy, so other code reads these fields directly after scaling. A few images can come
 * from Base64 strings held by Singleton, and those fall back to the bundled resource. Failures are
 * caught, sent through Singleton.logToServer and reported as a false return.
 */
package com.cylafen.tilecollapse2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

/**
 * Holds one shared set of bitmaps in public fields so drawing code reads them without lookups; the
 * fields are null until initBitmaps fills them.
 */
public class BitmapManager {

    /**
     * Supplied through setResources; every resource decode in this class reads from it, so it must
     * be set before initBitmaps, initRobotBitmap or getBitmapFromResource run.
     */
    private Resources mRes;
    /**
     * Guards scaleBitmaps so the resize pass runs once; initBitmaps sets it back to false, and
     * scaleBitmaps sets it true only after every resize succeeds.
     */
    public boolean bitmapsScaled = false;
    public int backgroundType;
    public Bitmap mDialogBgBitmap;
    public Bitmap mDialogBg2Bitmap;
    public Bitmap mDialogTutBitmap;
    public Bitmap mDialogOutroBitmap;
    public Bitmap mDialogBoosterBitmap;
    public Bitmap mBoosterVideoBitmap;
    public Bitmap mWheelBitmap;
    public Bitmap mTopbarBitmap;
    public Bitmap mLowerGuiBitmap;
    public Bitmap mRobotBitmap;
    public Bitmap mBackgroundBitmap;
    public Bitmap mCloud1Bitmap;
    public Bitmap mParticleBitmap;
    public Bitmap mShardBitmap;
    public Bitmap mTouchBitmap;
    public Bitmap mRatingStarBitmap;
    public Bitmap mRatingStarGreyBitmap;
    public Bitmap mIconHintBitmap;
    public Bitmap mIconBoosterBombBitmap;
    public Bitmap mIconBoosterMoreMovesBitmap;


    public Bitmap mBtnContinueBitmap;
    public Bitmap mBoosterBomb;
    public Bitmap mTileBlueBitmap;
    public Bitmap mTileGreenBitmap;
    public Bitmap mTileCyanBitmap;
    public Bitmap mTileRedBitmap;
    public Bitmap mTilePinkBitmap;
    public Bitmap mTileBrownBitmap;
    public Bitmap mTileWhiteBitmap;
    public Bitmap mTileBlackBitmap;
    public Bitmap mTileDarkblueBitmap;

    public Bitmap mTileLightPinkBitmap;
    public Bitmap mTileLightwhiteBitmap;
    public Bitmap mTileYellowBitmap;
    public Bitmap mTileOrangeBitmap;
    public Bitmap mTileDarkGreyBitmap;
    public Bitmap mTileDarkGreenBitmap;
    public Bitmap mTileDarkRedBitmap;
    public Bitmap mTileSkinBitmap;
    public Bitmap mTilePurpleBitmap;
    public Bitmap mTileStyleRed;
    public Bitmap mTileStyleGrey;
    public Bitmap mTileStyleGreen;
    public Bitmap mTileStyleBlue;
    public Bitmap mTileStylePurple;
    public Bitmap mTileStyleOrange;
    public Bitmap mTileStyleCyan;
    public Bitmap mTileStyleYellow;

    /**
     * Numeric codes for tile kinds, so a tile can be stored as an int. The values are not
     * contiguous (1 to 26, then scattered values up to 116, plus 210), but no two constants share
     * a value, so any of them can serve as a switch label or map key.
     */
    public static final int TILEDARKBLUE = 1;
    public static final int TILEGREEN = 2;
    public static final int TILECYAN = 3;
    public static final int TILERED = 4;
    public static final int TILEPINK = 5;
    public static final int TILEBROWN = 6;
    public static final int TILEWHITE = 7;
    public static final int TILEBLACK = 8;
    public static final int TILEBLUE = 9;
    public static final int TILESTYLEPURPLE = 10;
    public static final int TILESTYLEORANGE = 11;
    public static final int TILESTYLECYAN = 12;
    public static final int TILELIGHTPINK = 13;
    public static final int TILEYELLOW = 14;
    public static final int TILELIGHTWHITE = 15;
    public static final int TILEORANGE = 16;
    public static final int TILEDARKGREY = 17;
    public static final int TILEDARKRED = 18;
    public static final int TILEDARKGREEN = 19;
    public static final int TILESKIN = 20;
    public static final int TILESTYLERED = 21;
    public static final int TILESTYLEYELLOW = 22;
    public static final int TILEPURPLE = 23;
    public static final int TILESTYLEGREY = 24;
    public static final int TILESTYLEGREEN = 25;
    public static final int TILESTYLEBLUE = 26;
    public static final int TILEBGYELLOW = 84;

    public static final int TILEJUNGLE = 89;

    public static final int TILEBGPINK = 75;
    public static final int TILELIME = 92;

    public static final int TILECOLORBLOCK4 = 70;
    public static final int TILEBGBLUE = 71;
    public static final int TILEBGGREEN = 72;
    public static final int TILEBGRED = 74;

    public static final int TILECOLORBLOCK3 = 91;
    public static final int TILEARCADE1 = 93;
    public static final int TILEARCADE2 = 94;
    public static final int TILEARCADE3 = 95;
    public static final int TILEARCADE4 = 96;

    public static final int TILECHOCOLATE = 87;
    public static final int TILESAND = 88;
    public static final int TILEPALEDARKGREEN = 90;




    public static final int TILEHOTBLUE = 81;
    public static final int TILEHOTPINK = 85;
    public static final int TILEPALEGREEN = 82;
    public static final int TILEPALEPURPLE = 86;
    public static final int TILESTEEL = 83;

    public static final int TILESTRIPE = 40;
    public static final int TILEGOO = 41;
    public static final int TILEPGOO = 42;
    public static final int TILEDARKBGBLUE = 43;

    public static final int TILEWATER = 45;

    /**
     * Each large tile has a paired PART code one above it (97/98, 100/101, 102/103, 104/105); 99
     * falls between the first two pairs and is used by DIAMOND.
     */
    public static final int TILEBIG1 = 97;
    public static final int TILEBIG1PART = 98;
    public static final int TILEBIG2 = 100;
    public static final int TILEBIG2PART = 101;
    public static final int TILEBIG3 = 102;
    public static final int TILEBIG3PART = 103;
    public static final int TILEBIG4 = 104;
    public static final int TILEBIG4PART = 105;

    public static final int TILEMINUS= 49;
    public static final int TILEHOR= 50;
    public static final int TILEVER= 51;
    public static final int TILEHORVER= 52;

    public static final int TILEBOMB= 53;

    public static final int TILEBRICK= 55;
    public static final int TILEBONUS= 54;
    public static final int TILESHIFTLEFT = 57;
    public static final int TILESHIFTRIGHT = 58;
    public static final int TILEGLASS = 59;
    public static final int TILEBOOSTER = 56;
    public static final int TILERAINBOW = 116;

    public static final int TILEPLUS = 36;

    public static final int SPRITESHARD = 210;
    public static final int DIAMOND = 99;
    public static final int TILETREE = 108;
    public static final int TILEBALL = 109;
    public static final int TILECAR = 110;
    public static final int TILEMONSTER1 = 111;
    public static final int TILEMONSTER2 = 112;
    public static final int TILEROCKET = 115;
    public static final int TILEHOUSE = 113;
    public static final int TILEGRASS = 114;
    public static final int TILEFENCE = 106;
    public static final int TILECRATE = 107;

    /**
     * One decode-options object shared by every decodeResource call here, so changing it alters
     * how every later resource decode is stored.
     */
    BitmapFactory.Options myOptions = new BitmapFactory.Options();
    /**
     * Two slots decoded from the same drawable, giving two separate bitmap objects that can be
     * changed or scaled independently.
     */
    public Bitmap[] mTileBonus = new Bitmap[2];
    public Bitmap mTileBonusAlt;
    public Bitmap mTileBombAltBitmap;
    public Bitmap mTileBombBitmap;
    public Bitmap mTileShiftRightBitmap;
    public Bitmap mTileStripeBitmap;
    public Bitmap mTileGooBitmap;
    public Bitmap mTilePGooBitmap;
    public Bitmap mTileWaterBitmap;
    public Bitmap mTileHorBitmap;
    public Bitmap mTileVerBitmap;
    public Bitmap mTileHorVerBitmap;
    public Bitmap mTileBooster;

    public Bitmap mTileHotPink;
    public Bitmap mTileHotBlue;
    public Bitmap mTilePalePurple;
    public Bitmap mTilePaleGreen;
    public Bitmap mTilePaleDarkGreen;
    public Bitmap mTileLime;
    public Bitmap mTileSteel;

    public Bitmap mTileGlass;
    public Bitmap mTileBig;
    public Bitmap mTileBig2;
    public Bitmap mTileBig3;
    public Bitmap mTileBig4;

    public Bitmap mTileBall;
    public Bitmap mTileCar;
    public Bitmap mTileMonster1;
    public Bitmap mTileMonster2;
    public Bitmap mTileRocket;
    public Bitmap mTileHouse;
    public Bitmap mTileGrass;
    public Bitmap mTileTree;
    public Bitmap mTileFence;
    public Bitmap mTileCrate;
    public Bitmap mTileColor1;
    public Bitmap mTileColor2;
    public Bitmap mTileBgGreen;
    public Bitmap mTileArcade1Bitmap;
    public Bitmap mTileArcade2Bitmap;
    public Bitmap mTileArcade3Bitmap;
    public Bitmap mTileArcade4Bitmap;
    public Bitmap mTileBgBlue;
    public Bitmap mTileBgYellow;
    public Bitmap mTileBgPink;
    public Bitmap mTileBgRed;
    public Bitmap mTileChocolate;
    public Bitmap mTileSand;
    public Bitmap mTileJungle;

    public Bitmap mTileDarkBgBlue;
    public Bitmap mTileRainbow;

    public Bitmap mTileBrick;
    public Bitmap mSpriteStar2Bitmap;

    public int mPreviousBackgroundBitmap;

    /**
     * Sets decode options once so bitmaps decoded before initBitmaps get the same settings.
     */
    public BitmapManager(){
        myOptions = new BitmapFactory.Options();
        myOptions.inDither = true;
        // inScaled false stops decodeResource from applying screen-density scaling, so bitmaps
        // come out at their file's pixel size and scaleBitmaps alone sets their final size.
        myOptions.inScaled = false;
        myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The later assignment is the one in effect, so resource decodes ask for RGB_565, two
        // bytes per pixel with no alpha channel.
        myOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Must run before any decode, since the decode calls read mRes.
     */
    public void setResources(Resources r){
        mRes = r;
    }

    /**
     * Returns true and loads nothing; initBitmaps does the decoding.
     */
    public boolean initialize(){
        return true;
    }


    /**
     * Also returns true and neither stores res nor reads the flag; resources still have to arrive
     * through setResources.
     */
    public boolean initialize(Resources res, boolean bLowResBackground){
        return true;
    }


    /**
     * Decodes the robot image only the first time, then resizes it to a quarter of sizex on each
     * call.
     */
    public void initRobotBitmap(int sizex){
        if (mRobotBitmap == null) mRobotBitmap = BitmapFactory.decodeResource(mRes, R.drawable.robot, myOptions);
        // Example: sizex 1080 gives 0.25 × 1080 = 270 px wide, with height kept in proportion. A
        // second call rescales the already-scaled bitmap to the same width, so its size does not
        // drift.
        mRobotBitmap = this.createScaledBitmapWithWidth(mRobotBitmap, (int)((float)sizex * 0.25F));
    }



    /**
     * Decodes every bitmap whose field is still null, so repeat calls only fill gaps; after a
     * failure, a later call picks up where the previous pass stopped because already-loaded fields
     * are skipped. Returns true only when the whole pass finishes.
     */
    public boolean initBitmaps(){
        // Re-applies the same options as the constructor, so a caller that changed myOptions in
        // between does not affect this pass.
        myOptions.inDither = true;
        myOptions.inScaled = false;
        myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        myOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Marks the set as unscaled so the next scaleBitmaps call runs its resize pass over the
        // newly decoded bitmaps.
        bitmapsScaled = false;

        // The Singleton supplies the optional Base64 image strings and the logToServer sink used
        // on failure.
        Singleton gs = Singleton.getInstance();


        try{
            if (mDialogBgBitmap == null) {
                // These three images prefer a Base64 string from Singleton and fall back to the
                // bundled drawable when the string is empty or does not decode.
                mDialogBgBitmap = loadBitmapFromResourceOrBase64(R.drawable.dialogbgimage, gs.strImgDialogBg);
            }
            if (mDialogBg2Bitmap == null) mDialogBg2Bitmap = BitmapFactory.decodeResource(mRes, R.drawable.dialogbgimage2, myOptions);
            if (mDialogBoosterBitmap == null) mDialogBoosterBitmap = BitmapFactory.decodeResource(mRes, R.drawable.dialogboosters, myOptions);
            if (mDialogOutroBitmap == null) mDialogOutroBitmap = BitmapFactory.decodeResource(mRes, R.drawable.dialogoutro, myOptions);
            if (mLowerGuiBitmap == null) {
                mLowerGuiBitmap = loadBitmapFromResourceOrBase64(R.drawable.lowergui, gs.strImgLowerGui);
            }
            if (mWheelBitmap == null) mWheelBitmap = BitmapFactory.decodeResource(mRes, R.drawable.wheel, myOptions);
            if (mBoosterVideoBitmap == null) mBoosterVideoBitmap = BitmapFactory.decodeResource(mRes, R.drawable.freeboosters, myOptions);
            if (mDialogTutBitmap == null) mDialogTutBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tut1, myOptions);


            if (mTopbarBitmap == null) {
                mTopbarBitmap = loadBitmapFromResourceOrBase64(R.drawable.topbar, gs.strImgTopbar);
            }

            if (mParticleBitmap == null) mParticleBitmap = BitmapFactory.decodeResource(mRes, R.drawable.particle, myOptions);
            if (mShardBitmap == null) mShardBitmap = BitmapFactory.decodeResource(mRes, R.drawable.shard, myOptions);
            if (mTouchBitmap == null) mTouchBitmap = BitmapFactory.decodeResource(mRes, R.drawable.touchcircle, myOptions);
            if (mRatingStarBitmap == null) mRatingStarBitmap = BitmapFactory.decodeResource(mRes, R.drawable.spriteratingstar, myOptions);
            if (mRatingStarGreyBitmap == null) mRatingStarGreyBitmap = BitmapFactory.decodeResource(mRes, R.drawable.spriteratingstargrey, myOptions);


            if (mIconHintBitmap == null) mIconHintBitmap = BitmapFactory.decodeResource(mRes, R.drawable.iconhint, myOptions);
            if (mBoosterBomb == null) mBoosterBomb = BitmapFactory.decodeResource(mRes, R.drawable.boosterboomb, myOptions);
            if (mIconBoosterBombBitmap == null) mIconBoosterBombBitmap = BitmapFactory.decodeResource(mRes, R.drawable.iconboosterbomb, myOptions);
            if (mIconBoosterMoreMovesBitmap == null) mIconBoosterMoreMovesBitmap = BitmapFactory.decodeResource(mRes, R.drawable.iconboostermoremoves, myOptions);

            // Plain colour tiles; each is scaled later to exactly tileWidth.
            if (mTileDarkblueBitmap == null) mTileDarkblueBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tiledarkblue, myOptions);
            if (mTileGreenBitmap == null) mTileGreenBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilegreen, myOptions);
            if (mTileCyanBitmap == null) mTileCyanBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilecyan, myOptions);
            if (mTileRedBitmap == null) mTileRedBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilered, myOptions);
            if (mTilePinkBitmap == null) mTilePinkBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilepink, myOptions);
            if (mTileBrownBitmap == null) mTileBrownBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilebrown, myOptions);
            if (mTileWhiteBitmap == null) mTileWhiteBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilewhite, myOptions);
            if (mTileBlackBitmap == null) mTileBlackBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileblack, myOptions);
            if (mTileBlueBitmap == null) mTileBlueBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileblue, myOptions);
            if (mTileYellowBitmap == null) mTileYellowBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileyellow, myOptions);
            if (mTileLightwhiteBitmap == null) mTileLightwhiteBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilelightwhite, myOptions);
            if (mTileOrangeBitmap == null) mTileOrangeBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileorange, myOptions);
            if (mTileLightPinkBitmap == null) mTileLightPinkBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilelightpink, myOptions);
            if (mTileDarkGreyBitmap == null) mTileDarkGreyBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tiledarkgrey, myOptions);
            if (mTileDarkGreenBitmap == null) mTileDarkGreenBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tiledarkgreen, myOptions);
            if (mTileDarkRedBitmap == null) mTileDarkRedBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tiledarkred, myOptions);
            if (mTileSkinBitmap == null) mTileSkinBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileskin, myOptions);
            if (mTilePurpleBitmap == null) mTilePurpleBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilepurple, myOptions);

            if (mTileStyleRed == null) mTileStyleRed = BitmapFactory.decodeResource(mRes, R.drawable.tilestylered, myOptions);
            if (mTileStyleGrey == null) mTileStyleGrey = BitmapFactory.decodeResource(mRes, R.drawable.tilestylegrey, myOptions);
            if (mTileStyleGreen == null) mTileStyleGreen = BitmapFactory.decodeResource(mRes, R.drawable.tilestylegreen, myOptions);
            if (mTileStyleBlue == null) mTileStyleBlue = BitmapFactory.decodeResource(mRes, R.drawable.tilestyleblue, myOptions);
            if (mTileStylePurple == null) mTileStylePurple = BitmapFactory.decodeResource(mRes, R.drawable.tilestylepurple, myOptions);
            if (mTileStyleOrange == null) mTileStyleOrange = BitmapFactory.decodeResource(mRes, R.drawable.tilestyleorange, myOptions);
            if (mTileStyleCyan == null) mTileStyleCyan = BitmapFactory.decodeResource(mRes, R.drawable.tilestylecyan, myOptions);
            if (mTileStyleYellow == null) mTileStyleYellow = BitmapFactory.decodeResource(mRes, R.drawable.tilestyleyellow, myOptions);


            if (mTileFence == null)  mTileFence = BitmapFactory.decodeResource(mRes, R.drawable.tilefence, myOptions);
            if (mTileCrate == null) mTileCrate = BitmapFactory.decodeResource(mRes, R.drawable.tilecrate, myOptions);
            if (mTileTree == null) mTileTree = BitmapFactory.decodeResource(mRes, R.drawable.tiletree, myOptions);
            if (mTileBall == null) mTileBall = BitmapFactory.decodeResource(mRes, R.drawable.tileball, myOptions);
            if (mTileCar == null) mTileCar = BitmapFactory.decodeResource(mRes, R.drawable.tilecar, myOptions);
            if (mTileHouse == null) mTileHouse = BitmapFactory.decodeResource(mRes, R.drawable.tilehouse, myOptions);
            if (mTileMonster1 == null) mTileMonster1 = BitmapFactory.decodeResource(mRes, R.drawable.tilemonster1, myOptions);
            if (mTileMonster2 == null) mTileMonster2 = BitmapFactory.decodeResource(mRes, R.drawable.tilemonster2, myOptions);
            if (mTileRocket == null) mTileRocket = BitmapFactory.decodeResource(mRes, R.drawable.tilerocket, myOptions);
            if (mTileGrass == null) mTileGrass = BitmapFactory.decodeResource(mRes, R.drawable.tilegrass, myOptions);
            if (mTileChocolate == null) mTileChocolate = BitmapFactory.decodeResource(mRes, R.drawable.tilechocolate, myOptions);
            if (mTileSand == null) mTileSand = BitmapFactory.decodeResource(mRes, R.drawable.tilesand, myOptions);
            if (mTileJungle == null) mTileJungle = BitmapFactory.decodeResource(mRes, R.drawable.tilejungle, myOptions);

            if (mTileLime == null) mTileLime = BitmapFactory.decodeResource(mRes, R.drawable.tilelime, myOptions);

            mTileBgGreen = BitmapFactory.decodeResource(mRes, R.drawable.tilebggreen, myOptions);
            if (mTileBgBlue == null) mTileBgBlue = BitmapFactory.decodeResource(mRes, R.drawable.tilebgblue, myOptions);
            if (mTileBgYellow == null) mTileBgYellow = BitmapFactory.decodeResource(mRes, R.drawable.tilebgyellow, myOptions);
            if (mTileBgRed == null) mTileBgRed = BitmapFactory.decodeResource(mRes, R.drawable.tilebgred, myOptions);
            if (mTileBgPink == null) mTileBgPink = BitmapFactory.decodeResource(mRes, R.drawable.tilebgpink, myOptions);
            if (mTileHotPink == null) mTileHotPink = BitmapFactory.decodeResource(mRes, R.drawable.tilehotpink, myOptions);
            if (mTileHotBlue == null) mTileHotBlue = BitmapFactory.decodeResource(mRes, R.drawable.tilehotblue, myOptions);
            if (mTilePalePurple == null) mTilePalePurple = BitmapFactory.decodeResource(mRes, R.drawable.tilepalepurple, myOptions);
            if (mTilePaleGreen == null) mTilePaleGreen = BitmapFactory.decodeResource(mRes, R.drawable.tilepalegreen, myOptions);
            if (mTilePaleDarkGreen == null) mTilePaleDarkGreen = BitmapFactory.decodeResource(mRes, R.drawable.tilepaledarkgreen, myOptions);

            if (mTileStripeBitmap == null) mTileStripeBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilestripe, myOptions);
            if (mTileGooBitmap == null) mTileGooBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilegoo, myOptions);
            if (mTilePGooBitmap == null) mTilePGooBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilepgoo, myOptions);

            if (mTileDarkBgBlue == null) mTileDarkBgBlue = BitmapFactory.decodeResource(mRes, R.drawable.tilebgdarkblue, myOptions);
            if (mTileWaterBitmap == null) mTileWaterBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilewater, myOptions);

            if (mTileHorBitmap == null) mTileHorBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilehor, myOptions);
            if (mTileVerBitmap == null) mTileVerBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilever, myOptions);
            if (mTileHorVerBitmap == null) mTileHorVerBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilehorver, myOptions);

            if (mTileBombBitmap == null) mTileBombBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilebomb1, myOptions);
            if (mTileBombAltBitmap == null) mTileBombAltBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilebomb2, myOptions);
            if (mTileBrick == null) mTileBrick = BitmapFactory.decodeResource(mRes, R.drawable.tilebrick, myOptions);
            // Both slots read the same drawable; only slot 0 is resized in scaleBitmaps.
            if (mTileBonus[0] == null) mTileBonus[0] = BitmapFactory.decodeResource(mRes, R.drawable.tilebonus, myOptions);
            if (mTileBonus[1] == null) mTileBonus[1] = BitmapFactory.decodeResource(mRes, R.drawable.tilebonus, myOptions);
            if (mTileBonusAlt == null) mTileBonusAlt = BitmapFactory.decodeResource(mRes, R.drawable.tilebonusalt, myOptions);
            if (mTileBooster == null) mTileBooster = BitmapFactory.decodeResource(mRes, R.drawable.tilebooster, myOptions);
            if (mTileRainbow == null) mTileRainbow = BitmapFactory.decodeResource(mRes, R.drawable.tilerainbow0, myOptions);

            if (mTileColor1 == null) mTileColor1 = BitmapFactory.decodeResource(mRes, R.drawable.tilecolor1, myOptions);
            if (mTileColor2 == null) mTileColor2 = BitmapFactory.decodeResource(mRes, R.drawable.tilecolor2, myOptions);
            if (mTileSteel == null) mTileSteel = BitmapFactory.decodeResource(mRes, R.drawable.tilesteel, myOptions);
            if (mTileGlass == null) mTileGlass = BitmapFactory.decodeResource(mRes, R.drawable.tileglass, myOptions);

            if (mTileBig == null) mTileBig = BitmapFactory.decodeResource(mRes, R.drawable.tilebig, myOptions);
            if (mTileBig2 == null) mTileBig2 = BitmapFactory.decodeResource(mRes, R.drawable.tilebig2, myOptions);
            if (mTileBig3 == null) mTileBig3 = BitmapFactory.decodeResource(mRes, R.drawable.tilebig3, myOptions);
            if (mTileBig4 == null) mTileBig4 = BitmapFactory.decodeResource(mRes, R.drawable.tilebig4, myOptions);

            // The arcade tiles reuse the plain blue, green, red and light-white drawables but
            // decode them into separate bitmaps, so scaleBitmaps can give them the screen-based
            // arcade width without changing the normal tile bitmaps.
            if (mTileArcade1Bitmap == null) mTileArcade1Bitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileblue, myOptions);
            if (mTileArcade2Bitmap == null) mTileArcade2Bitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilegreen, myOptions);
            if (mTileArcade3Bitmap == null) mTileArcade3Bitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilered, myOptions);
            if (mTileArcade4Bitmap == null) mTileArcade4Bitmap = BitmapFactory.decodeResource(mRes, R.drawable.tilelightwhite, myOptions);

            if (mTileShiftRightBitmap == null) mTileShiftRightBitmap = BitmapFactory.decodeResource(mRes, R.drawable.tileshiftright, myOptions);
            // Reached only if every decode above ran without throwing; a decode that returns null
            // does not count as a failure here.
            return true;
        }catch (Exception e){
            // Fields assigned before the exception keep their bitmaps, and the method falls
            // through to return false.
            gs.logToServer("CRASH initBitmaps " + e.toString());
        }catch(OutOfMemoryError e){
            gs.logToServer("CRASH OutOfMemoryError initBitmaps "+e.toString());
        }
        // Reached only after one of the handlers above has logged the failure.
        return false;
    }


    /**
     * Resizes to newWidth while keeping the aspect ratio, and returns the input unchanged when it
     * is null, when either computed side is zero or less, or when scaling throws. Because of that
     * fallback, assigning the result back to a field never sets that field to null.
     */
    public Bitmap createScaledBitmapWithWidth(Bitmap bmpOriginal, float newWidth){
        // Starting from the input means every early-out path returns the original bitmap.
        Bitmap targetBmp = bmpOriginal;
        if (targetBmp != null) {
            try {
                float originalWidth = targetBmp.getWidth();
                float originalHeight = targetBmp.getHeight();
                int newHeight;
                // Height follows the width ratio. Example: a 400×300 source with newWidth 100
                // gives 300 × (100/400) = 75, and the cast truncates any fraction.
                newHeight = (int)((originalHeight * (newWidth/originalWidth)));
                // Rejects a zero or negative width, and sources so wide that the scaled height
                // rounds down to 0.
                if (newWidth > 0 && newHeight > 0){
                    // The float width is truncated here, while the height above used the
                    // untruncated ratio; for a width of 89.78 the bitmap becomes 89 px wide.
                    targetBmp = Bitmap.createScaledBitmap(bmpOriginal, (int)newWidth, newHeight, true);
                }

            }catch (Exception e) {
                // On failure the original bitmap is returned, so callers get the unscaled image,
                // not null.
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH createScaledBitmapWithWidth " + e.toString());
            }catch(OutOfMemoryError e){
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH OutOfMemoryError createScaledBitmapWithWidth "+e.toString());
            }

        }
        // Returns either the new scaled copy or the untouched input.
        return targetBmp;
    }

    /**
     * Counterpart that fixes the height and derives the width. Unlike createScaledBitmapWithWidth,
     * it returns null when the input is null, when a side computes to zero or less, or when memory
     * runs out, so a field assigned from it can become null.
     */
    public Bitmap createScaledBitmapWithHeight(Bitmap bmpOriginal, int newHeight){
        // Starts as null, which is what every path that skips scaling returns.
        Bitmap targetBmp = null;
        if (bmpOriginal != null) {
            try {
                float originalWidth = bmpOriginal.getWidth();
                float originalHeight = bmpOriginal.getHeight();
                int newWidth;
                // newHeight is an int, but dividing by the float originalHeight makes this float
                // division. Example: a 200×100 source with newHeight 50 gives 200 × 0.5 = 100 px
                // wide.
                newWidth = (int)((originalWidth * (newHeight/originalHeight)));
                // Skips scaling when either side would be zero or negative, leaving the null
                // result.
                if (newHeight > 0 && newWidth > 0){
                    targetBmp = Bitmap.createScaledBitmap(bmpOriginal, newWidth, newHeight, true);
                }
            }catch(OutOfMemoryError e){
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH createScaledBitmapWithHeight "+e.toString());
            }
        }
        // Null unless a scaled copy was made.
        return targetBmp;
    }


    /**
     * Resizes all loaded bitmaps to the current layout: tiles to tileWidth, dialogs and bars to
     * fractions of screenWidth, and the booster icon to a fraction of availHeight. The pass runs
     * only while bitmapsScaled is false. It returns false when scaling throws, leaving the flag
     * false so the next call retries. Fields resized before the failure are resized again on the
     * retry, and because each target size is fixed, their sizes do not change.
     */
    public boolean scaleBitmaps(int tileWidth, int availWidth, int availHeight, Dialog mDialog, int logoWidth, int screenWidth){
        // When already scaled, this returns true at once without touching any bitmap.
        if (!bitmapsScaled){
            Log.v("", "scaleBitmaps");
            try{

                // The cast is applied to the double product. Example: screenWidth 1080 gives
                // (int)(1080 × 0.6) = 648 px wide.
                mWheelBitmap = this.createScaledBitmapWithWidth(mWheelBitmap, (int)((float)(screenWidth) * 0.6));

                // The helper passes null through, so these fields stay null if they were never
                // loaded.
                mSpriteStar2Bitmap = this.createScaledBitmapWithWidth(mSpriteStar2Bitmap, (int)((float)tileWidth * 1.5));

                mBtnContinueBitmap = this.createScaledBitmapWithWidth(mBtnContinueBitmap, (int)((float)screenWidth * 0.52f));

                // Dialog widths follow screenWidth. For 1080 this gives 1026 here (0.95) and 1036
                // for the outro (0.96 × 1080 = 1036.8, truncated).
                mDialogBgBitmap= this.createScaledBitmapWithWidth(mDialogBgBitmap, (int)((float)screenWidth * 0.95f));
                mDialogBg2Bitmap= this.createScaledBitmapWithWidth(mDialogBg2Bitmap, screenWidth);
                mDialogTutBitmap= this.createScaledBitmapWithWidth(mDialogTutBitmap, (int)((float)screenWidth * 0.25f));
                mDialogBoosterBitmap= this.createScaledBitmapWithWidth(mDialogBoosterBitmap, (int)((float)screenWidth * 0.95f));
                mDialogOutroBitmap= this.createScaledBitmapWithWidth(mDialogOutroBitmap, (int)((float)screenWidth * 0.96f));


                mCloud1Bitmap = this.createScaledBitmapWithWidth(mCloud1Bitmap, (int)((float)screenWidth * 0.25f));
                mTopbarBitmap = this.createScaledBitmapWithWidth(mTopbarBitmap, (int)((float)screenWidth));
                // The interface bars span the full screen width, with their heights following each
                // image's own aspect ratio.
                mLowerGuiBitmap = this.createScaledBitmapWithWidth(mLowerGuiBitmap, (float)screenWidth);

                // Effects are sized relative to a tile: particles 2×, the touch circle 3× and
                // shards 1× tileWidth.
                mParticleBitmap = this.createScaledBitmapWithWidth(mParticleBitmap, (float)(tileWidth * 2));
                mTouchBitmap = this.createScaledBitmapWithWidth(mTouchBitmap, tileWidth * 3);
                mShardBitmap = this.createScaledBitmapWithWidth(mShardBitmap, (float)tileWidth);
                mRatingStarBitmap = this.createScaledBitmapWithWidth(mRatingStarBitmap, (int)((float)screenWidth * 0.25f));
                mRatingStarGreyBitmap = this.createScaledBitmapWithWidth(mRatingStarGreyBitmap, (int)((float)screenWidth * 0.25f));

                // Sized by height, so this field is set to null if the scale cannot be made,
                // unlike the width-based calls around it.
                mBoosterBomb = this.createScaledBitmapWithHeight(mBoosterBomb, (int)((float)(screenWidth) * 0.6));
                mBoosterVideoBitmap = this.createScaledBitmapWithWidth(mBoosterVideoBitmap, (int)((float)screenWidth * 0.6f));
                // Height is 15% of availHeight. Example: 1600 gives (int)(1600 × 0.15) = 240 px
                // tall, with the width following the image's aspect ratio.
                mIconBoosterBombBitmap = this.createScaledBitmapWithHeight(mIconBoosterBombBitmap, (int)((float)availHeight * 0.15f));

                // Every plain tile is brought to exactly tileWidth wide so they line up on the
                // grid.
                mTileDarkblueBitmap = this.createScaledBitmapWithWidth(mTileDarkblueBitmap, (float)tileWidth);
                mTileGreenBitmap = this.createScaledBitmapWithWidth(mTileGreenBitmap, (float)tileWidth);
                mTileCyanBitmap = this.createScaledBitmapWithWidth(mTileCyanBitmap, (float)tileWidth);
                mTileRedBitmap = this.createScaledBitmapWithWidth(mTileRedBitmap, (float)tileWidth);
                mTilePinkBitmap = this.createScaledBitmapWithWidth(mTilePinkBitmap, (float)tileWidth);
                mTileBrownBitmap = this.createScaledBitmapWithWidth(mTileBrownBitmap, (float)tileWidth);
                mTileWhiteBitmap = this.createScaledBitmapWithWidth(mTileWhiteBitmap, (float)tileWidth);
                mTileBlueBitmap = this.createScaledBitmapWithWidth(mTileBlueBitmap, (float)tileWidth);
                mTileBlackBitmap = this.createScaledBitmapWithWidth(mTileBlackBitmap, (float)tileWidth);
                mTileYellowBitmap = this.createScaledBitmapWithWidth(mTileYellowBitmap, (float)tileWidth);
                mTileLightwhiteBitmap = this.createScaledBitmapWithWidth(mTileLightwhiteBitmap, (float)tileWidth);
                mTileOrangeBitmap = this.createScaledBitmapWithWidth(mTileOrangeBitmap, (float)tileWidth);
                mTileLightPinkBitmap = this.createScaledBitmapWithWidth(mTileLightPinkBitmap, (float)tileWidth);
                mTileDarkGreyBitmap = this.createScaledBitmapWithWidth(mTileDarkGreyBitmap, (float)tileWidth);
                mTileDarkGreenBitmap = this.createScaledBitmapWithWidth(mTileDarkGreenBitmap, (float)tileWidth);
                mTileDarkRedBitmap = this.createScaledBitmapWithWidth(mTileDarkRedBitmap, (float)tileWidth);
                mTileSkinBitmap = this.createScaledBitmapWithWidth(mTileSkinBitmap, (float)tileWidth);
                mTilePurpleBitmap = this.createScaledBitmapWithWidth(mTilePurpleBitmap, (float)tileWidth);


                mTileShiftRightBitmap = this.createScaledBitmapWithWidth(mTileShiftRightBitmap, (float)tileWidth);

                mTileStripeBitmap = this.createScaledBitmapWithWidth(mTileStripeBitmap, (float)tileWidth);
                mTileGooBitmap = this.createScaledBitmapWithWidth(mTileGooBitmap, (float)tileWidth);
                mTilePGooBitmap = this.createScaledBitmapWithWidth(mTilePGooBitmap, (float)tileWidth);

                mTileDarkBgBlue = this.createScaledBitmapWithWidth(mTileDarkBgBlue, (float)tileWidth);
                mTileWaterBitmap = this.createScaledBitmapWithWidth(mTileWaterBitmap, (float)tileWidth);

                mTileHorBitmap = this.createScaledBitmapWithWidth(mTileHorBitmap, (float)tileWidth);
                mTileVerBitmap = this.createScaledBitmapWithWidth(mTileVerBitmap, (float)tileWidth);
                mTileHorVerBitmap = this.createScaledBitmapWithWidth(mTileHorVerBitmap, (float)tileWidth);


                mTileBombBitmap = this.createScaledBitmapWithWidth(mTileBombBitmap, (float)tileWidth);
                mTileBombAltBitmap = this.createScaledBitmapWithWidth(mTileBombAltBitmap, (float)tileWidth);
                mTileBrick = this.createScaledBitmapWithWidth(mTileBrick, (float)tileWidth);
                mTileBonus[0] = this.createScaledBitmapWithWidth(mTileBonus[0], (float)tileWidth);


                mTileBonusAlt = this.createScaledBitmapWithWidth(mTileBonusAlt, (float)tileWidth);
                mTileBooster = this.createScaledBitmapWithWidth(mTileBooster, (float)tileWidth);

                mTileRainbow = this.createScaledBitmapWithWidth(mTileRainbow, (float)tileWidth);

                mTileStyleRed = this.createScaledBitmapWithWidth(mTileStyleRed, (float)tileWidth);
                mTileStyleGrey = this.createScaledBitmapWithWidth(mTileStyleGrey, (float)tileWidth);
                mTileStyleGreen = this.createScaledBitmapWithWidth(mTileStyleGreen, (float)tileWidth);
                mTileStyleBlue = this.createScaledBitmapWithWidth(mTileStyleBlue, (float)tileWidth);
                mTileStyleCyan = this.createScaledBitmapWithWidth(mTileStyleCyan, (float)tileWidth);
                mTileStylePurple = this.createScaledBitmapWithWidth(mTileStylePurple, (float)tileWidth);
                mTileStyleOrange = this.createScaledBitmapWithWidth(mTileStyleOrange, (float)tileWidth);
                mTileStyleYellow = this.createScaledBitmapWithWidth(mTileStyleYellow, (float)tileWidth);


                mTileFence = this.createScaledBitmapWithWidth(mTileFence, (float)tileWidth);
                mTileCrate = this.createScaledBitmapWithWidth(mTileCrate, (float)tileWidth);
                // Object tiles are 1.5 × tileWidth wide. Example: tileWidth 100 gives 150 px, so
                // they draw larger than a grid cell.
                mTileTree = this.createScaledBitmapWithWidth(mTileTree, (float)tileWidth * 1.5f);
                mTileBall = this.createScaledBitmapWithWidth(mTileBall, (float)tileWidth * 1.5f);
                mTileCar = this.createScaledBitmapWithWidth(mTileCar, (float)tileWidth * 1.5f);
                mTileHouse = this.createScaledBitmapWithWidth(mTileHouse, (float)tileWidth * 1.5f);
                mTileMonster1 = this.createScaledBitmapWithWidth(mTileMonster1, (float)tileWidth * 1.5f);
                mTileMonster2 = this.createScaledBitmapWithWidth(mTileMonster2, (float)tileWidth * 1.5f);
                mTileRocket = this.createScaledBitmapWithWidth(mTileRocket, (float)tileWidth * 1.5f);

                mTileGrass = this.createScaledBitmapWithWidth(mTileGrass, (float)tileWidth * 1.5f);

                mTileBgGreen = this.createScaledBitmapWithWidth(mTileBgGreen,(float)tileWidth);
                mTileBgBlue = this.createScaledBitmapWithWidth(mTileBgBlue,(float)tileWidth);
                mTileBgYellow = this.createScaledBitmapWithWidth(mTileBgYellow,(float)tileWidth);
                mTileBgPink = this.createScaledBitmapWithWidth(mTileBgPink,(float)tileWidth);
                mTileBgRed = this.createScaledBitmapWithWidth(mTileBgRed,(float)tileWidth);


                mTileHotPink = this.createScaledBitmapWithWidth(mTileHotPink,(float)tileWidth);
                mTileHotBlue = this.createScaledBitmapWithWidth(mTileHotBlue,(float)tileWidth);
                mTilePalePurple = this.createScaledBitmapWithWidth(mTilePalePurple,(float)tileWidth);
                mTilePaleGreen = this.createScaledBitmapWithWidth(mTilePaleGreen,(float)tileWidth);
                mTilePaleDarkGreen = this.createScaledBitmapWithWidth(mTilePaleDarkGreen,(float)tileWidth);

                mTileSteel = this.createScaledBitmapWithWidth(mTileSteel,(float)tileWidth);

                mTileChocolate = this.createScaledBitmapWithWidth(mTileChocolate,(float)tileWidth);
                mTileSand = this.createScaledBitmapWithWidth(mTileSand,(float)tileWidth);
                mTileJungle = this.createScaledBitmapWithWidth(mTileJungle,(float)tileWidth);
                mTileLime = this.createScaledBitmapWithWidth(mTileLime,(float)tileWidth);
                mTileGlass = this.createScaledBitmapWithWidth(mTileGlass,(float)tileWidth);

                // Large tiles get a fixed size, not one derived from their aspect ratio: 2 ×
                // tileWidth wide and 2.23 × tileWidth tall. Example: tileWidth 100 gives 200×223.
                // Bitmap.createScaledBitmap is called directly here, so a null source or
                // non-positive size throws, and the Exception handler returns false.
                mTileBig = Bitmap.createScaledBitmap(mTileBig, tileWidth * 2, (int)((tileWidth * 2) + (tileWidth * 0.23f) ), true);
                mTileBig2 = Bitmap.createScaledBitmap(mTileBig2, tileWidth * 2, (int)((tileWidth * 2) + (tileWidth * 0.23f) ), true);
                mTileBig3 = Bitmap.createScaledBitmap(mTileBig3, tileWidth * 2, (int)((tileWidth * 2) + (tileWidth * 0.23f) ), true);
                mTileBig4 = Bitmap.createScaledBitmap(mTileBig4, tileWidth * 2, (int)((tileWidth * 2) + (tileWidth * 0.23f) ), true);

                mTileColor1 = this.createScaledBitmapWithWidth(mTileColor1, (float)tileWidth);
                mTileColor2 = this.createScaledBitmapWithWidth(mTileColor2, (float)tileWidth);


                // Arcade tiles are sized from the screen, not from tileWidth. Example: screenWidth
                // 1080 gives 1080 / 12.03 ≈ 89.78, so they are drawn 89 px wide.
                float newWidth = (float)screenWidth / 12.03f;
                mTileArcade1Bitmap = this.createScaledBitmapWithWidth(mTileArcade1Bitmap, newWidth);
                mTileArcade2Bitmap = this.createScaledBitmapWithWidth(mTileArcade2Bitmap, newWidth);
                mTileArcade3Bitmap = this.createScaledBitmapWithWidth(mTileArcade3Bitmap, newWidth);
                mTileArcade4Bitmap = this.createScaledBitmapWithWidth(mTileArcade4Bitmap, newWidth);

                // Set only after every resize above has succeeded, so a partial pass is retried on
                // the next call.
                bitmapsScaled = true;
            }catch (Exception e){
                Singleton gs = Singleton.getInstance();
                // Returning false leaves bitmapsScaled false, so the caller can call again and
                // retry the pass.
                gs.logToServer("CRASH scaleBitmaps 567 " + e.toString());
                return false;
            }catch(OutOfMemoryError e){
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH OUTOFMEMORY scaleBitmaps 567 "+e.toString());
                return false;
            }
        }
        // True both after a full pass and when the bitmaps were already scaled.
        return true;
    }


    /**
     * Returns the bitmap decoded from strBase64 when that string is non-empty and decodes to an
     * image; otherwise it decodes resourceId from mRes. strBase64 must not be null, since equals
     * is called on it outside the try block.
     */
    public Bitmap loadBitmapFromResourceOrBase64(int resourceId, String strBase64){

        Bitmap bmp = null;
        Bitmap newBmp = null;

        // An empty string skips straight to the resource fallback.
        if (!strBase64.equals("")){
            try {
                // Malformed Base64 throws IllegalArgumentException, which the Exception handler
                // below catches and logs before the fallback runs.
                byte[] decodedString = Base64.decode(strBase64, Base64.DEFAULT);
                // Decoded without myOptions, so this bitmap gets the platform's default config,
                // which is ARGB_8888 with an alpha channel. A byte array that is not an image
                // returns null and triggers the fallback.
                newBmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }catch (OutOfMemoryError e) {
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH memory loadBitmapFromResourceOrBase64" + e.toString());
            }catch (Exception e) {
                Singleton gs = Singleton.getInstance();
                gs.logToServer("CRASH loadBitmapFromResourceOrBase64" + e.toString());
            }
        }
        // Null here covers three cases: an empty string, a caught failure, or bytes that were not
        // an image.
        if (newBmp == null){
            bmp = BitmapFactory.decodeResource(mRes, resourceId, myOptions);
        }else{
            // Resource decoding is skipped when the string produced an image.
            bmp = newBmp;
        }
        return bmp;
    }




    /**
     * Decodes a fresh bitmap with the shared options on every call, with no caching and no
     * scaling, so each call returns a new object.
     */
    public Bitmap getBitmapFromResource(int resId){

        Bitmap bmp = null;

        // The result can be null if the resource cannot be decoded; it is returned as is.
        bmp = BitmapFactory.decodeResource(mRes, resId, myOptions);

        return bmp;
    }






}
