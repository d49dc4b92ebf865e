/*
 * Inflates three set-up layouts without a parent and checks the HWEditText fields inside them. It
 * checks the input type each inner text view ends up with and the label on the password field's
 * show toggle.
 */
package nl.daldevio.android.cleaner.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.daldevio.android.cleaner.R;

import static org.junit.Assert.assertEquals;

/** The app's own widgets as the screens' layouts use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A plain Activity is enough to serve as the inflation context; the inflated layouts are never
     * attached to it.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private HWEditText field(int layout, int id) {
        // With a null parent the layout is inflated on its own; findViewById's generic return type
        // lets the view be returned as an HWEditText, and any other view type fails with a
        // ClassCastException.
        return LayoutInflater.from(activity).inflate(layout, null).findViewById(id);
    }

    @Test
    public void setUpFieldsTakeTextAndThePasswordToggleShowsItsLabel() {
        HWEditText password = field(R.layout.fragment_setup_user_password, R.id.setupPasswordText);
        // TYPE_TEXT_VARIATION_PASSWORD on top of TYPE_CLASS_TEXT means the text is masked, which
        // is the state that goes with the toggle reading "Show".
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getTextInputView().getInputType());
        assertEquals("Show", ((TextView) password.findViewById(R.id.showPasswordToggle)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                field(R.layout.fragment_setup_user_email, R.id.editTextSetupFlowEmail).getTextInputView().getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                field(R.layout.fragment_setup_user_person_name, R.id.nameEditText).getTextInputView().getInputType());
    }
}
