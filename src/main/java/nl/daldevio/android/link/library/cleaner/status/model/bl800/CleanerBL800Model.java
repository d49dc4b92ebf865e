package nl.daldevio.android.link.library.cleaner.status.model.bl800;

import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

/**
 * The BL800 cleaner's model, the app's default cleaner model; it reports what every cleaner
 * reports.
 */
public class CleanerBL800Model extends CleanerModel {
}
