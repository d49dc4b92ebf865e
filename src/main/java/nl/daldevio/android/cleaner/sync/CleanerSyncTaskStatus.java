/*
 * Sync states that the service stores and broadcasts in its status intents.
 */
package nl.daldevio.android.cleaner.sync;

import java.io.Serializable;

public enum CleanerSyncTaskStatus implements Serializable {
    SYNC_YET_TO_START,
    SYNC_STARTING,
    SYNC_IN_PROGRESS,
    SYNC_UPDATE,
    SYNC_PAUSED,
    SYNC_MAX_ERRORS,
}
