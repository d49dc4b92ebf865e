package nl.daldevio.android.cleaner;

/**
 * Deze is vereist vanwege Databinding
 */

public class BR {
/**
 * Zero is the id data binding uses to mean all bindable properties.
 */
public static final int _all = 0;
}
