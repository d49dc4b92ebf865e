package nl.daldevio.android.link.library.link.preset.model;

/**
 * The hub's presets; a task can belong to one. The constant's name is the value the hub uses.
 */
public enum LinkPresetEnum {
    home,
    away,
    sleep,
    unknown
}
