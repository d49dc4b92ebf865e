package nl.daldevio.android.cleaner.activity;

/**
 * An activity that pops up over the whole app, such as the account set-up flow.
 */
public class AppWidePopUpActivity extends BaseActivity {

}
