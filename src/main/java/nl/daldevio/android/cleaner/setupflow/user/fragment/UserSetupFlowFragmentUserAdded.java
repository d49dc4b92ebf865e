/*
 * Confirmation page shown after an account is added: a title greeting the person by name, a fixed
 * description and a Next button that calls next(). The title is filled on each resume, so it shows
 * the handler's current person name rather than one captured when the view was built.
 */
package nl.daldevio.android.cleaner.setupflow.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;

public class UserSetupFlowFragmentUserAdded extends BaseUserSetupFlowFragment {

    public static final String ARG_USER_NAME = "arg_user_name";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared image-page layout; this page sets no image.
        view = inflater.inflate(R.layout.fragment_setup_image_page, container, false);

        title = (TextView) view.findViewById(R.id.setupTitle);

        description = (TextView) view.findViewById(R.id.setupDescription);
        description.setText(R.string.setup_user_added_description);

        button = (Button) view.findViewById(R.id.setupButton);
        button.setText(R.string.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The name comes from userSetupHandler at resume time, so a name stored after onCreateView
        // still appears in the title.
        title.setText(getActivity().getString(R.string.setup_user_added_title, userSetupHandler.getPersonName()));
    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupUserAdded;
    }
}
