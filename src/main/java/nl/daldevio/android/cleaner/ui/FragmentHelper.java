package nl.daldevio.android.cleaner.ui;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Helper class for fragment manipulation
 */
public class FragmentHelper {

	/**
	 * Dynamicly loads a support Fragment for a given className/ ClassName should constain the package name
	 * example 'nl.daldevio.android.fixer.HomeFragment'
	 * @param className ClassName of the Fragment to load
	 * @return instance of the Fragment
	 */
	public static Fragment loadSupportFragment(String className) {
		// Returns null, without rethrowing, when the class is not found, has no public no-argument
		// constructor, fails to construct, or is not a support Fragment. Failures are only
		// printed.
		Fragment fragment = null;
		Log.d("ContentActivity", "Dynamicly loading fragment: " + className);

		Class fragmentClass = null;
		try {
			fragmentClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (fragmentClass == null) {
			return null;
		}

		Constructor constructor = null;
		try {
			// getConstructor() finds only a public no-argument constructor, so a class with only
			// private or parameterised constructors gives null.
			constructor = fragmentClass.getConstructor();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (constructor == null) {
			return null;
		}

		try {
			final Object object = constructor.newInstance();
			// A class that loads and constructs but is not a support Fragment still yields null.
			if (object instanceof Fragment) {
				fragment = (Fragment) object;
			}
		} catch (IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}

		return fragment;
	}

	/**
	 * Dynamicly loads a framework (android.app) Fragment for a given className/ ClassName should constain the package name
	 * example 'nl.daldevio.android.fixer.HomeFragment'
	 * @param className ClassName of the Fragment to load
	 * @return instance of the Fragment
	 */
	public static android.app.Fragment loadNormalFragment(String className) {
		// Same rules as loadSupportFragment. A support Fragment class name returns null here
		// because the instanceof check fails.
		android.app.Fragment fragment = null;
		Log.d("ContentActivity", "Dynamicly loading fragment: " + className);

		Class fragmentClass = null;
		try {
			fragmentClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (fragmentClass == null) {
			return null;
		}

		Constructor constructor = null;
		try {
			constructor = fragmentClass.getConstructor();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (constructor == null) {
			return null;
		}

		try {
			final Object object = constructor.newInstance();
			if (object instanceof android.app.Fragment) {
				fragment = (android.app.Fragment) object;
			}
		} catch (IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}

		return fragment;
	}
}
