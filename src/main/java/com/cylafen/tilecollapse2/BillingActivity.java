/*
 * Shows a full-screen upgrade offer and starts a one-time purchase through the Play Billing
 * client, taking its strings and product details from Singleton. onCreate fills in the title, two
 * to four comma-separated bullets and the price text, then starts pollingCode on the handler.
 * startPurchase sets checkResult and launches the billing flow. pollingCode runs every second;
 * once checkResult is set and mSalesManager.mBillingResult is non-null, an OK result enables
 * premium, adds 500 diamonds and switches the screen to its purchased state. Cancel, the close
 * image and back each set mBillingAdClosed before finishing.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.google.common.collect.ImmutableList;

public class BillingActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private TextView mTxtBullet1;
    private TextView mTxtBullet2;
    private TextView mTxtBullet3;
    private TextView mTxtBullet4;
    private TextView mTxtMessage;
    private TextView mTxtTitle;
    private Button btnUpgrade;
    private ImageView btnClose;
    private Button btnCancel;
    private LinearLayout layBullets;
    /**
     * Posts pollingCode. The no-argument constructor binds it to the looper of the thread that
     * creates the activity, which is the main thread, so the poll may update views.
     */
    protected Handler handler = new Handler() {
    };
    /**
     * Set by startPurchase and cleared by pollingCode once it has handled a result. While it is
     * false the poll only reschedules itself.
     */
    private boolean checkResult = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        setContentView(R.layout.activity_billing);

        Singleton singleton = Singleton.getInstance();

        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());

        // Any exception during setup, such as too few bullets or missing product details, is
        // logged and the activity finishes instead of showing a half-filled offer.
        try{

            Typeface customFont = Singleton.getInstance().getTypeface(2);

            btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
            btnUpgrade.setTypeface(customFont);
            btnUpgrade.setOnClickListener(this);
            btnCancel = (Button) findViewById(R.id.btnCancel);
            btnCancel.setTypeface(customFont);
            btnCancel.setOnClickListener(this);

            mTxtTitle = (TextView) findViewById(R.id.txtTitle);
            mTxtMessage = (TextView) findViewById(R.id.txtMessage);

            mTxtTitle.setTypeface(singleton.getTypeface(4));
            mTxtMessage.setTypeface(singleton.getTypeface(2));

            mTxtBullet1 = (TextView) findViewById(R.id.txtBullet1);
            mTxtBullet2 = (TextView) findViewById(R.id.txtBullet2);
            mTxtBullet3 = (TextView) findViewById(R.id.txtBullet3);
            mTxtBullet4 = (TextView) findViewById(R.id.txtBullet4);
            mTxtBullet1.setTypeface(singleton.getTypeface(2));
            mTxtBullet2.setTypeface(singleton.getTypeface(2));
            mTxtBullet3.setTypeface(singleton.getTypeface(2));
            mTxtBullet4.setTypeface(singleton.getTypeface(2));

            mTxtMessage.setText(singleton.getLocalManager().mStrLoading);
            mTxtTitle.setText(singleton.mBillingTitle);

            btnClose = (ImageView) findViewById(R.id.imgClose);
            btnClose.setOnClickListener(this);

            // "A,B,C" splits into three entries, so the bullet 4 row is hidden and bullet 3 is
            // shown. With fewer than two entries, reading bullets[1] throws and the catch below
            // closes the activity.
            String[] bullets = singleton.mBillingBullets.split(",");
            mTxtBullet1.setText(bullets[0]);
            mTxtBullet2.setText(bullets[1]);
            // Missing bullets hide their whole row layout rather than leaving an empty line.
            if(bullets.length < 4) {
                LinearLayout layBullet4 = (LinearLayout) findViewById(R.id.layBullet4);
                layBullet4.setVisibility(View.GONE);
            } else {
                mTxtBullet4.setText(bullets[3]);
            }
            if(bullets.length < 3) {
                LinearLayout layBullet3 = (LinearLayout) findViewById(R.id.layBullet3);
                layBullet3.setVisibility(View.GONE);
            } else {
                mTxtBullet3.setText(bullets[2]);
            }

            layBullets = (LinearLayout) findViewById(R.id.layBullets);

            // If mProductDetails or its one-time offer is null, this line throws and the activity
            // finishes through the catch.
            String price = singleton.mSalesManager.mProductDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            // Every "%s" becomes the localized price. This also replaces the loading text set a
            // few lines above.
            mTxtMessage.setText(singleton.mBillingDescription.replace("%s", ""+price));
            btnUpgrade.setText(singleton.mBillingButton.replace("%s", ""+price));

            // The bullets start 300 ms apart and each fades in over 500 ms.
            mTxtBullet1.startAnimation(getFadeInAnimation(300, 500));
            mTxtBullet2.startAnimation(getFadeInAnimation(600, 500));
            mTxtBullet3.startAnimation(getFadeInAnimation(900, 500));
            mTxtBullet4.startAnimation(getFadeInAnimation(1200, 500));

            // Starts polling at once; the runnable reschedules itself from then on.
            handler.post(pollingCode);

            Singleton.getInstance().logToServer("BILLING BillingActivity onCreate");

        }catch (Exception e){
            Singleton.getInstance().logToServer("Crash in BillingActivity " + e.toString());
            finish();
        }
    }
    /**
     * Fades from transparent to opaque after offset ms, over duration ms. Fill-after keeps the
     * view opaque once the animation ends.
     */
    public static Animation getFadeInAnimation(int offset, int duration) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(offset);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }

    /**
     * Cancel and close both set mBillingAdClosed and finish, but only cancel logs. Upgrade logs
     * and starts the purchase while keeping the screen open.
     */
    @Override
    public void onClick(View view) {
        Singleton singleton = Singleton.getInstance();

        if(view.getId() == R.id.btnCancel) {
            singleton.mBillingAdClosed = true;
            Singleton.getInstance().logToServer("BILLING BillingActivity btnCancel");
            finish();
        }
        else if(view.getId() ==  R.id.imgClose) {
            singleton.mBillingAdClosed = true;
            finish();
        }
        else if(view.getId() ==  R.id.btnUpgrade) {

            Singleton.getInstance().logToServer("BILLING BillingActivity btnUpgrade");
            startPurchase();
        }
    }
    /**
     * Marks the offer as closed, the same way the cancel and close controls do.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Singleton singleton = Singleton.getInstance();
        singleton.mBillingAdClosed = true;
        finish();
    }
    // Checks every second whether a started purchase has produced a billing result
    private Runnable pollingCode = new Runnable() {

        @Override public void run() {

            if(checkResult) {
                Singleton singleton = Singleton.getInstance();

                // Any non-null result ends the wait. Only response code OK grants the purchase;
                // any other code just stops checking and leaves the offer on screen.
                if(singleton.mSalesManager.mBillingResult != null) {

                    singleton.logToServer("pollingCode billingResult.getResponseCode() == " + singleton.mSalesManager.mBillingResult.getResponseCode());

                    if(singleton.mSalesManager.mBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        singleton.enablePremium();
                        singleton.getUser().deltaDiamonds(500);
                        mTxtMessage.setText(singleton.mBillingPurchased);
                        // The cancel button is relabeled as continue. Because it keeps its id,
                        // tapping it takes the cancel branch of onClick and sets mBillingAdClosed.
                        btnCancel.setText(singleton.getLocalManager().mStrContinue);
                        btnUpgrade.setVisibility(View.GONE);
                        layBullets.setVisibility(View.GONE);
                    }
                    checkResult = false;
                }
            }
            // Rescheduled every time, so polling goes on after a result has been handled.
            handler.postDelayed(pollingCode, 1000);
        }
    };
    public void startPurchase() {
        try {

            // Set before the launch so the poll watches for the result. If the launch throws, the
            // flag stays set.
            checkResult = true;

            Singleton singleton = Singleton.getInstance();

            // Builds a list with a single product, the one whose price is shown on this screen.
            ImmutableList productList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(singleton.mSalesManager.mProductDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productList)
                            .build();

            singleton.mSalesManager.mBillingClient.launchBillingFlow(this, billingFlowParams);
        } catch (Exception e) {
            Singleton.getInstance().logToServer("CRASH BILLING " + e.toString());
        }
    }
}
