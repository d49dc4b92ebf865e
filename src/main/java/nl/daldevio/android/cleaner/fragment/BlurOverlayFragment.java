/*
 * Shows an overlay whose backdrop is built from a capture of another view, the underlayer, over a
 * dark translucent root. onAttach keeps the Context and creates a default EnterExitAnimation.
 * onCreate reads the default Display, and onCreateView inflates the FrameLayout root and marks the
 * fragment initialised. onStart then adds a full-size ImageView behind the root's children if none
 * was set, applies the translucent background and runs blurBackground. setUnderlayer must be
 * called before onStart for a capture to happen.
 */
package nl.daldevio.android.cleaner.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimation;
import nl.daldevio.android.cleaner.util.Utils;

public class BlurOverlayFragment extends OverlayFragment {
    private static final String TAG = "BlurOverlayFragment";

    private Display display;
    private Context mContext;
    /**
     * Set only by onCreateView; until then setBackgroundImageView creates no ImageView, even when
     * a root view was set by hand.
     */
    private boolean isInitialised = false;

    private Bitmap backgroundImage = null;
    private ImageView backgroundImageView;
    private View underlayer = null;
    private EnterExitAnimation enterExitAnimation = null;

    private FrameLayout rootView;
    private boolean crossFadeBackground;

    public BlurOverlayFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Keeps an animation that was given through setEnterExitAnimation before attach, instead
        // of replacing it.
        if (this.enterExitAnimation == null) {
            this.enterExitAnimation = new EnterExitAnimation(mContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_blur_empty, container, false);
        setRootView(view);
        isInitialised = true;
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        display = getActivity().getWindowManager().getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The ImageView is added first so that blurBackground finds it; blurBackground also needs
        // the display from onCreate and an underlayer set by a caller.
        setBackgroundImageView();
        setBackgroundImage(backgroundImage);
        blurBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(FrameLayout view) {
        rootView = view;
    }

    public boolean hasUnderlayer() {
        return this.getUnderlayer() != null;
    }

    public View getUnderlayer() {
        return underlayer;
    }

    public void setUnderlayer(View view) {
        underlayer = view;
    }

    /**
     * Returns false only when there is no root view; it returns true even when no ImageView was
     * created because onCreateView has not run yet.
     */
    private boolean setBackgroundImageView() {
        if (rootView != null) {
            if (backgroundImageView == null && isInitialised) {
                Log.e(TAG, "Could not find backgroundImageView, creating one");
                backgroundImageView = new ImageView(mContext);
                backgroundImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Index 0 puts the image behind every other child of the FrameLayout, so it acts
                // as the backdrop.
                rootView.addView(backgroundImageView, 0);
            }

            return true;
        }

        Log.e(TAG, "No fragment rootView set");
        return false;
    }

    public boolean hasBackgroundImageView() {
        return backgroundImageView != null;
    }

    public void setBackgroundImageView(ImageView backgroundImageView) {
        this.backgroundImageView = backgroundImageView;
    }

    public void setEnterExitAnimation(EnterExitAnimation enterExitAnimation) {
        this.enterExitAnimation = enterExitAnimation;
    }

    public boolean isCrossFadeBackground() {
        return crossFadeBackground;
    }

    public void setCrossFadeBackground(boolean crossFadeBackground) {
        this.crossFadeBackground = crossFadeBackground;
    }

    /**
     * Each target is checked for null, so calling this before onCreateView, or with no animation,
     * skips that part instead of failing.
     */
    public void animateIn() {
        if (this.rootView != null && this.enterExitAnimation != null) {
            rootView.startAnimation(this.enterExitAnimation.getEnterAnimation());
        }

        if (this.backgroundImageView != null && this.enterExitAnimation != null) {
            this.backgroundImageView.startAnimation(enterExitAnimation.getReverseEnterAnimation());
        }
    }

    /**
     * Requires the root view, the background ImageView and the animation all to be non-null.
     */
    public void animateOut() {
        rootView.startAnimation(this.enterExitAnimation.getExitAnimation());
        backgroundImageView.startAnimation(this.enterExitAnimation.getReverseExitAnimation());
    }

    public void invalidate() {
        backgroundImage = null;
        blurBackground();
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Bitmap bitmap) {
        setTranslucentBackground();
    }

    public void setBackgroundImage() {
        setBackgroundImage(this.backgroundImage);
    }

    public void setTranslucentBackground() {
        if(rootView != null) {
            // ContextCompat.getDrawable on a color resource gives a ColorDrawable, so the root
            // gets a flat dark translucent fill; nothing happens when there is no root view.
            rootView.setBackground(ContextCompat.getDrawable(mContext,R.color.fragmentBackgroundDarkTranslucent));
        }
    }

    public void blurBackground() {

        // Each guard logs and returns early, so a missing underlayer or root view leaves the
        // current background unchanged.
        if (this.underlayer == null) {
            Log.e(TAG, "Underlayer View for blur not set");
            return;
        }

        if (this.rootView == null) {
            Log.e(TAG, "No rootView defined, background blur will not work");
            return;
        }

        if (this.hasBackgroundImageView() == false) {
            if (!setBackgroundImageView()) {
                rootView.setBackground(ContextCompat.getDrawable(mContext,R.color.fragmentBackgroundDarkTranslucent));
                Log.e(TAG, "Could not automatically find backgroundImageView");
                return;
            }
        }

        // The capture runs only when no bitmap is held; invalidate clears the bitmap to force a
        // new capture.
        if (backgroundImage == null) {

            // Get display size
            Point screenSize = new Point();
            // The display comes from onCreate, so this must not run before onCreate; the screen
            // size also bounds the root view's clip rectangle.
            display.getSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;

            // Create bitmap screen capture of underlayer
            rootView.setClipBounds(new Rect(0, 0, screenWidth, screenHeight));
            // Enabling the cache lets getDrawingCache build a bitmap, and destroying it first
            // drops any earlier capture, so the bitmap shows the underlayer as it is now.
            underlayer.setDrawingCacheEnabled(true);
            underlayer.destroyDrawingCache();
            underlayer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            Bitmap bm = underlayer.getDrawingCache();

            // Init fast blur
            int unscaledBlurRadius = (int) Utils.toPix((int) mContext.getResources().getDimension(R.dimen.blur_radius), mContext);
            // With base and pbase of 1, getFraction returns the fraction itself as a float, so a
            // value of 25% gives 0.25.
            float scaledownfactor = mContext.getResources().getFraction(R.fraction.blur_scaledown_factor, 1, 1);
            // The radius shrinks by the same factor as the image: for example, 20 px times 0.25
            // gives round(5.0) = 5.
            int scaledBlurRadius = Math.round(unscaledBlurRadius * scaledownfactor);

            // Execute fast blur
            bm = Utils.fastblur(bm, scaledownfactor, scaledBlurRadius);
            setBackgroundImage(bm);
        }
    }
}
