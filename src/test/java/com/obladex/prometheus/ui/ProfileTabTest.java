/*
 * Exercises the profile tab of the home screen against the stub cloud API. The tests cover the
 * Settings menu item, choosing, cropping and uploading a new avatar, confirming an unchanged
 * weight, a partial reload of the profile data and the app gallery page. setUp signs up, stores a
 * current tracker, launches the app through the launcher until home is up and selects tab 3, so
 * every test starts on the profile tab. Activity results are handed back by hand through
 * Robolectric's shadows. Waits poll the main looper in 50 ms steps with a twenty-second limit.
 */
package com.obladex.prometheus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.event.ProfileDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.profile.AppGalleryActivity;
import com.obladex.prometheus.ui.setting.SettingsActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile tab of a signed-in user with a linked tracker, opened after the app is launched:
 * its Settings item, a new avatar and the app gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    /**
     * Started before the account is made and stopped after each test, so sign-up has an endpoint.
     */
    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * The home activity reached in setUp; selectTab works on it.
     */
    private HomeStoryActivity mHome;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        TestAccount.signUpWithProfile();
        // A current tracker in the database, so the launcher routes a signed-in user to home.
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("SC0AZ00001");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();
        mHome = (HomeStoryActivity) LauncherActivityTest.launchUntil(HomeStoryActivity.class);
        selectTab(3);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void settingsOpenFromTheProfileTabOnly() {
        mHome.findViewById(R.id.action_setting_item).performClick();
        // Clicking the item only records the Settings intent; nothing is launched.
        assertEquals(SettingsActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());

        // On the social tab the toolbar menu no longer holds the Settings item.
        selectTab(1);
        assertNull(((Toolbar) mHome.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_setting_item));
    }

    @Test
    public void aPickedAvatarIsCroppedSavedAndUploaded() throws Exception {
        mHome.findViewById(R.id.action_avatar).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                mHome.getString(R.string.choose_from_library)).performClick();
        // The library chooser was started for a result; its request is answered below with a file
        // uri.
        IntentForResult pick = shadowOf(mHome).getNextStartedActivityForResult();
        File picked = new File(mHome.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300 × 200 PNG is written to the cache directory and returned as the picked photo.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mHome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image makes the tab start the crop screen for a result, and that screen is
        // built from the same intent and saved.
        IntentForResult crop = shadowOf(mHome).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop screen's own result intent is passed back, as Android would pass it after the
        // screen finished.
        shadowOf(mHome).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The avatar field stays null until the upload has answered, so polling it waits up to 20
        // seconds for the round trip.
        for (long end = System.currentTimeMillis() + 20000; ProfileService.getInstance().getCurrentProfile().getAvatar() == null; ) {
            assertTrue("no avatar uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String avatar = ProfileService.getInstance().getCurrentProfile().getAvatar();
        // The stored avatar is a URL that answers HTTP 200, so the uploaded file is reachable.
        assertEquals(HttpURLConnection.HTTP_OK, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
    }

    @Test
    public void aWeightConfirmedUntouchedInTheSettingsIsKept() {
        // 141 lb is 63.96 kg, whose tenths round up to the next kilogram.
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        // The stored 141 is shown in metric, so the dialog's value is a conversion, and confirming
        // it must not write the rounded kilogram back.
        profile.setWeight(141);
        profile.setDisplayedWeightUnit(Constants.UNIT_SYSTEM_METRIC);
        ProfileService.getInstance().saveOrUpdate(profile);
        mHome.findViewById(R.id.action_setting_item).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup().get();
        // The title sits in the row that takes the tap.
        ((View) findText(settings.getWindow().getDecorView(), settings.getString(R.string.weight)).getParent().getParent()).performClick();
        // OK is tapped without moving the picker.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.alert_ok)).performClick();

        // The latest dialog stays showing until the settings screen has handled the answer, for up
        // to 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; ShadowDialog.getLatestDialog().isShowing(); ) {
            assertTrue("no answer to the weight", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Still 141 within 0.01, so the unchanged confirmation did not replace it with the rounded
        // conversion.
        assertEquals(141, ProfileService.getInstance().getCurrentProfile().getWeight(), 0.01);
    }

    @Test
    public void aReloadWithOnlyTheStatisticsMissingEndsWhenTheyArrive() {
        final ProfileDataLoader loader = ProfileDataLoader.getDefault();
        // The tab's own first load must finish first, or its end event would be recorded below.
        for (long end = System.currentTimeMillis() + 20000; loader.isLoading(); ) {
            assertTrue("the tab's load never ends", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        final List<Boolean> statisticsLoadedAtEachEnd = new ArrayList<>();
        // Records, at each finish event, whether the statistics request counts as loaded.
        Object subscriber = new Object() {
            @Subscribe
            public void onFinished(ProfileDataLoadFinishedEvent event) {
                statisticsLoadedAtEachEnd.add(loader.hasLoaded(ProfileDataLoader.PRFOFILE_DATA_LOAD_REQUEST_STATS));
            }
        };
        PrometheusBus.main.register(subscriber);
        // As the reload after a sync finds it when the statistics failed and the friends loaded.
        loader.resetLoadStatus();
        // Both friend requests are marked loaded and the statistics left unloaded, so the reload
        // has only the statistics to fetch.
        loader.setLoadedStatus(ProfileDataLoader.PRFOFILE_DATA_LOAD_REQUEST_FRIEND_APPROVED);
        loader.setLoadedStatus(ProfileDataLoader.PRFOFILE_DATA_LOAD_REQUEST_FRIEND_TOME);
        loader.loadProfileData();
        // Stops at the first finish event, whose entry must be true, so the load did not end
        // before the statistics arrived.
        for (long end = System.currentTimeMillis() + 20000; statisticsLoadedAtEachEnd.isEmpty(); ) {
            assertTrue("the reload never ends", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Unregistered before asserting, so the anonymous subscriber does not outlive the test on
        // the shared bus.
        PrometheusBus.main.unregister(subscriber);
        assertEquals("[true]", statisticsLoadedAtEachEnd.toString());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void theAppGalleryShowsThePartnerApps() throws Exception {
        mHome.findViewById(R.id.action_apps_gallery).performClick();
        Intent gallery = shadowOf(mHome).getNextStartedActivity();
        assertEquals(AppGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Setup makes the gallery's WebView post its request, which the shadow records.
        Robolectric.buildActivity(AppGalleryActivity.class, gallery).setup();

        // The page the gallery's WebView asks for, as the WebView would ask.
        HttpURLConnection page = (HttpURLConnection) new URL(PostingWebView.sUrl).openConnection();
        // The recorded body is replayed as a POST to the recorded URL.
        page.setDoOutput(true);
        page.getOutputStream().write(PostingWebView.sData);
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<li>RunKeeper</li>"));
    }

    /** Robolectric's WebView loads nothing: this one keeps what it is asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test can read what the WebView inside the activity posted; the last post
         * wins.
         */
        static String sUrl;
        static byte[] sData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            sUrl = url;
            sData = postData;
        }
    }

    /**
     * Idles the main looper so the tab switch has run before the next lookup.
     */
    private void selectTab(int index) {
        mHome.getTabLayout().getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * lets styled text match, and the result is null when nothing does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
