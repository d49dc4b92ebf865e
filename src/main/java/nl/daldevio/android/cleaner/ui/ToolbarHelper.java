/*
 * Sets and reads the toolbar title through a TextView with id toolbarTitle, blanking the built-in
 * Toolbar title so that only this view shows text. It also fades the background of a
 * toolbarGradient view to a new gradient with a TransitionDrawable. The static title methods
 * swallow any failure, such as a missing view, and getTitle then returns an empty string. Each
 * instance keeps the last target gradient in start, so repeated calls to the Drawable overload of
 * setToolbarGradient fade on from the previous target; the GradientDrawable overload keeps no
 * state and starts from the view's current background.
 */
package nl.daldevio.android.cleaner.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.status.cleanerstatus.base.StatusHelpers;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;

public class ToolbarHelper {

    private static final String TAG = ToolbarHelper.class.getSimpleName();

    public static void setTitle(View toolbar, String title) {
        if (toolbar instanceof Toolbar) {
            ((Toolbar) toolbar).setTitle("");
        }

        try {
            TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
            tv.setText(title);
        } catch(Exception e){
            //If this for some reason is not possible ...
        }
    }

    public static void setTitle(View toolbar, int titleId) {
        setTitle(toolbar, "" + toolbar.getContext().getString(titleId));
    }

    public static String getTitle(View toolbar) {
        // Reading the title also clears the built-in Toolbar title, just as setTitle does.
        if (toolbar instanceof Toolbar) {
            ((Toolbar) toolbar).setTitle("");
        }

        try {
            TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
            return tv.getText().toString();
        } catch(Exception e){
            //If this for some reason is not possible ...
        }

        return "";
    }

    private Drawable start;
    private Drawable end;

    private TransitionDrawable toolbarTransitionDrawable;

    public void setToolbarGradientFromStatus(View view, CleanerStatusEnum status){

        // The gradient comes from StatusHelpers for this status, built with the view's context.
        this.setToolbarGradient(view, StatusHelpers.get(status).getGradientDrawable(view.getContext()));

    }

    public void setToolbarGradient(View view, Drawable gradient){

        View toolbar = view.findViewById(R.id.toolbarGradient);

        // An existing background, which can be the TransitionDrawable from an earlier call,
        // becomes the starting layer.
        Drawable current = toolbar != null ? toolbar.getBackground() : null;
        if(current != null){
            this.start = current;
        }

        if(toolbar != null){

            int animTime = view.getContext().getResources().getInteger(R.integer.config_hw_anim_time);

            this.end = gradient;

            // Falls back to the no-connection gradient when there is neither a background nor an
            // earlier target.
            if(this.start == null){
                this.start = (LayerDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.circle_gradient_no_connection);
            }

            Drawable[] drawablesList = new Drawable[] {this.start, this.end};


            // startTransition fades from layer 0, the start, to layer 1, the end, over animTime
            // milliseconds.
            toolbarTransitionDrawable =  new TransitionDrawable(drawablesList);

            toolbar.setBackground(toolbarTransitionDrawable);
            toolbarTransitionDrawable.startTransition(animTime);

        } else {

            Log.d(TAG, "Could not find toolbarGradient View");

        }

        // This also runs when the view is missing, so the next call starts from this target.
        this.start = this.end;

    }

    public void setToolbarGradient(View view, GradientDrawable gradient){

        View toolbar = view.findViewById(R.id.toolbarGradient);

        if(toolbar != null){

            // Without a background the transition starts from the no-connection gradient, as in
            // the Drawable overload.
            Drawable current = toolbar.getBackground() != null ? toolbar.getBackground()
                    : ContextCompat.getDrawable(view.getContext(), R.drawable.circle_gradient_no_connection);

            // Layer 0 is shown first and is faded out toward the new gradient in layer 1.
            Drawable[] drawablesList = new Drawable[] {current, gradient};

            TransitionDrawable transition =  new TransitionDrawable(drawablesList);

            int animTime = view.getContext().getResources().getInteger(R.integer.config_hw_anim_time);

            toolbar.setBackground(transition);
            transition.startTransition(animTime);

        } else {

            Log.d(TAG, "Could not find toolbarGradient View");

        }

    }

}
