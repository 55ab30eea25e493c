package com.elvishew.okskin.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.elvishew.okskin.Skin;

/**
 * A skin in a package file: the skin's version of a resource is the resource of the same type and
 * name in that package.
 */
public class FileSkin extends Skin {

    private Resources appResources;
    private String skinPackageName;
    private String skinPath;

    public FileSkin(Context context, String skinPath) {
        this(context, context.getPackageManager().getPackageArchiveInfo(skinPath, 0), skinPath);
    }

    private FileSkin(Context context, PackageInfo skinPackage, String skinPath) {
        super(loadResources(context, skinPackage, skinPath));
        this.appResources = context.getResources();
        this.skinPackageName = skinPackage.packageName;
        this.skinPath = skinPath;
    }

    private static Resources loadResources(Context context, PackageInfo skinPackage, String skinPath) {
        if (skinPackage == null) {
            throw new IllegalArgumentException("Can not load skin " + skinPath);
        }
        // The archive's application info does not know where it lives until told.
        skinPackage.applicationInfo.sourceDir = skinPath;
        skinPackage.applicationInfo.publicSourceDir = skinPath;
        try {
            return context.getPackageManager().getResourcesForApplication(skinPackage.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Can not load skin " + skinPath, e);
        }
    }

    @Override
    protected int findSkinResId(int resId) {
        return getResources().getIdentifier(appResources.getResourceEntryName(resId),
                appResources.getResourceTypeName(resId), skinPackageName);
    }

    @Override
    public String toString() {
        return "FileSkin{" + skinPath + "}";
    }
}
