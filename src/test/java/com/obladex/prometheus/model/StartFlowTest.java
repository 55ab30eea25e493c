package com.obladex.prometheus.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What LauncherActivity reads to choose the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Before
    public void setUp() {
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
    }

    @Test
    public void aFreshDatabaseHasNoUserNoProfileAndNoLinkedDevice() {
        assertNull(User.getCurrentUser());
        assertNull(ProfileService.getInstance().getCurrentProfile().getServerId());
        assertTrue(PedometerService.getInstance().hasNeverLinkDevice());
    }

    @Test
    public void aSignedInUserWithALinkedDeviceIsReadBack() {
        User.saveEmailAndAuthToken("a@b.c", "token");
        User.saveUserFromServer("u1", "a@b.c");
        Profile profile = new Profile();
        profile.setServerId("p1");
        profile.addStandalone();
        ProfileService.getInstance().saveOrUpdate(profile);
        ProfileService.getInstance().cleanUp();
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("SH0AZ00001");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();

        assertEquals("u1", User.getCurrentUser().getUserId());
        assertEquals("token", User.getCurrentUser().getAuthorization());
        assertEquals("p1", ProfileService.getInstance().getCurrentProfile().getServerId());
        assertEquals(1, ProfileService.getInstance().getCurrentProfile().getDeviceStatus());
        assertFalse(PedometerService.getInstance().hasNeverLinkDevice());
        assertEquals("d1", PedometerService.getInstance().getCurrentDevice().getServerId());
    }
}
