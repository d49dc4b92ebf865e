/*
 * Abstract base for the user setup pages. When attached, each page picks up the host activity as
 * its IUserSetupFlowHandler. It refreshes the shared email from that handler on every resume and
 * wires an optional back button to onTopBackClicked. It also offers dialog helpers that close
 * earlier dialogs before showing a new one, and a delayed synthetic tap on a field. Subclasses
 * fill the view fields and report their page type.
 */
package nl.daldevio.android.cleaner.setupflow.user.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;

public abstract class BaseUserSetupFlowFragment extends BaseSetupFlowFragment {

    protected static final String TAG = BaseUserSetupFlowFragment.class.getSimpleName();

    protected View view;

    protected HWEditText editText;

    protected TextView title;
    protected TextView description;
    protected TextView errorText;

    protected Button button;
    protected Button button1;
    protected Button button2;

    protected ProgressBar spinner;
    protected ImageView image;

    protected View backButton;

    protected MaterialDialog progress;
    protected MaterialDialog error;
    protected MaterialDialog connectionDialog;



    protected IUserSetupFlowHandler userSetupHandler;
    
    protected GatewayConnection data;
    protected String email;
    protected CheckBox checkBox;
    protected TextView informText;


	/**
	 * Both onAttach overloads set the handler, so it is found whichever variant the platform
	 * calls. A host that does not implement the interface leaves it null.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		Log.d(TAG, "" + context);
		if (context instanceof IUserSetupFlowHandler) {
			userSetupHandler = (IUserSetupFlowHandler) context;
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d(TAG, "" + activity);
		if (activity instanceof IUserSetupFlowHandler) {
			userSetupHandler = (IUserSetupFlowHandler) activity;
		}
	}

    /**
     * Re-read on each resume so that a page shows the email stored by an earlier page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (userSetupHandler != null) {
            email = userSetupHandler.getLoginEmail();
        }
    }

    /**
     * Layouts without a view with id backButton simply get no back listener.
     */
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		backButton = view.findViewById(R.id.backButton);
        if (backButton != null) {
            Log.d(TAG, "adding backlistener");
            backButton.setOnClickListener(backListener);
			backButton.setOnTouchListener(new View.OnTouchListener() {

				// Returning false leaves the touch unconsumed, so the click listener still fires.
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					Log.d(TAG, "adding test");
					return false;
				}
			});
        }
	}

	/**
	 * Waits 200 ms, then sends a down and an up touch at the view's top right corner (x = width, y
	 * = 0), as if tapped. Nothing is sent if the host is not a running UserSetupFlowActivity or
	 * the view is null.
	 */
	@Override
	protected void showKeyboard(final View view)
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() instanceof UserSetupFlowActivity)
				{
					if (((UserSetupFlowActivity)getActivity()).isRunning())
					{
						if (view != null){
							view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.getWidth(), 0, 0));
							view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth(), 0, 0));
						}
					}
				}
			}
		}, 200);

	}

	private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Top back clicked");
            onTopBackClicked();
        }
    };

	/**
	 * Only dismisses the dialogs; the fields keep their old dialog objects.
	 */
	protected void dismissPopups(){
		if (progress!=null){
			progress.dismiss();
		}
		if (error!=null){
			error.dismiss();
		}
	}
	
	/**
	 * Shows a non-cancelable indeterminate spinner (progress(true, 0)). It stays until
	 * dismissPopups or another helper closes it.
	 */
	protected void showProgressDialog(final int titleResource, final int contentResource){
		dismissPopups();
		
		progress = new MaterialDialog.Builder(getActivity())
			.theme(Theme.DARK)
			.backgroundColor(getActivity().getResources().getColor(R.color.dialogBackgroundColor))
			.title(getActivity().getString(titleResource))
			.content(getActivity().getString(contentResource))
			.progress(true, 0)
			.cancelable(false)
			.show();
	}

	/**
	 * The error dialog is kept in the progress field, so the next dismissPopups or
	 * showProgressDialog closes it.
	 */
	protected void showError(String title, String message) {
        dismissPopups();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.DARK);
        builder.title(title);
        builder.content(message);
        builder.positiveText(getString(R.string.dialog_ok));
        builder.backgroundColor(getResources().getColor(R.color.dialogBackgroundColor));
        progress = builder.show();
	}

	/**
	 * Does nothing while detached, and dismisses any earlier connection dialog first. A null
	 * callback makes the back button just dismiss the dialog, while the positive button opens the
	 * system settings screen.
	 */
	protected void showConnectionErrorDialog(MaterialDialog.SingleButtonCallback callback)
	{
		if (getActivity() != null) {
			Log.d("MainActivity", "showing connection error dialog");
			if (connectionDialog != null) {
				connectionDialog.dismiss();
			}

			connectionDialog = new MaterialDialog.Builder(getActivity())
					.theme(Theme.DARK)
					.backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
					.title(R.string.dialog_internet_connection_error)
					.content(R.string.dialog_internet_connection_error_msg)
					.negativeText(R.string.dialog_back)
					.onNegative(callback == null ? new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					} : callback)
					.positiveText(R.string.dialog_internet_connection_error_settings)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (getActivity() != null) {
								getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
							}
						}
					})
					.show();
		}
	}

	protected void showConnectionErrorDialog()
	{
		showConnectionErrorDialog(null);
	}

    public IUserSetupFlowHandler getUserSetupHandler() {
        return userSetupHandler;
    }

    public void setUserSetupHandler(IUserSetupFlowHandler userSetupHandler) {
        this.userSetupHandler = userSetupHandler;
    }

    /**
     * Lets each subclass name the page it implements.
     */
    public abstract UserSetupFlowFragmentType getFragmentType();
}
