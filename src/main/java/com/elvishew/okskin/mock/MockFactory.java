/*
 * Produces test skins in a fixed rotation. Each call to mockRandomSkin advances a shared static
 * counter, picks one of four skins from the counter modulo 4, and logs the choice. The two
 * built-in skins share a name generator that prefixes resource names with the skin name.
 */
package com.elvishew.okskin.mock;

import android.content.Context;

import com.elvishew.okskin.Skin;
import com.elvishew.okskin.skin.DefaultSkin;
import com.elvishew.okskin.skin.FileSkin;
import com.elvishew.okskin.skin.InAppSkin;
import com.elvishew.xlog.XLog;

public class MockFactory {

    /**
     * Shared call counter; the value before the increment picks the skin, so successive calls
     * cycle through 0, 1, 2, 3 and back to 0.
     */
    private static int sIndex;

    /**
     * Mock a random skin.
     *
     * @return a random skin
     */
    public static Skin mockRandomSkin(Context context) {
        // Example: on the fifth call sIndex is 4, so r is 0 and the default skin is returned.
        int r = sIndex++ % 4;
        Skin skin;
        switch (r) {
            case 0:
                // Default skin, no skin.
                skin = new DefaultSkin(context);
                break;
            case 1:
                // Assume there is a skin file in /sdcard/okskin/test
                skin = new FileSkin(context.getApplicationContext(), "/sdcard/okskin/test");
                break;
            case 2:
                // Built-in red skin.
                skin = new InAppSkin(context.getApplicationContext(), "red", new AppendNameGenerator());
                break;
            default:
                // Built-in blue skin.
                skin = new InAppSkin(context.getApplicationContext(), "blue", new AppendNameGenerator());
        }
        XLog.i("mockRandomSkin r=" + r + " skin=" + skin);
        return skin;
    }

    static class AppendNameGenerator implements InAppSkin.ResourceNameGenerator {
        @Override
        public String generate(String skinName, String resourceName) {
            // Example: skin "red" and resource "bg" give "skin_red_bg".
            return "skin_" + skinName + "_" + resourceName;
        }
    }

}
