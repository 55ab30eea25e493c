package com.elvishew.okskin.skin;

import android.content.Context;
import android.content.res.Resources;

import com.elvishew.okskin.Skin;

/**
 * A skin built into the app: the skin's version of a resource is the app resource of the same type
 * whose name the generator makes from the skin name and the resource's name.
 */
public class InAppSkin extends Skin {

    private String packageName;
    private String skinName;
    private ResourceNameGenerator nameGenerator;

    public InAppSkin(Context context, String skinName, ResourceNameGenerator nameGenerator) {
        super(context.getResources());
        this.packageName = context.getPackageName();
        this.skinName = skinName;
        this.nameGenerator = nameGenerator;
    }

    @Override
    protected int findSkinResId(int resId) {
        Resources resources = getResources();
        String name = nameGenerator.generate(skinName, resources.getResourceEntryName(resId));
        return resources.getIdentifier(name, resources.getResourceTypeName(resId), packageName);
    }

    @Override
    public String toString() {
        return "InAppSkin{" + skinName + "}";
    }

    public interface ResourceNameGenerator {
        String generate(String skinName, String resourceName);
    }
}
