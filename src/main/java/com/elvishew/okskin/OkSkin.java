/*
 * Keeps one process-wide current skin and pushes it to activities, views and subscribers. Each
 * activity registers a layout observer before it inflates anything. The observer tags every
 * inflated view whose class maps to a ViewAware with a fresh instance, and skins it at once if it
 * declared skin attributes. Once the content view exists, a SkinContext holding an ActivityAware
 * is tagged on the decor view. setSkin then notifies each live activity's SkinContext and then
 * every subscriber. The OrFallback getters read from the current skin and fall back to the app's
 * own resources when the skin lacks the entry.
 */
package com.elvishew.okskin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.observablelayoutinflater.LayoutObserver;
import com.elvishew.observablelayoutinflater.ObservableLayoutInflater;
import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.elvishew.okskin.skinaware.ActivityAware;
import com.elvishew.okskin.skinaware.SkinAware;
import com.elvishew.okskin.skinaware.viewaware.OkSkinViewAwareTable;
import com.elvishew.okskin.skinaware.viewaware.PreferenceAware;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;
import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OkSkin {

    /**
     * Null until init or setSkin runs; while null, applySkin does nothing and the OrFallback
     * getters throw.
     */
    private static Skin sCurrentSkin = null;

    /**
     * Held weakly so an activity that skipped onDestroy can still be collected; setSkin skips
     * entries whose referent is gone.
     */
    public static List<WeakReference<Activity>> sActivities = new ArrayList<>();

    /**
     * Created lazily on the first subscribe; while still null, setSkin skips the subscriber loop.
     */
    private static List<SkinAware> subscribers;

    /**
     * One shared instance, registered for every activity in onPreCreate and unregistered by the
     * same reference in onDestroy.
     */
    private static LayoutObserver layoutObserver = new LayoutObserver() {
        @Override
        public void onViewCreated(View view, View parent, String name, Context context, AttributeSet attrs) {
            XLog.i("onViewCreated: " + view);

            // The ViewAware type registered for the view's runtime class; a null from
            // instanceAware means it could not be instantiated, and the view is left unskinned.
            Class<? extends ViewAware> aware = findViewAwareClass(view);
            ViewAware viewAware = instanceAware(aware);
            if (viewAware == null) {
                return;
            }
            viewAware.obtainAttributes(view.getContext(), view, attrs);
            // Only views that declared skinnable attributes keep the tag, so later applySkin calls
            // find no ViewAware on the rest.
            if (viewAware.hasAttr()) {
                setViewAware(view, viewAware);
                applySkin(view);
            }
        }
    };

    static Class<? extends ViewAware> findViewAwareClass(View view) {
        return OkSkinViewAwareTable.findViewAwareClass(view.getClass());
    }

    /**
     * Builds through the no-argument constructor; instantiation and access failures are printed
     * and turned into null.
     */
    static <E> E instanceAware(Class<E> aware) {
        try {
            return aware.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only stores the skin; the Application argument is not used here.
     */
    public static void init(Application app, Skin skin) {
        sCurrentSkin = skin;
    }

    /**
     * An equals check drops duplicates, so each subscriber is called once per setSkin.
     */
    public static void subscribeSkin(SkinAware skinAware) {
        if (subscribers == null) {
            subscribers = new ArrayList<>();
        }
        if (!subscribers.contains(skinAware)) {
            subscribers.add(skinAware);
        }
    }

    /**
     * Must run before setContentView so the observer sees every inflated view; OkSkinActivity
     * calls it after super.onCreate and before onCreateWithSkin.
     */
    public static void onPreCreate(Activity activity) {
        sActivities.add(new WeakReference<>(activity));

        ObservableLayoutInflater.onPreCreate(activity, layoutObserver);

        ObservableLayoutInflater.registerLayoutObserver(activity, layoutObserver);
    }

    /**
     * Must run after the content is set; the decor-view tag it writes is what applySkin(Activity),
     * addSkinAware and removeSkinAware read.
     */
    public static void onViewCreated(Activity activity) {
        SkinContext skinContext = new SkinContext(activity);
        skinContext.addSkinAware(new ActivityAware(activity));
        activity.getWindow().getDecorView().setTag(R.id.skin_context, skinContext);
    }

    /**
     * Builds a PreferenceAware with no attribute set, tags it on the view and skins the view's
     * whole subtree at once.
     */
    public static void onPreferenceViewCreated(View view) {
        ViewAware<View> viewAware = new PreferenceAware();
        viewAware.obtainAttributes(view.getContext(), view, null);
        if (viewAware != null) {
            setViewAware(view, viewAware);
            applySkin(view);
        }
    }

    static void setViewAware(View view, ViewAware viewAware) {
        view.setTag(R.id.view_aware, viewAware);
    }

    public static void onDestroy(Activity activity) {
        ObservableLayoutInflater.unregisterLayoutObserver(activity, layoutObserver);
        // The break matters: the for-each would throw ConcurrentModificationException if it
        // continued after ArrayList.remove. Only the first matching entry is removed.
        for (WeakReference<Activity> activityRef : sActivities) {
            if (activityRef.get() == activity) {
                sActivities.remove(activityRef);
                break;
            }
        }
    }

    /**
     * The skin is stored first so the activity pass and the OrFallback getters see it; subscribers
     * are called last and get the new skin directly.
     */
    public static void setSkin(Skin skin) {
        sCurrentSkin = skin;

        for (WeakReference<Activity> activityRef : sActivities) {
            Activity activity = activityRef.get();
            if (activity != null) {
                applySkin(activity);
            }
        }

        if (subscribers != null) {
            for (SkinAware subscriber : subscribers) {
                subscriber.onSkinChanged(skin);
            }
        }
    }

    /**
     * A no-op when no skin is set or when onViewCreated has not yet tagged the decor view.
     */
    public static void applySkin(Activity activity) {
        if (sCurrentSkin != null) {
            SkinContext skinContext = (SkinContext) activity.getWindow().getDecorView().getTag(R.id.skin_context);
            if (skinContext != null) {
                skinContext.notifySkinChanged(sCurrentSkin);
            }
        }
    }

    /**
     * Depth-first: the view itself is skinned, both as a SkinAware and through its tagged
     * ViewAware, before its children. The pass then recurses into every child of a ViewGroup. A
     * SkinAware view that also carries a ViewAware tag is notified twice.
     */
    public static void applySkin(View view) {
        if (sCurrentSkin != null) {
            if (view instanceof SkinAware) {
                ((SkinAware) view).onSkinChanged(sCurrentSkin);
            }
            ViewAware viewAware = getViewAware(view);
            if (viewAware != null) {
                viewAware.onSkinChanged(sCurrentSkin);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int N = vg.getChildCount();
                for (int i = 0; i < N; i++) {
                    applySkin(vg.getChildAt(i));
                }
            }
        }
    }

    private static ViewAware getViewAware(View view) {
        return (ViewAware) view.getTag(R.id.view_aware);
    }

    public static void registerViewAwareClass(Class<? extends ViewAware> clazz) {
        OkSkinViewAwareTable.register(clazz);
    }

    public static void addSkinAware(Activity activity, SkinAware skinAware) {
        // Requires onViewCreated to have run for this activity; without the tag skinContext is
        // null and the next call throws NullPointerException.
        SkinContext skinContext = (SkinContext) activity.getWindow().getDecorView().getTag(R.id.skin_context);
        skinContext.addSkinAware(skinAware);
    }

    public static void removeSkinAware(Activity activity, SkinAware skinAware) {
        SkinContext skinContext = (SkinContext) activity.getWindow().getDecorView().getTag(R.id.skin_context);
        skinContext.removeSkinAware(skinAware);
    }

    /**
     * Throws RuntimeException when no skin is set. A ColorNotFoundException means the skin lacks
     * the entry, so the app's own color with the same id is returned.
     */
    public static int getColorOrFallback(Context context, @ColorRes int colorResId) {
        checkSkinExist();
        int color;
        try {
            color = sCurrentSkin.getColor(colorResId);
        } catch (ColorNotFoundException e) {
            color = ContextCompat.getColor(context, colorResId);
        }
        return color;
    }

    /**
     * Same lookup order as getColorOrFallback, but for state lists.
     */
    public static ColorStateList getColorStateListOrFallback(Context context, @ColorRes int colorResId) {
        checkSkinExist();
        ColorStateList colorStateList;
        try {
            colorStateList = sCurrentSkin.getColorStateList(colorResId);
        } catch (ColorNotFoundException e) {
            colorStateList = ContextCompat.getColorStateList(context, colorResId);
        }
        return colorStateList;
    }

    /**
     * Same lookup order, with DrawableNotFoundException as the signal to fall back to the app
     * drawable.
     */
    public static Drawable getDrawableOrFallback(Context context, @DrawableRes int drawableResId) {
        checkSkinExist();
        Drawable drawable;
        try {
            drawable = sCurrentSkin.getDrawable(drawableResId);
        } catch (DrawableNotFoundException e) {
            drawable = ContextCompat.getDrawable(context, drawableResId);
        }
        return drawable;
    }

    /**
     * Wraps the app's Resources with the skin and writes the wrapper by reflection into the
     * application's LoadedApk and base ContextImpl. Later lookups through either of those then go
     * through OkSkinResources.
     */
    private static OkSkinResources setApplicationResources(Application app, Skin skin) {
        OkSkinResources res = new OkSkinResources(app.getResources(), skin);
        Utils.setLoadedApkResources(Utils.getLoadedApk(app), res);
        Utils.setContextImplResources(Utils.getBaseContext(app), res);
        Utils.getBaseContext(app);
        XLog.i("Application: " + app);
        XLog.i("OkSkinResources: " + res);
        XLog.i("App Res: " + app.getResources());
        return res;
    }

    private static void checkSkinExist() {
        if (sCurrentSkin == null) {
            throw new RuntimeException("Please specify a skin using OkSkin.setSkin(Skin) first.");
        }
    }
}
