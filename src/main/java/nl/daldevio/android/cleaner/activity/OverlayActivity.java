package nl.daldevio.android.cleaner.activity;

/**
 * Dit is een overlay View die we over de andere controls tonen.
 */
public class OverlayActivity extends BaseActivity {

}
