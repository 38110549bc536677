/*
 * Tests the splash screen against the local HTTP server of FitmentApiServer. No connected network,
 * or a server answering every request with 503, must give an "Error" alert whose OK closes the
 * splash. When the server reports version 8 the splash stores the base URL and version and opens
 * the vehicle number screen; a higher version shows an update alert whose button opens the store
 * listing and leaves the splash open. Answers come from a background request, so each test idles
 * the main looper through MainLooper until the awaited state appears.
 */
package com.acme.fta_fitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.acme.fta_fitment.utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.FitmentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashScreenTest {

    @Before
    public void startServer() throws Exception {
        // The server starts only on the first call in the JVM, so calling it before every test
        // costs nothing.
        FitmentApiServer.start();
    }

    @After
    public void serveVersion8AndAnswer() {
        // Clearing both properties puts the server back to version 8 and to answering, so one
        // test's setting does not carry into the next.
        System.clearProperty("stub.version");
        System.clearProperty("stub.down");
    }

    @Test
    public void noConnectedNetworkShowsErrorAndOkClosesSplash() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // A missing network and a disconnected one must give the same error; each pass opens a
        // fresh splash.
        for (NetworkInfo info : new NetworkInfo[] {null, disconnected}) {
            shadowOf(cm).setActiveNetworkInfo(info);
            assertErrorAndOkClosesSplash("No Network Connection Found!!! Please Connect to the Internet.");
        }
    }

    @Test
    public void serverNotAnsweringShowsErrorAndOkClosesSplash() throws Exception {
        // Makes the server answer every request with 503.
        System.setProperty("stub.down", "true");
        assertErrorAndOkClosesSplash("Server not responding...");
    }

    private static void assertErrorAndOkClosesSplash(String message) throws Exception {
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        // The alert appears only after the background check ends, so the looper is idled until one
        // exists.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void version8StoresServerAndOpensVehicleNumberScreen() throws Exception {
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        MainLooper.idleUntil(splash::isFinishing);

        // The server sends this URL as ResponseURL and "8" as virson for action getUrl when
        // stub.version is unset.
        assertEquals("http://fitment-api.example/appacme/fitment_api.php?", PreferenceConnector.readString(splash, "base_url", ""));
        assertEquals("8", PreferenceConnector.readString(splash, "version_code", ""));
        assertEquals(ActivityVehicleNumber.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionAsksForUpdateInStore() throws Exception {
        // The server now reports version 9 instead of 8, which the test expects to trigger the
        // update alert.
        System.setProperty("stub.version", "9");
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HSRP", shadowOf(alert).getTitle().toString());
        assertEquals("A new version of the app is available. Please update.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store intent is started from the click handler, so the looper is idled until it is
        // recorded.
        MainLooper.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.acme.fta_fitment", store.getDataString());
        assertFalse(splash.isFinishing());
    }
}
