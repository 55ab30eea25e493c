/*
 * Keeps one app-wide skin selection as an integer id, builds the matching OkSkin Skin for it,
 * installs that skin globally, saves the id in shared preferences and then tells registered
 * listeners. The static block registers the skin-aware view classes with OkSkin when the class is
 * initialized. The singleton also listens to DeviceManager: adding or switching to a device
 * applies that device's default skin, and a removal or a switch to standalone falls back to the
 * Swarovski skin. init() restores the saved skin at startup, and readCurrentSkin chooses and
 * stores a first value when none was saved. Helper lookups map ids to accent colors and list which
 * ids a device allows.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.skin.viewaware.CardViewAware;
import com.obladex.prometheus.skin.viewaware.CircleProgressContentTextViewAware;
import com.obladex.prometheus.skin.viewaware.CircleProgressViewAware;
import com.obladex.prometheus.skin.viewaware.FloatingActionButtonAware;
import com.obladex.prometheus.skin.viewaware.FloatingActionMenusAware;
import com.obladex.prometheus.skin.viewaware.GraphLegendViewAware;
import com.obladex.prometheus.skin.viewaware.HomeBackgroundViewAware;
import com.obladex.prometheus.skin.viewaware.HomeTabViewAware;
import com.obladex.prometheus.skin.viewaware.HorizontalSingleActivatorAware;
import com.obladex.prometheus.skin.viewaware.LeaderBoardProgressBarAware;
import com.obladex.prometheus.skin.viewaware.MaterialButtonAware;
import com.obladex.prometheus.skin.viewaware.EvlariaActivityGraphViewAware;
import com.obladex.prometheus.skin.viewaware.EvlariaDetailNumberCardAware;
import com.obladex.prometheus.skin.viewaware.EvlariaLineChatViewAware;
import com.obladex.prometheus.skin.viewaware.EvlariaSleepGraphViewAware;
import com.obladex.prometheus.skin.viewaware.NotableCardAware;
import com.obladex.prometheus.skin.viewaware.RevealColorViewAware;
import com.obladex.prometheus.skin.viewaware.SessionCardAware;
import com.obladex.prometheus.skin.viewaware.SimpleCircleProgressViewAware;
import com.obladex.prometheus.skin.viewaware.SleepStoryCardAware;
import com.obladex.prometheus.skin.viewaware.TextViewAware;
import com.obladex.prometheus.skin.viewaware.TintableImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    private static final String TAG = SkinManager.class.getSimpleName();
    /**
     * Names handed to the Skin constructors in createSkin; several ids share one Skin class there
     * and are told apart only by the name passed in.
     */
    private static final String SKIN_NAME_SWAROVSKI = "swarovski";
    private static final String SKIN_NAME_BLACK = "black";
    private static final String SKIN_NAME_ZEST = "zest";
    private static final String SKIN_NAME_WAVE = "wave";
    private static final String SKIN_NAME_REEF = "reef";
    private static final String SKIN_NAME_FUCHSIA = "fuchsia";
    private static final String SKIN_NAME_RED = "red";
    private static final String SKIN_NAME_CHAMPAGNE = "champagne";
    private static final String SKIN_NAME_CORAL = "coral";
    private static final String SKIN_NAME_GLASS = "glass";
    private static final String SKIN_NAME_STORM = "storm";
    private static final String SKIN_NAME_TOPAZ = "topaz";
    private static final String SKIN_NAME_WINE = "wine";
    private static final String SKIN_NAME_SPEEDO = "speedo";
    private static final String SKIN_NAME_IWC = "iwc";


    /**
     * Ids stored in preferences, compared in applySkin and matched in the switches below;
     * SKIN_INVALID also serves as the preferences default that means nothing was saved yet.
     */
    public static final int SKIN_INVALID = -1;
    public static final int SKIN_DEFAULT = 0;
    public static final int SKIN_SWAROVSKI = 1;
    public static final int SKIN_BLACK = 2;
    public static final int SKIN_ZEST = 3;
    public static final int SKIN_WAVE = 4;
    public static final int SKIN_REEF = 5;
    public static final int SKIN_FUCHSIA = 6;
    public static final int SKIN_RED = 7;
    public static final int SKIN_CHAMPAGNE = 8;
    public static final int SKIN_CORAL = 9;
    public static final int SKIN_GLASS = 10;
    public static final int SKIN_STORM = 11;
    public static final int SKIN_TOPAZ = 12;
    public static final int SKIN_WINE = 13;
    public static final int SKIN_SPEEDO = 14;
    public static final int SKIN_IWC = 15;


    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static SkinManager sInstance = null;
    /**
     * Kept free of duplicates by addOnSkinChangedListener and notified in insertion order by
     * notifySkinChanged.
     */
    private List<OnSkinChangedListener> mOnSkinChangedListeners = new ArrayList<>();
    private Context mContext;
    /**
     * Starts as SKIN_INVALID, so the first applySkin with any real id gets past the "already"
     * early return.
     */
    private int mCurrentSkin = SKIN_INVALID;

    static {
        // Register skin aware views
        OkSkin.registerViewAwareClass(MaterialButtonAware.class);
        OkSkin.registerViewAwareClass(SessionCardAware.class);
        OkSkin.registerViewAwareClass(HorizontalSingleActivatorAware.class);
        OkSkin.registerViewAwareClass(FloatingActionButtonAware.class);
        OkSkin.registerViewAwareClass(CardViewAware.class);
        OkSkin.registerViewAwareClass(EvlariaLineChatViewAware.class);
        OkSkin.registerViewAwareClass(CircleProgressViewAware.class);
        OkSkin.registerViewAwareClass(EvlariaActivityGraphViewAware.class);
        OkSkin.registerViewAwareClass(SimpleCircleProgressViewAware.class);
        OkSkin.registerViewAwareClass(LeaderBoardProgressBarAware.class);
        OkSkin.registerViewAwareClass(TintableImageViewAware.class);
        OkSkin.registerViewAwareClass(HomeBackgroundViewAware.class);
        OkSkin.registerViewAwareClass(FloatingActionMenusAware.class);
        OkSkin.registerViewAwareClass(NotableCardAware.class);
        OkSkin.registerViewAwareClass(ToolbarAware.class);
        OkSkin.registerViewAwareClass(RevealColorViewAware.class);
        OkSkin.registerViewAwareClass(EvlariaSleepGraphViewAware.class);
        OkSkin.registerViewAwareClass(SleepStoryCardAware.class);
        OkSkin.registerViewAwareClass(EvlariaDetailNumberCardAware.class);
        OkSkin.registerViewAwareClass(CircleProgressContentTextViewAware.class);
        OkSkin.registerViewAwareClass(HomeTabViewAware.class);
        OkSkin.registerViewAwareClass(GraphLegendViewAware.class);
        OkSkin.registerViewAwareClass(TextViewAware.class);
    }

    /**
     * Receives the application context from getInstance and keeps it for the singleton's lifetime;
     * the device listener registered here has no matching removal in this class.
     */
    private SkinManager(Context context) {
        mContext = context;
        DeviceManager.getInstance().addOnDeviceChangeListener(new DeviceManager.OnDeviceChangeListener() {
            @Override
            public void onDeviceAdded(@Nullable Device device) {
                // A null device means standalone mode; nothing is applied, so the current skin
                // stays as it was.
                if (device == null) {
                    // Standalone mode, what skin to apply?
                    MLog.i(TAG, "Standalone have no skin");
                } else {
                    SkinInfo skinInfo = device.getSkinInfo();
                    MLog.i(TAG, "onDeviceAdded, device default skin: " + skinInfo.defaultSkin);
                    // applySkin ignores an id equal to the current one, so re-adding a device
                    // whose default skin is already showing changes nothing.
                    applySkin(skinInfo.defaultSkin);
                }
            }

            @Override
            public void onDeviceRemoved(@Nullable Device device) {
                // Only a non-null removal resets to Swarovski; a null removal is ignored.
                if (device != null) {
                    // Device unpaired
                    applySkin(SKIN_SWAROVSKI);
                }
            }

            @Override
            public void onDeviceSwitched(@Nullable Device originalDevice, @Nullable Device newDevice) {
                // Unlike onDeviceAdded with null, switching to standalone does reset the skin to
                // Swarovski.
                if (newDevice == null) {
                    MLog.i(TAG, "Switched to standalone, reset skin");
                    applySkin(SKIN_SWAROVSKI);
                } else {
                    SkinInfo skinInfo = newDevice.getSkinInfo();
                    MLog.i(TAG, "onDeviceSwitched, device default skin: " + skinInfo.defaultSkin);
                    applySkin(skinInfo.defaultSkin);
                }
            }
        });
    }

    /**
     * The unlocked first check skips locking once the instance exists; the second check under the
     * lock stops two threads from both constructing it. Only the first caller's context is used,
     * and later context arguments are ignored.
     */
    public static SkinManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SkinManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * readCurrentSkin never returns SKIN_INVALID, so this applies a skin unless a device callback
     * has already applied the same id.
     */
    public void init() {
        applySkin(readCurrentSkin());
    }

    /**
     * Builds a new Skin on each call; SKIN_DEFAULT and any unlisted id, including SKIN_INVALID,
     * fall through to OriginalSkin, so the result is never null.
     */
    private Skin createSkin(int skinId) {
        Skin skin = null;
        switch (skinId) {
            case SKIN_SWAROVSKI:
                skin = new SwarovskiSkin(mContext, SKIN_NAME_SWAROVSKI);
                break;

            case SKIN_BLACK:
                skin = new DarkSkin(mContext, SKIN_NAME_BLACK);
                break;

            case SKIN_ZEST:
                skin = new DarkSkin(mContext, SKIN_NAME_ZEST);
                break;

            case SKIN_WAVE:
                skin = new LightSkin(mContext, SKIN_NAME_WAVE);
                break;

            case SKIN_REEF:
                skin = new LightSkin(mContext, SKIN_NAME_REEF);
                break;

            case SKIN_FUCHSIA:
                skin = new LightSkin(mContext, SKIN_NAME_FUCHSIA);
                break;

            case SKIN_RED:
                skin = new LightSkin(mContext, SKIN_NAME_RED);
                break;

            case SKIN_CHAMPAGNE:
                skin = new LightSkin(mContext, SKIN_NAME_CHAMPAGNE);
                break;

            case SKIN_CORAL:
                skin = new LightSkin(mContext, SKIN_NAME_CORAL);
                break;

            case SKIN_GLASS:
                skin = new LightSkin(mContext, SKIN_NAME_GLASS);
                break;

            case SKIN_STORM:
                skin = new LightSkin(mContext, SKIN_NAME_STORM);
                break;

            case SKIN_TOPAZ:
                skin = new LightSkin(mContext, SKIN_NAME_TOPAZ);
                break;

            case SKIN_WINE:
                skin = new LightSkin(mContext, SKIN_NAME_WINE);
                break;

            case SKIN_SPEEDO:
                skin = new LightSkin(mContext, SKIN_NAME_SPEEDO);
                break;

            case SKIN_IWC:
                skin = new IwcSkin(mContext, SKIN_NAME_IWC);
                break;

            case SKIN_DEFAULT:
            default:
                skin = new OriginalSkin(mContext);
                break;

        }
        return skin;
    }

    /**
     * Chooses a color resource for the id and resolves it through ContextCompat; IWC reuses the
     * black accent, and SKIN_DEFAULT or any unlisted id falls back to R.color.colorAccent.
     */
    public int getSkinAccentColor(int skinId){
        int colorRes;
        switch (skinId){
            case SKIN_SWAROVSKI:
                colorRes = R.color.colorAccent_skin_swarovski;
                break;

            case SKIN_BLACK:
                colorRes = R.color.colorAccent_skin_black;
                break;
            case SKIN_IWC:
                colorRes = R.color.colorAccent_skin_black;
                break;

            case SKIN_ZEST:
                colorRes = R.color.colorAccent_skin_zest;
                break;

            case SKIN_WAVE:
                colorRes = R.color.colorAccent_skin_wave;
                break;

            case SKIN_REEF:
                colorRes = R.color.colorAccent_skin_reef;
                break;

            case SKIN_FUCHSIA:
                colorRes = R.color.colorAccent_skin_fuchsia;
                break;

            case SKIN_RED:
                colorRes = R.color.colorAccent_skin_red;
                break;

            case SKIN_CHAMPAGNE:
                colorRes = R.color.colorAccent_skin_champagne;
                break;

            case SKIN_CORAL:
                colorRes = R.color.colorAccent_skin_coral;
                break;

            case SKIN_GLASS:
                colorRes = R.color.colorAccent_skin_glass;
                break;

            case SKIN_STORM:
                colorRes = R.color.colorAccent_skin_storm;
                break;
            case SKIN_TOPAZ:
                colorRes = R.color.colorAccent_skin_topaz;
                break;
            case SKIN_WINE:
                colorRes = R.color.colorAccent_skin_wine;
                break;
            case SKIN_SPEEDO:
                colorRes = R.color.colorAccent_skin_speedo;
                break;

            default:
                colorRes = R.color.colorAccent;
                break;
        }
        return ContextCompat.getColor(mContext, colorRes);
    }
    /**
     * Example: for SKIN_IWC this returns Color.BLACK, while getSkinAccentColor(SKIN_IWC) returns
     * the colorAccent_skin_black resource; every other id returns its accent color.
     */
    @ColorInt
    public int getSkinCircleIndicatorColor(int skinId) {
        @ColorInt int color;
        switch (skinId) {
            case SKIN_BLACK:
            case SKIN_IWC:
                // Pure black instead of the accent color
                color = Color.BLACK;
                break;

            default:
                color = getSkinAccentColor(skinId);
                break;
        }
        return color;
    }

    /**
     * Get the switchable skin list of specified device.
     *
     * @param device the device, or null in standalone mode
     * @return a list contains the skin ids
     */
    @NonNull
    public int[] getSwitchableSkins(@Nullable Device device) {
        int[] skins;
        // Standalone mode offers exactly one choice, the Swarovski skin.
        if (device == null) {
            // Standalone
            skins = new int[]{SKIN_SWAROVSKI};
        } else {
            SkinInfo skinInfo = device.getSkinInfo();
            // Copies into a new array, so callers can change the result without altering the
            // device's SkinInfo.
            skins = new int[skinInfo.supportedSkins.length];
            System.arraycopy(skinInfo.supportedSkins, 0, skins, 0, skinInfo.supportedSkins.length);
        }
        return skins;
    }

    public int getCurrentSkin() {
        return mCurrentSkin;
    }

    public boolean isHomeBackgroundLight(int skinId) {
        // Only the Swarovski id counts as having a light home background; every other id,
        // including SKIN_DEFAULT, returns false.
        return skinId == SKIN_SWAROVSKI;
    }

    public void applySkin(int skinId) {
        MLog.i(TAG, "applySkin: " + skinId);
        // Re-applying the current id skips the rebuild, the save and the listener calls.
        if (mCurrentSkin == skinId) {
            MLog.w(TAG, "applySkin: already " + skinId);
            return;
        }

        // The order matters: the id is recorded and the skin installed in OkSkin before listeners
        // run, so getCurrentSkin and OkSkin already reflect the new skin inside onSkinChanged.
        mCurrentSkin = skinId;
        Skin skin = createSkin(mCurrentSkin);
        OkSkin.setSkin(skin);
        persistCurrentSkin(mCurrentSkin);
        notifySkinChanged(skin);
    }

    private int readCurrentSkin() {
        // Returns the saved id unchanged when one exists; SKIN_INVALID here means nothing was
        // saved.
        int skin = SharedPreferencesUtils.sharedInstance().getInt(
                "shared_ref", "current_skin", SKIN_INVALID);

        if (skin == SKIN_INVALID) {

            // Fallback used when the use_device_skin flag is off, when there is no current device,
            // or when the device offers only SKIN_DEFAULT.
            skin = SKIN_DEFAULT;

            if (isUseDeviceSkin()) {
                // Didn't use skin before, use device skin
                Device device = DeviceManager.getInstance().getCurrentDevice();
                if (device != null) {
                    SkinInfo skinInfo = device.getSkinInfo();
                    // Takes the first supported id that is not the default; for example,
                    // supportedSkins {0, 4, 7} yields 4 (SKIN_WAVE), and an empty array leaves
                    // SKIN_DEFAULT.
                    for (int availableSkin : skinInfo.supportedSkins) {
                        if (availableSkin != SKIN_DEFAULT) {
                            skin = availableSkin;
                            break;
                        }
                    }
                }
            }

            // Saving the choice means the next startup reads it directly and skips this selection.
            persistCurrentSkin(skin);
        }

        return skin;
    }

    private boolean isUseDeviceSkin() {
        // Returns false when the flag was never written, so the device skin is used only after
        // something sets it to true.
        return SharedPreferencesUtils.sharedInstance().getBoolean(
                "shared_ref", "use_device_skin", false);
    }

    private void persistCurrentSkin(int skinId) {
        // Uses the same "shared_ref" / "current_skin" pair that readCurrentSkin reads; changing
        // one requires changing the other.
        SharedPreferencesUtils.sharedInstance().saveInt(
                "shared_ref", "current_skin", skinId);
    }

    private void notifySkinChanged(Skin skinData) {
        // Iterates the live ArrayList, so a listener must not add or remove listeners inside
        // onSkinChanged, or the iteration throws ConcurrentModificationException.
        for (OnSkinChangedListener listener : mOnSkinChangedListeners) {
            listener.onSkinChanged(skinData);
        }
    }

    public interface OnSkinChangedListener {
        /**
         * Receives the same Skin instance that applySkin just passed to OkSkin.setSkin.
         */
        void onSkinChanged(Skin newSkin);
    }

    public void addOnSkinChangedListener(OnSkinChangedListener l) {
        // The contains check keeps each listener once, so it hears each change only once.
        if (!mOnSkinChangedListeners.contains(l)) {
            mOnSkinChangedListeners.add(l);
        }
    }

    public void removeOnSkinChangedListener(OnSkinChangedListener l) {
        // Removing a listener that was never added does nothing.
        if (mOnSkinChangedListeners.contains(l)) {
            mOnSkinChangedListeners.remove(l);
        }
    }
}
