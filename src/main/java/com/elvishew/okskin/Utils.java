/*
 * Reflection helpers that read and overwrite private fields of Android framework classes, chiefly
 * to reach an application's LoadedApk and base ContextImpl and replace their Resources. Every
 * method catches its exceptions and prints the stack trace. It then returns a neutral value (0 or
 * null) or writes nothing, so a field missing on a given platform build fails silently.
 */
package com.elvishew.okskin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.elvishew.xlog.XLog;

import java.lang.reflect.Field;

public class Utils {

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static int getInt(Class clazz, String fieldName, Object object) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    public static Object getLoadedApk(Context context) {
        Object loadedApk = null;
        try {
            Field field = Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
            field.setAccessible(true);
            loadedApk = field.get(context);
            XLog.i("getLoadedApk " + loadedApk);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedApk;
    }

    @SuppressWarnings("WeakerAccess")
    public static Object getLoadedApk(Application application) {
        Object loadedApk = null;
        try {
            Field field = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");
            field.setAccessible(true);
            loadedApk = field.get(application);
            XLog.i("getLoadedApk " + loadedApk);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedApk;
    }

    @SuppressWarnings("WeakerAccess")
    public static Context getBaseContext(ContextWrapper wrapper) {
        Context baseContext = null;
        try {
            Field field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
            baseContext = (Context) field.get(wrapper);
            XLog.i("getBaseContext " + baseContext);
            XLog.i("getBaseContext res " + baseContext.getResources());

        } catch (Exception e) {
            e.printStackTrace();
            baseContext = null;
        }
        return baseContext;
    }

    @SuppressWarnings({"WeakerAccess", "TryWithIdenticalCatches"})
    public static void setLoadedApkResources(Object loadedApk, Resources resources) {
        try {
            Field field = Class.forName("android.app.LoadedApk").getDeclaredField("mResources");
            field.setAccessible(true);
            field.set(loadedApk, resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"WeakerAccess", "TryWithIdenticalCatches"})
    public static void setContextImplResources(Context context, Resources resources) {
        try {
            Field field = Class.forName("android.app.ContextImpl").getDeclaredField("mResources");
            field.setAccessible(true);
            field.set(context, resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the Resources cached in a ContextThemeWrapper; other context types make field.set
     * throw, which is caught and printed.
     */
    public static void setContextThemeWrapperResources(Context context, Resources resources) {
        try {
            Field field = Class.forName("android.view.ContextThemeWrapper").getDeclaredField("mResources");
            field.setAccessible(true);
            field.set(context, resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
