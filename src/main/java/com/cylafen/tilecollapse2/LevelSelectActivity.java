/*
 * Presents the levels from the shared LevelManager's level array as pages of six tappable slots,
 * each showing a lock or a picture, plus the level number and name. The field mPage selects the
 * page, and slot k reads entry mPage*PERPAGE+k both when drawing in updateLevelsListviewTask and
 * when handling taps in onClick. Arrows and horizontal flings change the page by playing a
 * slide-out animation whose end callback redraws the slots and plays a slide-in. Tapping an
 * unlocked slot loads that level on an AsyncTask, then hands control back to the UI thread through
 * handler, which either fades the screen and starts MainActivity or shows an error toast.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

/**
 * Serves as the click listener for the six level images and both arrows, and as the animation
 * listener only for the two slide-out animations, so onAnimationEnd fires after a page change but
 * not after the slide-in.
 */
public class LevelSelectActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	private Context mContext;
	LocalManager mLM;
	ImageView imgStars1, imgStars2, imgStars3, imgStars4, imgStars5, imgStars6;
	ImageView imgLevel1, imgLevel2, imgLevel3, imgLevel4, imgLevel5,
			imgLevel6;
	TextView txtLevel1, txtLevel2, txtLevel3, txtLevel4, txtLevel5, txtLevel6;
	LinearLayout layLevel1, layLevel2, layLevel3, layLevel4, layLevel5,
			layLevel6;
	ImageView imgArrowLeft, imgArrowRight;
	TextView mTxtLoading, mTxtLoadMessage, mTxtTitle;
	RelativeLayout mLayMain, mLayFade;
	LinearLayout mLayLevels;
	LinearLayout mLayLoading;
	/**
	 * Id of the level to load, copied from the tapped entry's id in startLevel and read by the
	 * background task; it is not an array index or slot number.
	 */
	int mSelectedLevelId;
	ImageView mImgFreeboosters;
	ObjectItem[] mDataLevels;
	/**
	 * Created while the activity is constructed, so it is bound to the UI thread's looper and lets
	 * the background task run view code on that thread.
	 */
	protected Handler handler = new Handler() {};
	/**
	 * Zero-based page index, kept between 0 and getNrPages() by the page methods and reset by
	 * getCurrentPage on create, resume and restart.
	 */
	int mPage = 0;
	/**
	 * animRight and animLeft slide the current page out and trigger the redraw through
	 * onAnimationEnd; the appear pair slides the new page in and has no listener, so it triggers
	 * nothing.
	 */
	Animation animRight, animAppearRight;
	Animation animLeft, animAppearLeft;
	/**
	 * True after moving back a page, so the new page enters with animAppearLeft; false by default
	 * and after moving forward, giving animAppearRight.
	 */
	boolean fromLeft;
	
	/**
	 * Slots per page; every entry index is mPage*PERPAGE plus the slot offset 0 to 5.
	 */
	final int PERPAGE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// One detector serves both the activity's own touches and the touches on the level images.
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		setContentView(R.layout.activity_levelselect);
		mContext = this;
		Singleton locator = Singleton.getInstance();
        
		mSelectedLevelId = 1;

		mTxtLoading = (TextView) findViewById(R.id.txtLoading);
		mTxtLoadMessage = (TextView) findViewById(R.id.txtLoadMessage);
		mLayMain = (RelativeLayout) findViewById(R.id.layMain);
		mLayLevels = (LinearLayout) findViewById(R.id.layLevels);
		mLayFade = (RelativeLayout) findViewById(R.id.layFade);
		mLayLoading = (LinearLayout) findViewById(R.id.layLoading);

		imgArrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
		imgArrowRight = (ImageView) findViewById(R.id.imgArrowRight);
		
		layLevel1 = (LinearLayout) findViewById(R.id.layLevel1);
		layLevel2 = (LinearLayout) findViewById(R.id.layLevel2);
		layLevel3 = (LinearLayout) findViewById(R.id.layLevel3);
		layLevel4 = (LinearLayout) findViewById(R.id.layLevel4);
		layLevel5 = (LinearLayout) findViewById(R.id.layLevel5);
		layLevel6 = (LinearLayout) findViewById(R.id.layLevel6);
		
		imgLevel1 = (ImageView) findViewById(R.id.imgLevel1);
		imgLevel2 = (ImageView) findViewById(R.id.imgLevel2);
		imgLevel3 = (ImageView) findViewById(R.id.imgLevel3);
		imgLevel4 = (ImageView) findViewById(R.id.imgLevel4);
		imgLevel5 = (ImageView) findViewById(R.id.imgLevel5);
		imgLevel6 = (ImageView) findViewById(R.id.imgLevel6);
		
		txtLevel1 = (TextView) findViewById(R.id.txtLevel1);
		txtLevel2 = (TextView) findViewById(R.id.txtLevel2);
		txtLevel3 = (TextView) findViewById(R.id.txtLevel3);
		txtLevel4 = (TextView) findViewById(R.id.txtLevel4);
		txtLevel5 = (TextView) findViewById(R.id.txtLevel5);
		txtLevel6 = (TextView) findViewById(R.id.txtLevel6);
		
		txtLevel1.setTypeface(locator.getTypeface(2));
		txtLevel2.setTypeface(locator.getTypeface(2));
		txtLevel3.setTypeface(locator.getTypeface(2));
		txtLevel4.setTypeface(locator.getTypeface(2));
		txtLevel5.setTypeface(locator.getTypeface(2));
		txtLevel6.setTypeface(locator.getTypeface(2));

		
		imgStars1 = (ImageView) findViewById(R.id.imgStars1);
		imgStars2 = (ImageView) findViewById(R.id.imgStars2);
		imgStars3 = (ImageView) findViewById(R.id.imgStars3);
		imgStars4 = (ImageView) findViewById(R.id.imgStars4);
		imgStars5 = (ImageView) findViewById(R.id.imgStars5);
		imgStars6 = (ImageView) findViewById(R.id.imgStars6);

		// A single listener is shared by all six images; it only forwards events to the detector.
		MyOnTouchListener tl = new MyOnTouchListener();
		
		imgLevel1.setOnClickListener(this);
		imgLevel1.setOnTouchListener(tl);
		imgLevel2.setOnClickListener(this);
		imgLevel2.setOnTouchListener(tl);
		imgLevel3.setOnClickListener(this);
		imgLevel3.setOnTouchListener(tl);
		imgLevel4.setOnClickListener(this);
		imgLevel4.setOnTouchListener(tl);
		imgLevel5.setOnClickListener(this);
		imgLevel5.setOnTouchListener(tl);
		imgLevel6.setOnClickListener(this);
		imgLevel6.setOnTouchListener(tl);
		imgArrowLeft.setOnClickListener(this);
		imgArrowRight.setOnClickListener(this);
		

		mLayLoading.setVisibility(View.GONE);


		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtTitle.setTypeface(locator.getTypeface(2));
		Typeface fontMedium = locator.getTypeface(2);

		mLM = locator.getLocalManager();

		mTxtLoading.setTypeface(fontMedium);
		mTxtLoadMessage.setTypeface(fontMedium);

		// Starts IntroActivity without returning or finishing, so the rest of setup still runs and
		// this screen stays beneath it.
		if (!locator.getLevelManager().isInitialised()) {
			Intent intent = new Intent(this, IntroActivity.class);
			this.startActivity(intent);
		}

		locator.getLevelManager().isSolved();

		mLayFade.setVisibility(View.GONE);
		locator.getLevelManager().mNewLevelNr=-1;


		mImgFreeboosters = (ImageView) findViewById(R.id.imgFreeboosters);
		if (mImgFreeboosters != null)
			mImgFreeboosters.setOnClickListener(this);

		// findViewById returns null when the layout has no such view, so both steps are guarded;
		// the view is kept invisible here and again in onResume.
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setVisibility(View.INVISIBLE);
		}
		
		// Opens on the page holding entry index unlockedCount-1; see getCurrentPage for the
		// numbers.
		mPage=getCurrentPage();
		animRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right);
        animRight.setAnimationListener(this);
        // With fill-after off, the list snaps back into place when the slide-out ends, just before
        // the redraw starts the slide-in.
        animRight.setFillAfter(false);
        animLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left);
        animLeft.setAnimationListener(this);
        animLeft.setFillAfter(false);
        animAppearLeft = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.appearleft);
        animAppearLeft.setFillAfter(false);
        animAppearRight = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.appearright);
        animAppearRight.setFillAfter(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sees only touches that no child view consumed; the result of super is returned
		// regardless of what the detector did.
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume after onCreate and after onRestart, so this re-selects the page
		// and hides the fade overlay that afterLoadLevelFromServerTask leaves visible when it
		// starts MainActivity.
		mPage=getCurrentPage();
		mLayLoading.setVisibility(View.GONE);
		mLayLevels.setVisibility(View.VISIBLE);
		mLayFade.setVisibility(View.GONE);

		Singleton locator = Singleton.getInstance();

		if (!locator.getLevelManager().isInitialised()) {
			Intent intent = new Intent(this, IntroActivity.class);
			this.startActivity(intent);
		}

		// Clears the flag on the shared LevelManager so it is not seen again on the next resume.
		if (locator.getLevelManager().isSolved()) {

			Singleton.getInstance().getLevelManager().setSolved(false);
		}
		
		updateLevelsListviewTask();
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is followed by onResume, so these steps and the slot refresh run twice when
		// returning to this screen.
		mPage=getCurrentPage();
		mLayLoading.setVisibility(View.GONE);
		mLayLevels.setVisibility(View.VISIBLE);
		mLayFade.setVisibility(View.GONE);


		Singleton locator = Singleton.getInstance();

		if (!locator.getLevelManager().isInitialised()) {
			Intent intent = new Intent(this, IntroActivity.class);
			this.startActivity(intent);
		}

		if (locator.getLevelManager().isSolved()) {

			Singleton.getInstance().getLevelManager().setSolved(false);
		}
		updateLevelsListviewTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private GestureDetectorCompat mDetector;

	/**
	 * Turns horizontal flings anywhere on the screen or on a level image into page changes.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final String DEBUG_TAG = "Gestures";

		@Override
		public boolean onDown(MotionEvent event) {
			Log.d(DEBUG_TAG, "onDown: " + event.toString());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			Log.d(DEBUG_TAG, "onFling: " + velocityX + "    " + velocityY);
			// Only the horizontal speed counts: velocityX 1200 moves back a page, -800 moves
			// forward, and exactly 0 does nothing.
			if(velocityX>0)			
				previousPage();
			if(velocityX<0)			
				nextPage();
			return true;
		}
	}

	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			// Returning false leaves the event unconsumed, so taps on the image still reach
			// onClick.
			mDetector.onTouchEvent(ev);
			return false;
		}
	}

	/**
	 * Posted through handler after the background load, so it runs on the UI thread and may touch
	 * views.
	 */
	final Runnable afterLoadLevelFromServerTask = new Runnable() {
		public void run() {
			Singleton locator = Singleton.getInstance();
			LevelManager lm = locator.getLevelManager();
			if (lm.isLoaded()) {

				// The overlay covers the level list while the board is built and the game screen
				// is started.
				mLayFade.setVisibility(View.VISIBLE);
				mLayFade.startAnimation(IntroActivity.getFadeInAnimation(200));

				// create the game board elements from the defined array
				locator.getLevelManager().initBoardFromArray();

				// After 200 ms the fade is cleared and MainActivity starts; the overlay stays
				// visible until onResume or onRestart hides it.
				mLayFade.postDelayed(new Runnable() {
					public void run() {
						mLayFade.clearAnimation();
						Intent intent = new Intent(LevelSelectActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				}, 200);

			} else {
				// Restores the level list so the player can pick again after the failed load.
				mLayLoading.setVisibility(View.GONE);
				mLayLevels.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "Connection Error.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * doInBackground runs off the UI thread and touches no views; its only result is the posted
	 * runnable, and it returns null.
	 */
	class loadLevelFromServerTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... v) {
			Singleton locator = Singleton.getInstance();
			LevelManager lm = locator.getLevelManager();
			lm.loadLevelFromServer(mSelectedLevelId);

			handler.post(afterLoadLevelFromServerTask);
			
			return null;
		}
	}

	/**
	 * Redraws the six slots of page mPage from a fresh copy of the level array, then plays the
	 * slide-in and updates the arrows.
	 */
	protected void updateLevelsListviewTask() {
		// A null array returns at once and leaves the slots, animation and arrows as they were.
		ObjectItem[] data = Singleton.getInstance().getLevelManager().getLevelsArrayFromSettings(3);
		if(data!=null)
		{
			// Every slot is reset to the placeholder, which an unlocked level with an empty
			// picture then keeps.
			imgLevel1.setImageResource(R.drawable.nopicture);
			imgLevel2.setImageResource(R.drawable.nopicture);
			imgLevel3.setImageResource(R.drawable.nopicture);
			imgLevel4.setImageResource(R.drawable.nopicture);
			imgLevel5.setImageResource(R.drawable.nopicture);
			imgLevel6.setImageResource(R.drawable.nopicture);
			try
			{
				
				// Slot 1 shows entry mPage*6; on page 2 the slots show entries 12 to 17.
				if(data[mPage*PERPAGE+0]!=null)
				{
					// Slots 1 and 6 show or hide their whole layout, while slots 2 to 5 show or
					// hide only their image and text.
					layLevel1.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+0].locked) {
						imgLevel1.setImageResource(R.drawable.locked);
						imgStars1.setVisibility(View.GONE);
						txtLevel1.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel1.setTextColor(Color.parseColor("#ffffffff"));
						imgStars1.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+0].picture.equals("")) {
							// The picture is a Base64 image, stretched to 100x100 without keeping
							// its aspect ratio. If the bytes are not an image, decodeByteArray
							// returns null and the scaling throws; the slot keeps the placeholder
							// and the refresh goes on.
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+0].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel1.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					// Label is "levelnr. name", for example "7. Forest"; the size is reset to 16
					// dp first so a shorter name on a new page does not keep the small size.
					txtLevel1.setText(data[mPage*PERPAGE+0].levelnr + ". " + data[mPage*PERPAGE+0].name);
					txtLevel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					// Slot 1 uses two sizes: a name of 12 or more characters drops to 12 dp.
					if(data[mPage*PERPAGE+0].name.length()>=12)						
						txtLevel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					
					
				} else
				{
					layLevel1.setVisibility(View.INVISIBLE);
				}
				
				
				if(data[mPage*PERPAGE+1]!=null)
				{
					imgLevel2.setVisibility(View.VISIBLE);
					txtLevel2.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+1].locked) {
						imgLevel2.setImageResource(R.drawable.locked);
						imgStars2.setVisibility(View.GONE);
						txtLevel2.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel2.setTextColor(Color.parseColor("#ffffffff"));
						imgStars2.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+1].picture.equals("")) {
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+1].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel2.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					txtLevel2.setText(data[mPage*PERPAGE+1].levelnr + ". " + data[mPage*PERPAGE+1].name);
					txtLevel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					// Slot 2 drops from 16 dp to 12 dp only at 15 or more characters.
					if(data[mPage*PERPAGE+1].name.length()>=15)						
						txtLevel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else
				{
					imgLevel2.setVisibility(View.INVISIBLE);
					txtLevel2.setVisibility(View.INVISIBLE);
				}
				
				if(data[mPage*PERPAGE+2]!=null)
				{
					imgLevel3.setVisibility(View.VISIBLE);
					txtLevel3.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+2].locked) {
						imgLevel3.setImageResource(R.drawable.locked);
						imgStars3.setVisibility(View.GONE);
						txtLevel3.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel3.setTextColor(Color.parseColor("#ffffffff"));
						imgStars3.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+2].picture.equals("")) {
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+2].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel3.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					txtLevel3.setText(data[mPage*PERPAGE+2].levelnr + ". " + data[mPage*PERPAGE+2].name);
					// Slots 3 to 6 use three sizes, with the later test winning: a 13-character
					// name gets 14 dp and a 15-character name gets 12 dp.
					txtLevel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					if(data[mPage*PERPAGE+2].name.length()>=12)						
						txtLevel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					if(data[mPage*PERPAGE+2].name.length()>=15)						
						txtLevel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else
				{
					imgLevel3.setVisibility(View.INVISIBLE);
					txtLevel3.setVisibility(View.INVISIBLE);
				}
				
				
				if(data[mPage*PERPAGE+3]!=null)
				{
					imgLevel4.setVisibility(View.VISIBLE);
					txtLevel4.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+3].locked) {
						imgLevel4.setImageResource(R.drawable.locked);
						imgStars4.setVisibility(View.GONE);
						txtLevel4.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel4.setTextColor(Color.parseColor("#ffffffff"));
						imgStars4.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+3].picture.equals("")) {
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+3].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel4.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					txtLevel4.setText(data[mPage*PERPAGE+3].levelnr + ". " + data[mPage*PERPAGE+3].name);
					txtLevel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					if(data[mPage*PERPAGE+3].name.length()>=12)						
						txtLevel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					if(data[mPage*PERPAGE+3].name.length()>=15)						
						txtLevel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else
				{
					imgLevel4.setVisibility(View.INVISIBLE);
					txtLevel4.setVisibility(View.INVISIBLE);
				}
				
				
				if(data[mPage*PERPAGE+4]!=null)
				{
					imgLevel5.setVisibility(View.VISIBLE);
					txtLevel5.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+4].locked) {
						imgLevel5.setImageResource(R.drawable.locked);
						imgStars5.setVisibility(View.GONE);
						txtLevel5.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel5.setTextColor(Color.parseColor("#ffffffff"));
						imgStars5.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+4].picture.equals("")) {
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+4].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel5.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					txtLevel5.setText(data[mPage*PERPAGE+4].levelnr + ". " + data[mPage*PERPAGE+4].name);
					txtLevel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					if(data[mPage*PERPAGE+4].name.length()>=12)						
						txtLevel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					if(data[mPage*PERPAGE+4].name.length()>=15)						
						txtLevel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else
				{
					imgLevel5.setVisibility(View.INVISIBLE);
					txtLevel5.setVisibility(View.INVISIBLE);
				}
				
				
				if(data[mPage*PERPAGE+5]!=null)
				{
					layLevel6.setVisibility(View.VISIBLE);
					if (data[mPage*PERPAGE+5].locked) {
						imgLevel6.setImageResource(R.drawable.locked);
						imgStars6.setVisibility(View.GONE);
						txtLevel6.setTextColor(Color.parseColor("#88ffffff"));
					} else {
						txtLevel6.setTextColor(Color.parseColor("#ffffffff"));
						imgStars6.setVisibility(View.VISIBLE);
						if (!data[mPage*PERPAGE+5].picture.equals("")) {
							try {
								byte[] decodedString = Base64.decode(
										data[mPage*PERPAGE+5].picture, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(
										decodedString, 0, decodedString.length);
								Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, 100, 100,
										false);
								imgLevel6.setImageBitmap(scaled);
							} catch (Exception | OutOfMemoryError e) {}
						}
					}
					txtLevel6.setText(data[mPage*PERPAGE+5].levelnr + ". " + data[mPage*PERPAGE+5].name);
					txtLevel6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					if(data[mPage*PERPAGE+5].name.length()>=12)						
						txtLevel6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					if(data[mPage*PERPAGE+5].name.length()>=15)						
						txtLevel6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else
				{
					layLevel6.setVisibility(View.INVISIBLE);
				}
				
				// Entering from the left after moving back matches the list having slid out to the
				// right.
				if (fromLeft) {
                    mLayLevels.startAnimation(animAppearLeft);
                } else {
                	mLayLevels.startAnimation(animAppearRight);
                }
				
				// No left arrow on the first page, since previousPage would do nothing there.
				if(mPage==0)
				{
					imgArrowLeft.setVisibility(View.INVISIBLE);
				} else
				{
					imgArrowLeft.setVisibility(View.VISIBLE);
				}
				// The right arrow hides only when mPage equals getNrPages(), the same bound
				// nextPage checks.
				if(mPage==getNrPages())
				{
					imgArrowRight.setVisibility(View.INVISIBLE);
				} else
				{
					imgArrowRight.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e)
			{
				// Any exception from a slot, such as an index past the end of the array, lands
				// here; later slots, the slide-in and the arrows then keep their previous state.
				Singleton.getInstance().logToServer("CRASH updateLevelsListviewTask " + e.toString());
			}
		}		
	}

	/**
	 * Level taps pass the array index for that slot on the current page, so the same index maps to
	 * the same entry that updateLevelsListviewTask drew.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.imgFreeboosters) {

		}  else
		if (v.getId() == R.id.imgLevel1) {
			startLevel(mPage*PERPAGE+0);
		} else
		if (v.getId() == R.id.imgLevel2) {
			startLevel(mPage*PERPAGE+1);
		} else
		if (v.getId() == R.id.imgLevel3) {
			startLevel(mPage*PERPAGE+2);
		} else
		if (v.getId() == R.id.imgLevel4) {
			startLevel(mPage*PERPAGE+3);
		} else
		if (v.getId() == R.id.imgLevel5) {
			startLevel(mPage*PERPAGE+4);
		} else
		if (v.getId() == R.id.imgLevel6) {
			startLevel(mPage*PERPAGE+5);
		} else
		if (v.getId() == R.id.imgArrowLeft) {
			previousPage();
		} else
		if (v.getId() == R.id.imgArrowRight) {
			nextPage();
		}
	}
	
	public void previousPage()
	{
		// On page 0 nothing happens, with no animation and no redraw.
		if(mPage>0)
		{
			mPage=mPage-1;
			// The slots are redrawn in onAnimationEnd, so the old page stays visible while it
			// slides out; fromLeft is set before that callback runs on the UI thread.
			mLayLevels.startAnimation(animRight);
			fromLeft = true;
		}
	}
	
	public void nextPage()
	{
		// Forward moves stop at getNrPages(), so the last reachable page is the one right after
		// the last full page of unlocked levels.
		if(mPage<getNrPages())
		{
			mPage=mPage+1;
			mLayLevels.startAnimation(animLeft);
			fromLeft = false;
		}
	}

	
	/**
	 * Takes an array index, not a level id, re-reads the level array, ignores a null entry and
	 * shows a toast for a locked one.
	 */
	public void startLevel(int nr)
	{
		//check lock
		ObjectItem oi = Singleton.getInstance().getLevelManager().getLevelsArrayFromSettings(3)[nr];
		if(oi!=null)
		{
			if(oi.locked==false)
			{
				mSelectedLevelId = oi.id;
				loadLevelFromServerTask asyncTask = new loadLevelFromServerTask();
				// The load runs off the UI thread; nothing changes on screen until
				// afterLoadLevelFromServerTask runs.
				asyncTask.execute((Void[]) null);
			}
			else
			{
				Toast.makeText(mContext, "To unlock this level, clear the previous levels first!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns the highest allowed page index: 7 unlocked levels give 7/6 = 1, so pages 0 and 1,
	 * and exactly 6 unlocked also give 1, allowing a page that starts at entry 6.
	 */
	public int getNrPages()
	{
		int availablelevels = getNrUnlockedLevels();
		return availablelevels / PERPAGE;
	}
	
	/**
	 * Page of entry index unlockedCount-1: 7 unlocked give 6/6 = 1, 6 unlocked give 5/6 = 0, and 0
	 * unlocked give -1/6, which Java truncates to 0.
	 */
	public int getCurrentPage()
	{
		int availablelevels = getNrUnlockedLevels();
		return (availablelevels-1)/PERPAGE;
	}
	
	/**
	 * Reads the first 512 entries of the level array, so the array needs at least that many; null
	 * entries and locked entries are not counted.
	 */
	public int getNrUnlockedLevels()
	{
		int count = 0;
		ObjectItem[] items = Singleton.getInstance().getLevelManager().getLevelsArrayFromSettings(3);
		for (int index = 0; index < 512; index++) {
			if(items[index]!=null)
			{
				if(items[index].locked == false)
				{
					count++;
				}
			}
		}
		return count;
	}

	 /**
	  * Fades from transparent to opaque after startOffset milliseconds over animDuration
	  * milliseconds; fill-after keeps the view opaque once it ends.
	  */
	 public static Animation getFadeInAnimation(int startOffset, int animDuration) {
	        final Animation fadeInAnimation = new AlphaAnimation(0,1);
	        fadeInAnimation.setDuration(animDuration);
	        fadeInAnimation.setStartOffset(startOffset);
	        fadeInAnimation.setFillAfter(true);
	        return fadeInAnimation;
	    }
	 
	@Override
	public void onAnimationEnd(Animation animation) {
		// Fires only for the slide-out animations, with mPage already changed by previousPage or
		// nextPage, so the redraw shows the new page.
		updateLevelsListviewTask();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
