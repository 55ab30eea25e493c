/*
 * Exercises social features against a stub cloud server. signUp creates accounts and profiles
 * through APIClient and leaves the API authorized as that user; Outcome collects Volley responses;
 * waitFor pumps the main looper, where Volley delivers. The first test goes from friend search to
 * request, confirmation and leaderboard, switching the API authorization between Bob and Ann. The
 * second picks a feed in the toolbar spinner and taps its header; the third turns a push broadcast
 * into a notification and follows it to the home screen. mProfile is shared state: each signUp
 * replaces it with the server's copy of the profile it just created.
 */
package com.obladex.prometheus.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.api.request.social.SocialFriendToMeRequest;
import com.obladex.prometheus.common.FriendRequestExecutor;
import com.obladex.prometheus.common.widget.FriendRequestView;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * From the social tab Ann finds Bob and asks him to be friends, Bob accepts, and Bob shows on
 * Ann's leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FriendsTest {
    private final CloudApiServer mServer = new CloudApiServer();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        // HomeDataLoader is a singleton, so its start dates are cleared both before and after each
        // test.
        HomeDataLoader.getInstance().clearStartDates();
    }

    @After
    public void tearDown() {
        mServer.stop();
        HomeDataLoader.getInstance().clearStartDates();
    }

    @Test
    public void anAcceptedFriendRequestPutsTheFriendOnTheLeaderboard() throws Exception {
        // Ann signs up last, so mProfile and the API authorization are hers when the home screen
        // is built.
        String bob = signUp("bob@example.com", "Bob Stone", "bobby");
        String ann = signUp("ann@example.com", "Ann Lee", "annie");
        // The server's profile and user id are also stored locally, making Ann the signed-in user
        // of the app.
        ProfileService.getInstance().saveOrUpdate(mProfile);
        User.saveUserFromServer(mProfile.getServerId(), "ann@example.com");

        // From her social tab, Ann opens the friend search, searches for Bob and taps his add button.
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        HomeStoryActivity start = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        start.getTabLayout().getTabAt(1).select();
        start.findViewById(R.id.social_find_friends).performClick();
        // Robolectric only records the started activity, so the search screen is built from the
        // captured intent.
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(SearchFriendsActivity.class.getName(), opened.getComponent().getClassName());
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class, opened).setup().get();
        MenuItem item = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("bobb", true);
        final ListView results = search.getFiendListView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getCount() == 1;
            }
        });
        results.getAdapter().getView(0, null, results).findViewById(R.id.friend_list_item_add_btn).performClick();

        // Bob confirms the request shown to him.
        PrometheusApi.getInstance().setAuthorization(bob);
        Outcome<SocialFriendToMeRequest> toBob = new Outcome<>();
        // Polls up to 50 times; each pass uses a new Outcome, because a response kept from an
        // earlier pass would end the wait before Bob's request was listed.
        for (int i = 0; i < 50 && (toBob.response == null || toBob.response.friends.isEmpty()); i++) {
            toBob = new Outcome<>();
            APIClient.SocialApi.searchFriendsRequestToMe(toBob);
            toBob.await();
        }
        final FriendRequestView request = new FriendRequestView(search);
        request.setValue(new FriendWrapper(toBob.response.friends.get(0), 2));
        request.setRequestExecutor(new FriendRequestExecutor());
        // Giving the view a parent lets the wait below treat its removal from that parent as the
        // confirmation having finished.
        new FrameLayout(search).addView(request);
        request.findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return request.getParent() == null;
            }
        });

        // Ann's home loads her social tab, whose board shows Bob.
        PrometheusApi.getInstance().setAuthorization(ann);
        final HomeStoryActivity home = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return showsText(home.findViewById(R.id.social_leaderboard_listview), "Bob Stone");
            }
        });
    }

    @Test
    public void tappingTheWorldFeedHeaderKeepsTheFeedOpen() throws Exception {
        signUp("ann@example.com", "Ann Lee", "annie");
        ProfileService.getInstance().saveOrUpdate(mProfile);
        User.saveUserFromServer(mProfile.getServerId(), "ann@example.com");

        // Once her social tab shows its board, Ann picks World in the toolbar's spinner and taps
        // the feed's header row.
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        ActivityController<HomeStoryActivity> controller = Robolectric.buildActivity(HomeStoryActivity.class).setup();
        final HomeStoryActivity home = controller.get();
        home.getTabLayout().getTabAt(1).select();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ann's own name on the board marks that the social tab has loaded.
                return showsText(home.findViewById(R.id.social_leaderboard_listview), "Ann Lee");
            }
        });
        ((Spinner) home.findViewById(R.id.action_choose_today_yesterday_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView feed = (ListView) home.findViewById(R.id.social_feed_listview);
        // Position 0 of the feed list is its header row.
        feed.performItemClick(feed.getChildAt(0), 0, feed.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed.isShown());
        // The activity is destroyed so it does not stay alive into later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFriendRequestNotificationOpensHomeOnTheProfileTab() throws Exception {
        signUp("ann@example.com", "Ann Lee", "annie");
        mProfile.addStandalone();
        ProfileService.getInstance().saveOrUpdate(mProfile);
        User.saveUserFromServer(mProfile.getServerId(), "ann@example.com");
        HomeDataLoader.getInstance().buildCurrentEmptyDay();

        // Bob's friend request reaches Ann's phone as a push, and she taps its notification.
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast carries the push payload as JSON under the extra the receiver reads.
        context.sendBroadcast(new Intent("com.evlaria.swarovski.UPDATE_STATUS").putExtra("com.parse.Data",
                "{\"alert\":\"bobby wants to be your friend\",\"category\":1,\"type\":4,\"uid\":\"u2\",\"handle\":\"bobby\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in the notification's PendingIntent is what a tap would deliver to the
        // launcher.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tapped).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeStoryActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<HomeStoryActivity> controller = Robolectric.buildActivity(HomeStoryActivity.class, opened).setup();
        // Index 3 is the page the notification's intent asks home to open.
        assertEquals(3, controller.get().getCurrentPageIndex());
        controller.pause().stop().destroy();
    }

    private Profile mProfile;

    /** Signs a user up with a profile on the server; returns the token. */
    private String signUp(String email, String name, String handle) throws Exception {
        Outcome<SignUpRequest> signUp = new Outcome<>();
        // The sign-up response carries the auth token, which must be set before createProfile so
        // the profile is created for this user.
        APIClient.AuthApi.signUp(email, "secret12", signUp);
        PrometheusApi.getInstance().setAuthorization(signUp.await().authToken);
        mProfile = new Profile();
        mProfile.setName(name);
        mProfile.setHandle(handle);
        Outcome<ProfileRequest> created = new Outcome<>();
        APIClient.ProfileApi.createProfile(created, mProfile);
        // mProfile is replaced by the server's copy, which carries the server id later used by
        // saveUserFromServer.
        mProfile = created.await().profile;
        return signUp.response.authToken;
    }

    /** Runs the main looper, where Volley delivers, until the condition holds or 5 s have passed. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 passes of idle plus a 10 ms sleep, about 5 s, then the final check fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static boolean showsText(View view, String text) {
        // A matching TextView counts only while it is actually on screen, so hidden rows holding
        // the name do not satisfy the wait.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // The instanceof check in the loop condition makes plain views skip the loop and return
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static class Outcome<T> implements RequestListener<T> {
        /**
         * Null until onResponse runs; await waits for it to become non-null.
         */
        T response;

        T await() throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return response != null;
                }
            });
            return response;
        }

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley error fails the test; it is thrown on the main looper while waitFor is
            // pumping it.
            throw new AssertionError(error);
        }
    }
}
