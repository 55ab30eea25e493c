package com.elvishew.okskin.skinaware.viewaware;

import com.elvishew.okskin.annotations.BindView;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ViewAware class serves which view class, from each aware's {@link BindView}.
 */
public class OkSkinViewAwareTable {

    private static Map<Class<?>, Class<? extends ViewAware>> sTable = new HashMap<>();

    static {
        register(ViewAware.class);
        register(AppCompatRadioButtonAware.class);
    }

    /**
     * A later aware for the same view class replaces the earlier one.
     */
    public static void register(Class<? extends ViewAware> clazz) {
        sTable.put(clazz.getAnnotation(BindView.class).value(), clazz);
    }

    /**
     * Returns the aware of the nearest class, going up from the view's own class. ViewAware serves
     * View, so every view finds one.
     */
    public static Class<? extends ViewAware> findViewAwareClass(Class<?> viewClass) {
        Class<? extends ViewAware> aware = sTable.get(viewClass);
        while (aware == null) {
            viewClass = viewClass.getSuperclass();
            aware = sTable.get(viewClass);
        }
        return aware;
    }
}
