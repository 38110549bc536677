/*
 * Tests the vehicle number screen, opened with the intent the splash starts after fetching the
 * base URL from the local server. They drive its fields, buttons and number dialogs and check
 * either the "Alert" dialog each failed check ends with, or the capture screen it opens with the
 * vehicle's data. The server records the last query in lastQuery, which shows whether rto_id was
 * sent. Each wait idles the main looper through MainLooper, because server answers arrive from the
 * background.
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
import android.view.KeyEvent;
import android.widget.EditText;

import com.acme.fta_fitment.utils.PreferenceConnector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.FitmentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleNumberTest {

    ActivityVehicleNumber screen;

    /** Opens the screen as the app does: the splash asks the server for its base URL and starts it. */
    @Before
    public void openFromSplash() throws Exception {
        FitmentApiServer.start();
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        MainLooper.idleUntil(splash::isFinishing);
        // Passing on the intent the splash started gives the screen the same extras it gets when
        // the app runs normally.
        screen = Robolectric.buildActivity(ActivityVehicleNumber.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newFormatNumberIsCheckedAsGujaratNumber() throws Exception {
        type(R.id.edt_vehicle_city, "01");
        type(R.id.edt_vehicle_series, "AB");
        // The number field is still empty, so this tap is expected to fail validation before any
        // request.
        click(R.id.activity_vehiclenumber_btn_go);
        assertAlert("Fill All Details First");

        type(R.id.edt_vehicle_vehicle_number, "1234");
        ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen report no network; the saved network is put back
        // right after, so later taps reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.activity_vehiclenumber_btn_go);
        assertAlert("Network Not Found");
        shadowOf(cm).setActiveNetworkInfo(network);

        String baseUrl = PreferenceConnector.readString(screen, "base_url", "");
        // Nothing answers on port 1, so the check fails and the screen is expected to report that
        // the server is not responding; the real base URL is restored afterwards.
        PreferenceConnector.writeString(screen, "base_url", "http://fitment-api.example:1/?");
        click(R.id.activity_vehiclenumber_btn_go);
        assertAlert("Server not responding...");
        PreferenceConnector.writeString(screen, "base_url", baseUrl);

        type(R.id.edt_vehicle_vehicle_number, "9999");
        click(R.id.activity_vehiclenumber_btn_go);
        // The expected text joins the typed fields behind a GJ prefix; numbers missing from
        // stubs/vehicles.csv get this message from the server.
        assertAlert("Vehicle GJ01AB9999 is not registered for fitment");

        // The transfer dialog checks its number the same way and reports an unknown number with
        // the same message.
        next(dialog(R.id.activity_vehiclenumber_btn_transfer), "GJ05CD9999");
        assertAlert("Vehicle GJ05CD9999 is not registered for fitment");
        type(R.id.edt_vehicle_vehicle_number, "1234");
        click(R.id.activity_vehiclenumber_btn_go);
        // A number found through the regular fields opens capture with transfer "regular" and Flag
        // NewDealer, plus the details the server returned.
        Intent capture = capture("GJ01AB1234", "regular");
        assertEquals("NewDealer", capture.getStringExtra("Flag"));
        assertEquals("MA3EWDE1S00123456", capture.getStringExtra("chassis_num"));
        assertEquals("NB", capture.getStringExtra("appType"));
        assertEquals("2026-12-01", capture.getStringExtra("strdatetime"));
        // json_data carries the server's data object as a JSON string.
        assertEquals("GJ01AB1234", new JSONObject(capture.getStringExtra("json_data")).getString("reg_no"));
    }

    @Test
    public void transferNumberOpensCaptureAsOldDealer() throws Exception {
        // An empty number in the dialog is rejected before any request.
        next(dialog(R.id.activity_vehiclenumber_btn_transfer), "");
        assertAlert("Enter Number First");

        next(dialog(R.id.activity_vehiclenumber_btn_other_format), "MH12XY9999");
        assertAlert("Vehicle MH12XY9999 is not registered for fitment");
        next(dialog(R.id.activity_vehiclenumber_btn_transfer), "GJ05CD5678");
        assertEquals("OldDealer", capture("GJ05CD5678", "true").getStringExtra("Flag"));
        // Checks through the transfer dialog send no rto_id, unlike the other-format dialog and
        // the number field.
        assertFalse(FitmentApiServer.lastQuery.contains("rto_id"));
    }

    @Test
    public void otherFormatNumberIsCheckedWithRto() throws Exception {
        next(dialog(R.id.activity_vehiclenumber_btn_other_format), "MH12XY4321");
        capture("MH12XY4321", "true");
        assertTrue(FitmentApiServer.lastQuery.contains("&rto_id=0"));
    }

    @Test
    public void numberFieldOnScreenIsCheckedWithRto() throws Exception {
        type(R.id.edt_number, "MH12XY4321");
        click(R.id.activity_vehiclenumber_btn_next);
        capture("MH12XY4321", "true");
        assertTrue(FitmentApiServer.lastQuery.contains("&rto_id=0"));
    }

    @Test
    public void backKeyStaysWebLinkOpensPortalAndExitCloses() throws Exception {
        // A full back press, down then up, is expected to leave the screen open.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());

        click(R.id.txtWebVehicle);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company-portal.example", browser.getDataString());

        // The exit button is expected to close the screen.
        click(R.id.btn_capture_exit);
        assertTrue(screen.isFinishing());
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private AlertDialog dialog(int buttonId) {
        // Each number dialog is expected to carry the title "Vehicle Number".
        click(buttonId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vehicle Number", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void next(AlertDialog dialog, String number) throws Exception {
        ((EditText) dialog.findViewById(R.id.edt_number)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is dismissed, after which the check it started has begun.
        MainLooper.idleUntil(() -> !dialog.isShowing());
    }

    /** Waits for the registration check, then for the alert it ends with. */
    private void assertAlert(String message) throws Exception {
        // pDialog stays null when validation fails before any request, so a null progress dialog
        // also ends the wait.
        MainLooper.idleUntil(() -> screen.pDialog == null || !screen.pDialog.isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
    }

    /** Waits for the registration check, then for the capture screen it opens with the vehicle. */
    private Intent capture(String regNo, String transfer) throws Exception {
        // The screen finishes once it has started capture, so finishing marks that the started
        // intent can be read.
        MainLooper.idleUntil(screen::isFinishing);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPhotoCapture.class.getName(), capture.getComponent().getClassName());
        assertEquals(regNo, capture.getStringExtra("reg_no"));
        assertEquals(transfer, capture.getStringExtra("transfer"));
        return capture;
    }
}
