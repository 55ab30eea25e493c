/*
 * Runs the device tab of HomeStoryActivity against a simulated Ray tracker and a local
 * CloudApiServer. After sign-up and a stored current pedometer, the tab writes a custom mode to
 * the tracker. A click on the third music choice changes slot 3 of that mode to the next-song key.
 * The resulting button from DeviceCacheManager is then sent through LinkApiClient and fetched
 * back. The send helper turns each Volley request into a blocking call by idling the main looper.
 */
package com.obladex.prometheus.link.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.setting.flashlink.CustomModeEnum;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.link.api.LinkApiClient;
import com.obladex.prometheus.link.api.request.GetButtonRequest;
import com.obladex.prometheus.link.api.request.LinkNewButtonRequest;
import com.obladex.prometheus.link.api.request.UpdateMappingRequest;
import com.obladex.prometheus.link.enums.ButtonAction;
import com.obladex.prometheus.link.model.Button;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.DeviceCacheManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.HomeStoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * On the device tab the user maps the Ray's triple press to "next song": the tracker gets the
 * media key, and link.api takes the mapping to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkCommandSettingsControllerTest {
    /**
     * The same serial is used for the stored pedometer, the simulated tracker and every link
     * request, which ties them together.
     */
    private static final String SERIAL = "B0RAZ00001";
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void aCommandPickedForTheTriplePressReachesTheTrackerAndTheServer() throws Exception {
        CloudApiServer server = new CloudApiServer();
        server.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        // The token goes both to the API client, for the later requests, and to the stored user.
        String token = this.<SignUpRequest>send(l -> APIClient.AuthApi.signUp("a@b.c", "secret12", l)).authToken;
        PrometheusApi.getInstance().setAuthorization(token);
        User.saveEmailAndAuthToken("a@b.c", token);
        User.saveUserFromServer("u1", "a@b.c");
        Profile profile = new Profile();
        profile.setServerId("p1");
        ProfileService.getInstance().saveOrUpdate(profile);
        // The pedometer is marked current and given a server id before the activity starts, so the
        // device tab finds it at launch.
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString(SERIAL);
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();
        SimulatedTracker tracker = new SimulatedTracker(SERIAL, "Ray", "B00.0.40r");
        SimulatedTrackerInstaller.install(tracker, ADDRESS);
        // Clearing the start dates and building today's empty day prepares the home data the
        // activity reads; the dates are cleared again at the end.
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();

        // The device tab first maps the triple press to play/pause by itself.
        HomeStoryActivity home = Robolectric.buildActivity(HomeStoryActivity.class,
                new Intent().putExtra("prometheus.intent.extra.TAB", 2)).setup().get();
        // Up to 40 steps of 500 ms fake time, waiting for the tab's first custom mode to reach the
        // tracker.
        for (int i = 0; i < 40 && tracker.getCustomMode() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        ((ViewGroup) home.findViewById(R.id.prefs_container_music)).getChildAt(2).performClick(); // next song
        // Slot 3 of the custom mode holds the key code checked here; the loop ends once it shows
        // next song, or after 40 steps.
        for (int i = 0; i < 40 && tracker.getCustomMode()[3] != CustomModeEnum.KeyCode.MEDIA_NEXT_SONG.getId(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(CustomModeEnum.KeyCode.MEDIA_NEXT_SONG.getId(), tracker.getCustomMode()[3]);
        Button button = DeviceCacheManager.getInstance().getButton(SERIAL);
        assertEquals(ButtonAction.MUSIC_NEXT_SONG, button.getTripleTapAction());

        // Creates the button on the server, pushes its mappings and then fetches it back, so the
        // triple-tap action checked below comes from the server.
        this.<LinkNewButtonRequest>send(l -> LinkApiClient.linkNewButton(SERIAL, button.getMode(), l));
        this.<UpdateMappingRequest>send(l -> LinkApiClient.updateMapping(SERIAL, button.getMode(), button.getMappings(), l));
        GetButtonRequest fetched = send(l -> LinkApiClient.fetchButtonBySerialNumber(SERIAL, l));
        assertEquals(ButtonAction.MUSIC_NEXT_SONG, fetched.button.getTripleTapAction());
        HomeDataLoader.getInstance().clearStartDates();
        server.stop();
    }

    /**
     * Runs the main looper, where Volley delivers, until the request has answered, and gives
     * back its answer (an error fails the cast).
     */
    @SuppressWarnings("unchecked")
    private <T> T send(Consumer<RequestListener<T>> request) throws InterruptedException {
        final Object[] answer = new Object[1];
        request.accept(new RequestListener<T>() {
            @Override
            public void onResponse(T response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error lands in the same slot as a response.
                answer[0] = error;
            }
        });
        // At most 500 rounds of idle plus a 10 ms sleep; with no answer the loop ends and null is
        // returned.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (T) answer[0];
    }
}
