package nl.daldevio.android.cleaner.setupflow.cleaner.main.activity;

/**
 * Steps of the main HWC setup flow
 */
public enum MainCleanerSetupStatus {
    INTRO,
    /**
     * The running steps have no page of their own, so only the status is recorded.
     */
    ESP_SETUP_RUNNING,
    AD_HOC_SETUP_RUNNING,
    INPUT_NAME,
    FINALIZE
}
