/*
 * Shows the first page of user setup: the large app icon, a welcome title that embeds the full app
 * name, and a single button that advances with next(). Once the view exists, the back button is
 * hidden, so this page offers no visible way back.
 */
package nl.daldevio.android.cleaner.setupflow.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;

public class UserSetupFlowFragmentStart extends BaseUserSetupFlowFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_image_page, container, false);

        title = (TextView) view.findViewById(R.id.setupTitle);

        image = (ImageView) view.findViewById(R.id.setupImage);

        button = (Button) view.findViewById(R.id.setupButton);
        button.setText(R.string.setup_user_get_started_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "button next clicked");
                next();
            }
        });

        // The body string takes the full app name as its format argument. This keeps the product
        // name out of the translated text.
        title.setText(inflater.getContext().getString(R.string.setup_user_get_started_body, inflater.getContext().getString(R.string.app_name_full)));
        image.setImageResource(R.drawable.ic_app_icon_large);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Hiding happens after super, so it acts on whatever super leaves in backButton. If that
        // is null, nothing is done.
        super.onViewCreated(view, savedInstanceState);

        if (backButton != null) {
            // INVISIBLE keeps the button's space in the layout, so the rest of the page does not
            // shift.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupStart;
    }
}
