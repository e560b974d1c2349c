/*
 * Builds each row of the level-selection list from the ObjectItem array given to the constructor.
 * For every position it inflates a new row, applies typeface 2 from Singleton, and fills the name,
 * thumbnail, star image, details line and difficulty label. Rows for newly solved levels get a
 * delayed fade-in on the picture and a visible "new" label. Locked and custom-level rows replace
 * parts of that content, and the text comes from the LocalManager held by Singleton.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LevelSelectAdapter extends ArrayAdapter<ObjectItem> {
	
	Context mContext;
	int layoutResourceId;
	ObjectItem data[] = null;
	
	public LevelSelectAdapter(Context context, int layoutResourceId, ObjectItem[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no visibility or
		// colour change from another row carries over; every default set below starts from the
		// layout.
		View v = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
		Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
		
	
		TextView tvName = (TextView) v.findViewById(R.id.txtName);
		TextView tvDetails = (TextView) v.findViewById(R.id.txtDetails);
		TextView tvExtra = (TextView) v.findViewById(R.id.txtExtra);
		TextView tvNew = (TextView) v.findViewById(R.id.txtNew);
		ImageView ivPicture = (ImageView) v.findViewById(R.id.imgPicture);
		ImageView ivStars = (ImageView) v.findViewById(R.id.imgStars);
				
		Typeface tf = S.getTypeface(2);
		tvName.setTypeface(tf);
		tvDetails.setTypeface(tf);
		tvExtra.setTypeface(tf);
		tvNew.setTypeface(tf);
		// Hidden by default and shown again only for items flagged newSolved.
		tvNew.setVisibility(View.GONE);
		
		if (data[position] != null) {
			ObjectItem item = data[position];
			tvName.setText(item.name);
			String difficulty = item.difficulty;
			// Default thumbnail, which stays when picture is empty or when decoding throws and the
			// empty catch swallows it.
			ivPicture.setImageResource(R.drawable.customlevel);
			try {
				if (!item.picture.equals("")) {
					// picture holds Base64 image bytes; if BitmapFactory cannot decode them it
					// returns null, createScaledBitmap then throws, and the default image remains.
					// A decoded image is scaled to 100x100 without filtering.
					byte[] decodedString = Base64.decode(item.picture, Base64.DEFAULT);
					Bitmap img = (BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
					img = Bitmap.createScaledBitmap(img, 100, 100, false);
					ivPicture.setImageBitmap(img);
				} 
			} catch (Exception e) {}
			
			if (item.newSolved) {
				// this is a just cleared level, give a small animation
				ivPicture.startAnimation(getFadeInAnimation(500, 1000));
				tvNew.setVisibility(View.VISIBLE);
			}
			
			// Status 0 hides the stars and 1 to 3 pick the matching star image; any other value
			// leaves the image the layout defines.
			if (item.status == 0) {
				ivStars.setVisibility(View.GONE);
			} else if (item.status == 1) {
				ivStars.setImageResource(R.drawable.iconstars1);
			} else if (item.status == 2) {
				ivStars.setImageResource(R.drawable.iconstars2);
			} else if (item.status == 3) {
				ivStars.setImageResource(R.drawable.iconstars3);
			}
			
			String strDetails = "";
			// A locked level replaces even a decoded thumbnail, hides the stars and difficulty,
			// and dims the name and details; the score shows only for unlocked levels with a
			// highscore above 0, otherwise details stay empty.
			if (item.locked) {
				ivPicture.setImageResource(R.drawable.locked);
				strDetails = S.getLocalManager().mStrLocked;
				tvExtra.setVisibility(View.GONE);
				ivStars.setVisibility(View.GONE);
				tvName.setTextColor(Color.parseColor("#66ffffff"));
				tvDetails.setTextColor(Color.parseColor("#88ffffff"));
			} else if (item.highscore > 0) {
				strDetails = S.getLocalManager().mStrScore + ": " + item.highscore;
			}
			
			// Applied after the lock and score checks, so custom levels always show their id
			// instead, e.g. id 42 gives "LEVEL ID: 42".
			if (item.type.equals("customlevel")) {
				strDetails = "LEVEL ID: " + item.id;
				ivStars.setVisibility(View.GONE);
			}
			
			// The difficulty text is still set below; it is only hidden.
			if (item.difficulty.equals("unknown")) tvExtra.setVisibility(View.GONE);
			
			tvDetails.setText(strDetails);
			tvExtra.setText(difficulty);
		}
		
		return v;
	}
	
	@Override
	public int getCount() {
		// Counts only non-null entries, so an array of 5 with 2 nulls reports 3 rows.
		int count = 0;
		for (int i=0; i < data.length; i++) {
			if (data[i] != null) count++;
		}
		return count;
	}
	
	public long GetItemId(int position) {
		return position;
	}
	
	/**
	 * Fades from fully transparent to opaque: it starts after delay ms and runs for duration ms,
	 * so (500, 1000) begins at 0.5 s and ends at 1.5 s. setFillAfter keeps the view opaque once it
	 * ends.
	 */
	public static Animation getFadeInAnimation(int delay, int duration) {
	   AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
	   fadeIn.setDuration(duration);
	   fadeIn.setStartOffset(delay);
	   fadeIn.setFillAfter(true);
	   return fadeIn;
	} 
	
}
