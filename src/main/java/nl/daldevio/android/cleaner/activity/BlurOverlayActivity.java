package nl.daldevio.android.cleaner.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.fragment.animation.EnterExitAnimation;
import nl.daldevio.android.cleaner.util.Utils;

/**
 * (Semi) transparante view om achtergrond te blurren.
 * Gebruiktdaarvoor een RootView en een definieert daarin de Imageview en achtergrond
 * Optie de achtergrond te laten verdwijnen met crossfade fade-out
 * En ondersteunt animateIN en Animate OUT
 * <p>
 * Om er voor te zorgen dat dit werkt moet je 1) de onderliggende view zetten waar de blur van toegepast val
 * 2) De root-view instellen
 * 3) Opties voor cross fade
 */
public class BlurOverlayActivity extends OverlayActivity {
    private static final String TAG = "BlurOverlayActivity";
    //Default settings

    //Crossfade on  background (disable if low on resources
    private boolean crossFadeBackground;
    //Crossfade transition drawable, low on resources
    private TransitionDrawable backgroundImage = null;
    //View waar achter geblurd wordt
    private View underlayer = null;
    //Een rootview waarmee we animeren en een achtergrondImageview
    private ViewGroup rootView;
    private ImageView backgroundImageView;
    //Definitie voor animatie in en animatie out
    private EnterExitAnimation enterExitAnimation = null;
    //Een context
    private Context mContext;
    //Het scherm waarvan de afmetingen gebruikt worden
    private Display display;

    /**
     * Bewaart de context en het scherm van deze activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getBaseContext();
        display = getWindowManager().getDefaultDisplay();
    }

    /**
     * Getter om root-view op te halen
     *
     * @return root-view
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * @param rootView, Definieeer waarop geanimeerd wordt
     */
    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
        // Setting the root view starts the blur at once, so call setUnderlayer first; otherwise
        // the blur only logs and returns.
        blurBackground();
    }

    /**
     * De onderlayer kan nu buiten deze KLasse worden ingesteld
     *
     * @param view view op welke effect uitgevoerd wordt.
     */
    public void setUnderlayer(View view) {
        this.underlayer = view;
    }

    /**
     * Zet de achtergrond ImageView
     */
    public boolean setBackgroundImageView() {
        // Returns false only when no root view is set. An existing backgroundImageView is kept and
        // not replaced.
        if (rootView != null) {
            if (backgroundImageView == null) {
                Log.e(TAG, "Could not find backgroundImageView, creating one");
                backgroundImageView = new ImageView(mContext);
                backgroundImageView.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Index 0 places the image behind the root view's other children, so the blur
                // shows as their background.
                rootView.addView(backgroundImageView, 0);
            }
            return true;
        } else {
            Log.e(TAG, "No fragment rootView set");
            return false;
        }
    }

    /**
     * Animeer de view in en uit.
     * In met een soort crossfade erbij
     *
     * @param enterExitAnimation geef de animatie mee waarmee we animeren
     */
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
     * Animeer de popup in
     */
    public void animateIn() {
        if (rootView != null) {
            // Both animations come from enterExitAnimation, so it must be set before animating in.
            // The views may still be null here.
            rootView.startAnimation(enterExitAnimation.getEnterAnimation());
        }
        if (backgroundImageView != null) {
            backgroundImageView.startAnimation(enterExitAnimation.getReverseEnterAnimation());
        }
    }

    /**
     * Animateer de popup uit
     */
    public void animateOut() {
        // Unlike animateIn, nothing is checked here. rootView, backgroundImageView and
        // enterExitAnimation must all be set before animating out.
        rootView.startAnimation(enterExitAnimation.getExitAnimation());
        backgroundImageView.startAnimation(enterExitAnimation.getReverseExitAnimation());
    }

    /**
     * Disable deze view voor TouchEvents
     * Maw vangt de touchevents af
     *
     * @param rootView View waar dit effect op nodig is
     */
    public void disableTouchEvents(View rootView) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so nothing underneath the overlay receives
                // it.
                return true;
            }
        });
    }

    /**
     * Zet de achtergrond van deze Fragment View
     */
    public void blurBackground() {
        // Both views are required. Because setRootView calls this method, setUnderlayer has to run
        // before setRootView.
        if (underlayer == null) {
            Log.e(TAG, "Underlayer View for blur not set");
            return;
        }
        if (rootView == null) {
            Log.e(TAG, "No rootView defined, background blur will not work");
            return;
        }
        if (backgroundImageView == null) {
            //Maak een nieuwe
            if (!setBackgroundImageView()) {
                //Nogsteeds geen backgroundwerkt, gebruik de oude stijl
                rootView.setBackground(ContextCompat.getDrawable(mContext, R.color.linkLightBlackTranslucent));
                Log.e(TAG, "Could not automatically find backgroundImageView");
                return;
            }
        }

        //Correct weergave van blur, neem de clipview dan hele scherm
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        rootView.setClipBounds(new Rect(0, 0, width, height));

        underlayer.setDrawingCacheEnabled(true);
        // Dropping the old cache makes getDrawingCache below render the underlayer as it looks
        // now, not an earlier snapshot.
        underlayer.destroyDrawingCache();
        underlayer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //Haal de originele achtergrond op; bij de eerste blur is er nog geen, dan transparant
        Drawable originalBitmapDrawable = backgroundImage != null ? backgroundImage.findDrawableByLayerId(1) : new ColorDrawable(Color.TRANSPARENT);

        Bitmap bitmap = underlayer.getDrawingCache();


        //Bepaal de blursterkte
        int radius100 = (int) Utils.toPix((int) mContext.getResources().getDimension(R.dimen.blur_radius), mContext);
        // With base and pbase both 1, a fraction resource of 25% yields 0.25.
        float factor = mContext.getResources().getFraction(R.fraction.blur_scaledown_factor, 1, 1);
        // The radius is scaled by the same factor that is passed to fastblur. For example,
        // radius100 of 20 px with factor 0.25 gives radius 5.
        int radius = Math.round(radius100 * factor);
        bitmap = Utils.fastblur(bitmap, factor, radius);


        if (crossFadeBackground) {
            Drawable[] backgroundDrawables = new Drawable[2];
            // Layer 0 holds the previous image and layer 1 the new blur. startTransition fades
            // from layer 0 to layer 1.
            backgroundDrawables[0] = originalBitmapDrawable;
            backgroundDrawables[1] = new BitmapDrawable(mContext.getResources(), bitmap);

            backgroundImage = new TransitionDrawable(backgroundDrawables);
            // Id 1 marks the new blur, so the next blur fades from it.
            backgroundImage.setId(1, 1);

            // The configured animation time sets the fade length in milliseconds.
            int fadeTime = mContext.getResources().getInteger(R.integer.config_hw_anim_time);
            backgroundImageView.setImageDrawable(backgroundImage);
            backgroundImage.startTransition(fadeTime);

        } else {
            BitmapDrawable newBitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            backgroundImageView.setImageDrawable(newBitmapDrawable);
        }
    }

}
