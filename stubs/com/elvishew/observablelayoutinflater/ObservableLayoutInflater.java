// A stand-in for the observablelayoutinflater library (not served). It puts a factory on an
// activity's LayoutInflater (and so on the inflaters cloned from it) that creates each view, through
// the factory that was there (AppCompat's) or as LayoutInflater itself would, and reports the view
// to the activity's observers.
package com.elvishew.observablelayoutinflater;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObservableLayoutInflater {

    /**
     * Where LayoutInflater looks for a class named without a package, in its order.
     */
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    /**
     * Observes the activity's inflater from now on, reporting to the observer. LayoutInflater takes
     * one factory only, so the one AppCompat set is wrapped in place.
     */
    public static void onPreCreate(Activity activity, LayoutObserver observer) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (!(inflater.getFactory2() instanceof ObservingFactory)) {
            ObservingFactory factory = new ObservingFactory(inflater, inflater.getFactory2());
            setField(inflater, "mFactory", factory);
            setField(inflater, "mFactory2", factory);
            setField(inflater, "mFactorySet", true);
        }
        registerLayoutObserver(activity, observer);
    }

    /**
     * An observer already registered is not added again.
     */
    public static void registerLayoutObserver(Activity activity, LayoutObserver observer) {
        List<LayoutObserver> observers = getFactory(activity).observers;
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unregisterLayoutObserver(Activity activity, LayoutObserver observer) {
        getFactory(activity).observers.remove(observer);
    }

    private static ObservingFactory getFactory(Activity activity) {
        return (ObservingFactory) LayoutInflater.from(activity).getFactory2();
    }

    private static void setField(LayoutInflater inflater, String name, Object value) {
        try {
            Field field = LayoutInflater.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(inflater, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not observe " + inflater, e);
        }
    }

    private static class ObservingFactory implements LayoutInflater.Factory2 {

        final List<LayoutObserver> observers = new ArrayList<>();
        private final LayoutInflater inflater;
        private final LayoutInflater.Factory2 original;

        ObservingFactory(LayoutInflater inflater, LayoutInflater.Factory2 original) {
            this.inflater = inflater;
            this.original = original;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = original != null ? original.onCreateView(parent, name, context, attrs) : null;
            if (view == null) {
                view = createView(name, context, attrs);
            }
            // A tag that names no view class (such as <fragment>) is left to the activity.
            if (view != null) {
                for (LayoutObserver observer : observers) {
                    observer.onViewCreated(view, parent, name, context, attrs);
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View createView(String name, Context context, AttributeSet attrs) {
            if (name.indexOf('.') != -1) {
                try {
                    return inflater.createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            for (String prefix : CLASS_PREFIXES) {
                try {
                    return inflater.createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // Try the next package.
                }
            }
            return null;
        }
    }
}
