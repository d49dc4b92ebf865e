/*
 * Builds a BlurOverlayActivity, gives it a laid-out 200 by 300 view as underlayer and then a
 * FrameLayout as root, and checks that a second blur cross-fades from where the first one ended.
 */
package nl.daldevio.android.cleaner.activity;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

/** The blurring overlay, set up as its comments ask: the underlayer first, then the root view. */
@RunWith(RobolectricTestRunner.class)
public class BlurOverlayActivityTest {

    @Test
    public void theOverlayBlursItsUnderlayerAndFadesFromTheLastBlur() {
        BlurOverlayActivity overlay = Robolectric.setupActivity(BlurOverlayActivity.class);
        View underlayer = new View(overlay);
        underlayer.layout(0, 0, 200, 300);
        overlay.setUnderlayer(underlayer);
        overlay.setCrossFadeBackground(true);
        FrameLayout root = new FrameLayout(overlay);
        overlay.setRootView(root);

        // Setting the root view puts an ImageView holding a TransitionDrawable in as its first
        // child.
        ImageView image = (ImageView) root.getChildAt(0);
        TransitionDrawable first = (TransitionDrawable) image.getDrawable();
        overlay.blurBackground();
        // Layer 1 of the first transition is the picture it fades to; it must come back as layer 0
        // of the next one.
        assertSame(first.getDrawable(1), ((TransitionDrawable) image.getDrawable()).getDrawable(0));
    }
}
