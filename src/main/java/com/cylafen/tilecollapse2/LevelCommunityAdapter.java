/*
 * Shows community levels as grid cells, inflating a fresh row for each position. Each row hides
 * the name, extra text, stars and lock icon, and shows the item's Base64 picture scaled to
 * 100×100, or a default drawable. getCount counts only the non-null array entries while getView
 * indexes the array directly by position, so the two agree only when the nulls sit at the end.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LevelCommunityAdapter extends ArrayAdapter<ObjectItem> {

    Context mContext;
    int layoutResourceId;
    ObjectItem[] data;
    int mGridColumns;

    public LevelCommunityAdapter(Context mContext, int layoutResourceId,
                                 ObjectItem[] data, int gridColumns) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        mGridColumns = gridColumns;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // mContext must be an Activity, or this cast throws ClassCastException.
        LayoutInflater liInflater = ((Activity) mContext)
                .getLayoutInflater();
        View vRow = liInflater.inflate(layoutResourceId, parent,
                false);

        final ObjectItem objectItem;

        Singleton singleton = Singleton.getInstance();

        LinearLayout widget44 = (LinearLayout) vRow
                .findViewById(R.id.widget44);

        final TextView txtName = (TextView) vRow.findViewById(R.id.txtName);
        final TextView txtExtra = (TextView) vRow.findViewById(R.id.txtExtra);

        final ImageView imgPicture = (ImageView) vRow.findViewById(R.id.imgPicture);
        final ImageView imgStars = (ImageView) vRow.findViewById(R.id.imgStars);
        final ImageView imgLocked = (ImageView) vRow.findViewById(R.id.imgLocked);

        imgLocked.setVisibility(View.GONE);

        txtExtra.setTypeface(singleton.getTypeface(4));

        objectItem = data[position];

        if (objectItem != null) {

            txtName.setVisibility(View.GONE);

            // The default picture is set first, so it remains when the picture string is empty or
            // decoding fails.
            imgPicture.setImageResource(R.drawable.nopicture);

            // Hidden before the picture is decoded, so they stay hidden when that fails.
            txtExtra.setVisibility(View.GONE);
            imgStars.setVisibility(View.GONE);

            try {
                if (!objectItem.picture.equals("")) {

                    byte[] decodedString = Base64.decode(objectItem.picture, Base64.DEFAULT);
                    // decodeByteArray returns null for data it can't decode. Scaling null then
                    // throws, which the catch below absorbs.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    // Scaling is fixed at 100×100 pixels without filtering, whatever the source
                    // size.
                    decodedByte = Bitmap.createScaledBitmap(decodedByte, 100, 100, false);

                    imgPicture.setImageBitmap(decodedByte);

                }

            }

            catch (Exception ex) {

            }

            catch (OutOfMemoryError ex) {

            }

        }

        return vRow;
    }

    @Override
    public int getCount() {

        int counter = 0;

        // Null slots are skipped, so for example an array of 10 entries holding 7 items reports 7.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                counter++;
            }
        }

        return counter;
    }

    public long GetItemId(int position) {
        return position;
    }

    /**
     * Like IntroActivity's fade-in, but with a start offset so several cells can fade in at
     * different moments.
     */
    public static Animation getFadeInAnimation(int offset, int duration) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(offset);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }
}
