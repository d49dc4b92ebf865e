/*
 * Describes a setup flow as a TreeMap from enum screen types to entries, each holding a fragment
 * and the types of its previous and next screens. Keys are ordered by enum declaration order, and
 * navigation follows the previous and next links rather than that order. For example, with A
 * mapped to (null, f1, B) and B to (A, f2, null), nextPageType(A) is B and nextPageType(B) is
 * null.
 */
package nl.daldevio.android.cleaner.setupflow.base;

import android.util.Log;

import java.util.TreeMap;

public class SetupFlowFragmentMap<A extends Enum> extends TreeMap<A, SetupFlowFragmentMap.FragmentMapEntry> {

    //
    // Constants
    //
    final static private String TAG = SetupFlowFragmentMap.class.getCanonicalName();

    @Override
    public SetupFlowFragmentMap.FragmentMapEntry get(Object key) {
        Log.d(TAG, "getting screen " + key);
        return super.get(key);
    }

    // null entries are not stored
    @Override
    public SetupFlowFragmentMap.FragmentMapEntry put(A key, SetupFlowFragmentMap.FragmentMapEntry value) {
        // Returns the given value rather than the value it replaced, and a null value leaves any
        // existing mapping unchanged.
        if (value != null) super.put(key, value);
        return value;
    }


    //
    // Getters & setters
    //
    public A previousPageType(A type) {
        // Gives null both when the type is not in the map and when its entry has no previous
        // screen.
        return this.get(type) != null ? (A) this.get(type).getPrevious() : null;
    }

    public A nextPageType(A type) {
        return this.get(type) != null ? (A) this.get(type).getNext() : null;
    }

    //
    // Inner classes / Listeners
    //
    public class FragmentMapEntry {
        /**
         * An inner, non-static class, so an entry can only be created through a map instance, as
         * in map.new FragmentMapEntry(...).
         */
        A previous;
        A next;
        BaseSetupFlowFragment fragment;

        public FragmentMapEntry(A previous, BaseSetupFlowFragment fragment, A next) {
            this.previous = previous;
            this.next = next;
            this.fragment = fragment;
        }

        public A getPrevious() {
            return previous;
        }

        public void setPrevious(A previous) {
            this.previous = previous;
        }

        public A getNext() {
            return next;
        }

        public void setNext(A next) {
            this.next = next;
        }

        public BaseSetupFlowFragment getFragment() {
            return fragment;
        }

        public void setFragment(BaseSetupFlowFragment fragment) {
            this.fragment = fragment;
        }
    }
}
