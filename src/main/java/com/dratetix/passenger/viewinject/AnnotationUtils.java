/*
 * Binds views by reflection. The Activity overload takes the window's decor view and passes it to
 * the View overload. That overload walks the owner's class chain from the runtime class upward,
 * finds each @ViewInject id under the root, assigns the view and, when click is set, attaches a
 * listener that calls the named method. Missing views are skipped, and type mismatches and missing
 * methods are logged, so a partly built layout binds whatever is there.
 */
package com.dratetix.passenger.viewinject;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields of a screen. Runs once per layout change, so a field whose view is
 * not in the layout yet keeps its value and is bound on a later run.
 */
public class AnnotationUtils {
    private static final String TAG = "AnnotationUtils";

    /**
     * Binds from the activity's window; fields of stopAt and its superclasses are skipped.
     */
    public static void initInjectedView(Object activity, Class<?> stopAt) {
        // Any other owner does nothing here; fragments call the View overload directly.
        if (!(activity instanceof Activity)) {
            return;
        }
        View root = ((Activity) activity).getWindow().getDecorView();
        initInjectedView(activity, root, stopAt);
    }

    /**
     * Binds from the given view (a fragment's layout).
     */
    public static void initInjectedView(Object owner, View root, Class<?> stopAt) {
        if (owner == null || root == null) {
            return;
        }
        // Stops at stopAt, Object or the top of the chain. For A extends B extends Activity with
        // stopAt B, only A's fields are bound; a null stopAt walks up to Object.
        for (Class<?> cls = owner.getClass(); cls != null && cls != stopAt && cls != Object.class;
             cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // Searches root and all its descendants.
                View view = root.findViewById(inject.id());
                if (view == null) {
                    continue;
                }
                // Checked first, because field.set would throw for a view of the wrong type; such
                // a field is left as it is.
                if (!field.getType().isInstance(view)) {
                    Log.w(TAG, cls.getSimpleName() + "." + field.getName() + " is no "
                            + view.getClass().getSimpleName());
                    continue;
                }
                try {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    field.set(owner, view);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot set " + field.getName(), e);
                    continue;
                }
                // Runs on every bind, replacing any listener set on the same view before.
                if (inject.click().length() > 0) {
                    setClick(owner, view, inject.click());
                }
            }
        }
    }

    private static void setClick(final Object owner, View view, String name) {
        // Looked up once when binding, not on each tap; the search starts at the runtime class, so
        // a subclass's method wins.
        final Method method = findMethod(owner.getClass(), name);
        if (method == null) {
            Log.w(TAG, owner.getClass().getSimpleName() + " has no method " + name + "(View)");
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The handler's own exception is rethrown: runtime exceptions and errors
                    // unchanged, checked ones wrapped in IllegalStateException.
                    method.invoke(owner, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        });
    }

    // name(View) on the runtime class or a superclass
    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                // Only a method taking exactly one View, of any visibility; setAccessible lets
                // private ones be called.
                Method method = c.getDeclaredMethod(name, View.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return null;
    }
}
