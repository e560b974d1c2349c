/*
 * Fills each grid cell of a level list from an ObjectItem array: name, difficulty text, a Base64
 * picture, a star rating, a lock and a best-solution marker. getView inflates a new cell on every
 * call and reads data[position], while getCount counts only non-null entries. Items must therefore
 * come before any null slots for all of them to be shown. Fade-in animations run on the stars and,
 * for newly solved levels, on the picture.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LevelGridAdapter extends ArrayAdapter<ObjectItem> {

    Context mContext;
    int layoutResourceId;
    ObjectItem[] data;
    /**
     * When this is 4, names are hidden and the other cell contents still show.
     */
    int mGridColumns;

    public LevelGridAdapter(Context mContext, int layoutResourceId, ObjectItem[] data,int gridColumns) {

        super(mContext, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        this.mGridColumns = gridColumns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; each call inflates a fresh cell.
        View row = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
        Singleton singleton = Singleton.getInstance();
        LinearLayout lay =(LinearLayout) row.findViewById(R.id.widget44);

        TextView txtName =(TextView) row.findViewById(R.id.txtName);
        TextView txtExtra =(TextView) row.findViewById(R.id.txtExtra);
        ImageView imgPicture =(ImageView) row.findViewById(R.id.imgPicture);
        ImageView imgStars =(ImageView) row.findViewById(R.id.imgStars);
        ImageView imgLocked =(ImageView) row.findViewById(R.id.imgLocked);
        ImageView imgBestsolution =(ImageView) row.findViewById(R.id.imgBestsolution);

        imgLocked.setVisibility(View.GONE);

        Typeface tf1;


        tf1 = singleton.getTypeface(4);
        txtExtra.setTypeface(tf1);

        ObjectItem levelItem = data[position];
        if (levelItem != null) {

            String levelName = levelItem.name;

            if (txtName != null) {
                txtName.setText(levelName);
                txtName.setTypeface(tf1);

                // Longer names shrink: 12 or 13 characters give 11dip, and 14 or more give 9dip
                // because the second check overrides the first. For example, a 15-character name
                // ends at 9dip.
                if (levelName.length() >= 12)
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                if (levelName.length() >= 14)
                    txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

            }

            if (mGridColumns == 4)
            txtName.setVisibility(View.GONE);

            String extra = levelItem.difficulty;

            imgPicture.setImageResource(R.drawable.nopicture);
            try
            {
                // A null picture throws here, and the outer catch skips the rest of the cell
                // setup, leaving the placeholder and the layout's default visibilities.
                if (!levelItem.picture.equals(""))
                {
                    // The picture is Base64 image data, scaled to 100x100 without filtering. A
                    // failed decode keeps the placeholder; the lock, stars and texts below are
                    // still set.
                    try
                    {
                        byte[] imageAsBytes = Base64.decode(levelItem.picture, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0,imageAsBytes.length);
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                        imgPicture.setImageBitmap(newBitmap);
                    }
                    catch(Exception | OutOfMemoryError ex)
                    {
                    }
                }
                // Starts after a 250 ms delay and fades over 1000 ms.
                if (levelItem.newSolved) imgPicture.startAnimation(getFadeInAnimation(250,1000));



                // Status 0 hides the stars and 1 to 3 pick the matching icon; any other value
                // keeps the layout's default image.
                if (levelItem.status == 0)imgStars.setVisibility(View.GONE);
                else if (levelItem.status == 1)imgStars.setImageResource(R.drawable.iconstars1);
                else if (levelItem.status == 2)imgStars.setImageResource(R.drawable.iconstars2);
                else if (levelItem.status == 3)imgStars.setImageResource(R.drawable.iconstars3);

                // A lock hides the stars and the difficulty text for this cell.
                if (levelItem.locked)
                {
                    imgLocked.setVisibility(View.VISIBLE);
                    txtExtra.setVisibility(View.GONE);
                    imgStars.setVisibility(View.GONE);
                }

                if (levelItem.foundbestsolution)
                    imgBestsolution.setVisibility(View.VISIBLE);
                else
                    imgBestsolution.setVisibility(View.GONE);

                // "unknown" hides the difficulty text, though the text is still set below.
                if (levelItem.difficulty.equals("unknown"))txtExtra.setVisibility(View.GONE);

                txtExtra.setText(extra);
                // Starts after a 1100 ms delay and fades over 500 ms.
                imgStars.startAnimation(getFadeInAnimation(1100, 500));
            }
            catch(Exception ex)
            {
            }
            catch(OutOfMemoryError e)
            {
            }
        }
        return row;
    }

    public long GetItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Counts only non-null entries; for example, [a, b, null] gives 2, so position 2 is never
        // requested.
        int count = 0;
        for (int i=0;i<data.length;i++)
        {
            if (data[i] != null)
                count++;
        }
        return count;
    }


    /**
     * Fades from fully transparent to opaque, starting after offset ms and lasting duration ms.
     */
    public static Animation getFadeInAnimation(int offset,int duration) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setFillAfter(true);        // keep the final alpha after the animation ends
        return anim;
    }



}
