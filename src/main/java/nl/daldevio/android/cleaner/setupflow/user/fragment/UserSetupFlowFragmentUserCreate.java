/*
 * Tells the user that the entered email has no account yet, and leads on to the name page to
 * create one. The email may come from the ARGUMENT_EMAIL fragment argument when the view is built.
 * When a handler is present, onResume replaces it with the handler's login email and sets the
 * title again. If neither source gives a non-empty email, the flow steps back instead. The Next
 * button loads the person-name page.
 */
package nl.daldevio.android.cleaner.setupflow.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.user.base.BaseUserSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.base.UserSetupFlowFragmentType;

public class UserSetupFlowFragmentUserCreate extends BaseUserSetupFlowFragment {

    private static final String TAG = UserSetupFlowFragmentUserCreate.class.getSimpleName();
    public static final String ARGUMENT_EMAIL = "argument_email";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_image_page, container, false);

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_EMAIL)) {
            email = getArguments().getString(ARGUMENT_EMAIL);
        }

        title = (TextView) view.findViewById(R.id.setupTitle);
        description = (TextView) view.findViewById(R.id.setupDescription);

        ((ImageView) view.findViewById(R.id.setupImage)).setImageResource(R.drawable.ic_user_setup_create_account);

        // Formatted with the argument email, which may still be null at this point; onResume sets
        // the title again.
        title.setText(getActivity().getString(R.string.setup_user_returning_user_title, email));
        description.setText(R.string.setup_user_description);

        button = (Button) view.findViewById(R.id.setupButton);
        button.setText(R.string.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserNameFragment();
            }
        });

        return view;
    }

    @Override
    public UserSetupFlowFragmentType getFragmentType() {
        return UserSetupFlowFragmentType.UserSetupUserCreate;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a handler exists, its value replaces the argument email, even if that value is null
        // or empty.
        if (getUserSetupHandler() != null) {
            email = getUserSetupHandler().getLoginEmail();
        }

        if (email != null && !email.isEmpty()) {
            title.setText(getActivity().getString(R.string.setup_user_returning_user_title, email));
        }
        else {
            // Without an address the account cannot be created, so the flow returns to the
            // previous page.
            getSetupFlowHandler().back();
        }
    }

    private void showUserNameFragment() {
        userSetupHandler.loadUserSetupPage(UserSetupFlowFragmentType.UserSetupPersonName);
    }
}
