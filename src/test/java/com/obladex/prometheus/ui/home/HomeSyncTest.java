package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A walk and a night synced from home show there, with the activity graph, and come back from the
 * server on a fresh install's sign-in.
 */
public class HomeSyncTest extends HomeSyncFlow {

    @Test
    public void theSyncedDaysShowOnHomeAndComeBackOnAFreshInstall() throws Exception {
        assertTrue(showsText(mHome, "Walking"));
        assertTrue(showsText(mHome, "Sleep"));
        assertTrue(graphHasActivity());

        signInOnAFreshInstall();
        assertTrue(showsText(mHome, "Walking"));
        assertTrue(showsText(mHome, "Sleep"));
        assertTrue(graphHasActivity());
    }
}
