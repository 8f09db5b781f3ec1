package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The cross-promotion banner that FGBannerShower shows in its parent layout: the item's downloaded
 * image, its name, its descriptions in turn and its button. A click reports the item through
 * FGBannerShower.onClick.
 */
public class FGBannerView extends FrameLayout {

    private static FGBannerView sInstance;

    /**
     * One view per activity: a new main activity gets a new view.
     */
    public static FGBannerView getInstance(Activity activity) {
        if (null == sInstance || sInstance.getContext() != activity) {
            sInstance = new FGBannerView(activity);
        }
        return sInstance;
    }

    private final LinearLayout mContent;
    private final ImageView mImage;
    private final TextView mName;
    private final TextView mDescription;
    private final Button mButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FGAppBannerItem mItem;
    private int mDescriptionIndex;
    private final Runnable mNextDescription = new Runnable() {
        @Override
        public void run() {
            showDescription(mDescriptionIndex + 1);
        }
    };

    public FGBannerView(Context context) {
        super(context);
        int pad = dp(4);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        mContent.setGravity(Gravity.CENTER_VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        mContent.setPadding(pad, pad, pad, pad);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mContent.addView(mImage, new LinearLayout.LayoutParams(dp(42), dp(42)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        mName = new TextView(context);
        mName.setTextColor(0xFF212121);
        mName.setTypeface(Typeface.DEFAULT_BOLD);
        mName.setSingleLine(true);
        texts.addView(mName);
        mDescription = new TextView(context);
        mDescription.setTextColor(0xFF616161);
        mDescription.setSingleLine(true);
        texts.addView(mDescription);
        mContent.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mButton = new Button(context);
        // The button clicks the banner, so it goes dead with the banner's click listener.
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        mContent.addView(mButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setPosition(false, 0);
        setItem(null);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A null or empty item (one without a downloaded image) shows nothing and takes no click.
     */
    public void setItem(final FGAppBannerItem item) {
        mHandler.removeCallbacks(mNextDescription);
        if (null == item || item.isEmpty()) {
            mItem = null;
            setOnClickListener(null);
            mContent.setVisibility(View.GONE);
            return;
        }

        mItem = item;
        mImage.setImageBitmap(BitmapFactory.decodeFile(item.localImagePath));
        mName.setText(item.name);
        mButton.setText(item.button);
        mButton.setVisibility(TextUtils.isEmpty(item.button) ? View.GONE : View.VISIBLE);
        showDescription(0);
        mContent.setVisibility(View.VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FGBannerShower.onClick(item);
            }
        });
    }

    /**
     * Shows description index (wrapping) and, with more than one and a positive interval, the next
     * one after descriptionIntervalMs.
     */
    private void showDescription(int index) {
        mHandler.removeCallbacks(mNextDescription);
        String[] descriptions = mItem.descriptions;
        if (null == descriptions || 0 == descriptions.length) {
            mDescription.setVisibility(View.GONE);
            return;
        }
        mDescriptionIndex = index % descriptions.length;
        mDescription.setText(descriptions[mDescriptionIndex]);
        mDescription.setVisibility(View.VISIBLE);
        if (descriptions.length > 1 && mItem.descriptionIntervalMs > 0) {
            mHandler.postDelayed(mNextDescription, mItem.descriptionIntervalMs);
        }
    }

    /**
     * Switches to the item in json. Content that gives no showable item leaves the current one.
     */
    public void switchContent(String json) {
        FGAppBannerItem item = FGAppBannerItem.buildItem(json);
        if (null != item && !item.isEmpty()) {
            setItem(item);
        }
    }

    /**
     * Full width at the top or the bottom of the parent layout, margin pixels from that edge.
     */
    public void setPosition(boolean top, int margin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (top) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = margin;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = margin;
        }
        setLayoutParams(params);
    }

    // The descriptions turn only while the banner is attached.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != mItem) {
            showDescription(mDescriptionIndex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextDescription);
        super.onDetachedFromWindow();
    }
}
