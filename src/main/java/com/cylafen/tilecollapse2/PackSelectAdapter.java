/*
 * Builds one list row per pack from a Pack array, filling in the name, description, picture, lock
 * and premium markers and a completion-progress image. The adapter keeps the array it was given:
 * getCount counts only its non-null entries, and getView reads the same array by position. Each
 * getView call inflates a new row and styles it with typefaces, theme colors and rounded shapes
 * taken from the shared Singleton. The row background is set in layers. The theme default goes on
 * first, then a locked shape and then a premium shape may replace it, so the last setting that
 * succeeds is the one shown.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class PackSelectAdapter extends ArrayAdapter<Pack> {
    Context mContext;
    int layoutResourceId;
    /**
     * The same array passed to super, kept so getCount and getView can read its entries directly.
     */
    Pack data[] = null;

    public PackSelectAdapter(Context mContext, int layoutResourceId, Pack[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }
    @Override
    public int getCount() {
        // Counts only non-null entries. For {A, null, B} it returns 2, so only positions 0 and 1
        // are requested and B at index 2 is not shown.
        int count=0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] !=null)
                count++;
        }

        return count;
    }
    public long GetItemId (int position)
    {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row;
        // The cast means the adapter must be built with an Activity context; any other Context
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // convertView is never reused, so every call inflates a fresh row. attachToRoot is false
        // because the list attaches the row itself.
        row = inflater.inflate(layoutResourceId, parent,false);
        Singleton singleton = Singleton.getInstance();

        TextView txtName = (TextView) row.findViewById(R.id.txtName);
        TextView txtExtra = (TextView) row.findViewById(R.id.txtExtra);
        ImageView imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
        ImageView imgLocked = (ImageView) row.findViewById(R.id.imgLocked);
        ImageView imgProgress = (ImageView) row.findViewById(R.id.imgProgress);

        RelativeLayout layBackground = (RelativeLayout) row.findViewById(R.id.layBackground);


        Typeface typefaceMedium = singleton.getTypeface(2);
        Typeface typefaceMikado = singleton.getTypeface(4);


        txtName.setTypeface(typefaceMikado);
        txtExtra.setTypeface(typefaceMedium);

        // Base background uses theme entry 21 for color and entry 22 as an integer radius. If
        // parsing throws or the shape is null, the layout's own background stays.
        try {
            String strBackgroundColor = singleton.getThemeColor(21);
            String strRadius = singleton.getThemeColor(22);

            GradientDrawable gb = singleton.getRadiusShape(strBackgroundColor,Integer.parseInt(strRadius));

            if (gb!=null)
                layBackground.setBackground(gb);

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        // A null entry returns a row with only the typefaces and base background applied.
        Pack item = data[position];

        if(item!= null) {

            // Assign the text view
            txtName.setText(item.name);
            String strExtra = item.description;


            // Set the ImageView
            imgPicture.setImageResource(R.drawable.nopicture);

            try {
                // An empty string keeps the placeholder. A null picture throws here, and the
                // shared catch then skips every later step for this row, including the description
                // text.
                if (!item.picture.equals("")) {
                    byte[] decodedBytes = Base64.decode(item.picture,0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    imgPicture.setImageBitmap(bitmap);
                }
                // Locked rows hide the progress image and use white text. They first get the
                // packbglocked drawable, which the theme shape from entry 20 replaces when it
                // builds.
                if (item.locked) {
                    imgProgress.setVisibility(View.GONE);

                    txtName.setTextColor(Color.parseColor("#FFFFFFFF"));
                    txtExtra.setTextColor(Color.parseColor("#FFFFFFFF"));
                    layBackground.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.packbglocked,null));

                    try {
                        String strLockedColor = singleton.getThemeColor(20);
                        String strRadius = singleton.getThemeColor(22);

                        GradientDrawable gb = singleton.getRadiusShape(strLockedColor, Integer.parseInt(strRadius));
                        if (gb!=null)
                             layBackground.setBackground(gb);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }

                } else {
                    // Hide lock
                    imgLocked.setVisibility(View.INVISIBLE);
                }

                // Runs after the locked branch, so for a pack that is both locked and premium the
                // premium shape from entry 23 wins.
                if (item.premium) {
                    try {
                        String strBackgroundColor = singleton.getThemeColor(23);
                        String strRadius = singleton.getThemeColor(22);

                        GradientDrawable gb = singleton.getRadiusShape(strBackgroundColor, Integer.parseInt(strRadius));
                        if (gb!=null)
                            layBackground.setBackground(gb);

                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }

                // Only exactly 100 gets the full bar and the green check. Any other value of 80 or
                // more, including values above 100, shows progress90. Each lower band of ten shows
                // the image one step higher: 45 gives progress50 and 5 gives progress10. Negative
                // values match no branch and keep the layout's image.
                if (item.completion == 100) {
                    imgProgress.setImageResource(R.drawable.progress100);
                    imgLocked.setImageResource(R.drawable.checkgreen);
                    imgLocked.setVisibility(View.VISIBLE);
                } else {
                    if (item.completion >= 80) {
                        imgProgress.setImageResource(R.drawable.progress90);
                    }
                    else if (item.completion >= 70 && item.completion < 80) {
                        imgProgress.setImageResource(R.drawable.progress80);
                    }
                    else if (item.completion >= 60 && item.completion < 70) {
                        imgProgress.setImageResource(R.drawable.progress70);
                    }
                    else if (item.completion >= 50 && item.completion < 60) {
                        imgProgress.setImageResource(R.drawable.progress60);
                    }
                    else if (item.completion >= 40 && item.completion < 50) {
                        imgProgress.setImageResource(R.drawable.progress50);
                    }
                    else if (item.completion >= 30 && item.completion < 40) {
                        imgProgress.setImageResource(R.drawable.progress40);
                    }
                    else if (item.completion >= 20 && item.completion < 30) {
                        imgProgress.setImageResource(R.drawable.progress30);
                    }
                    else if (item.completion >= 10 && item.completion < 20) {
                        imgProgress.setImageResource(R.drawable.progress20);
                    }
                    else if (item.completion > 0 && item.completion < 10) {
                        imgProgress.setImageResource(R.drawable.progress10);
                    }
                    else if (item.completion == 0) {
                        imgProgress.setImageResource(R.drawable.progress0);
                        // The "new" marker appears only for unlocked packs that have no progress.
                        if (!item.locked) {
                            imgLocked.setImageResource(R.drawable.newright);
                            imgLocked.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Comes after the completion markers, so the vip marker replaces a check or new
                // marker, and it is shown even on locked rows.
                if (item.premium) {
                    imgLocked.setImageResource(R.drawable.vipright);
                    imgLocked.setVisibility(View.VISIBLE);
                }

                // Set last inside the try, so any earlier exception leaves the description unset.
                txtExtra.setText(strExtra);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }

        return row;
    }
}
