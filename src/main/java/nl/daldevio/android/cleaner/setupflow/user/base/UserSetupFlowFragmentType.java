/*
 * Names the six pages of the user setup flow, and each constant stores the simple class name of
 * the fragment class that implements it. The activity uses the constants as keys of its page map.
 * It also saves the current constant in its instance bundle with putSerializable and casts it back
 * on restore.
 */
package nl.daldevio.android.cleaner.setupflow.user.base;

import java.io.Serializable;

import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentEmail;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentPersonName;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentStart;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserAdded;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserCreate;
import nl.daldevio.android.cleaner.setupflow.user.fragment.UserSetupFlowFragmentUserPassword;

public enum UserSetupFlowFragmentType implements Serializable {
	UserSetupStart                  (UserSetupFlowFragmentStart.class.getSimpleName()),
	UserSetupEmail                  (UserSetupFlowFragmentEmail.class.getSimpleName()),
    UserSetupPersonName             (UserSetupFlowFragmentPersonName.class.getSimpleName()),
    UserSetupUserPassword           (UserSetupFlowFragmentUserPassword.class.getSimpleName()),
	UserSetupUserAdded 				(UserSetupFlowFragmentUserAdded.class.getSimpleName()),
	UserSetupUserCreate				(UserSetupFlowFragmentUserCreate.class.getSimpleName());

	private String value;

	private UserSetupFlowFragmentType(String value) {
		this.value = value;
	}
}
