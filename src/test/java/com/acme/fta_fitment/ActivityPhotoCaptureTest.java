/*
 * Robolectric test of the capture screen: it opens the screen with vehicle extras and checks the
 * four labels, taps capture and checks that a camera intent was started for a result, then feeds
 * back an OK result holding a bitmap and checks that the image view shows that bitmap.
 */
package com.acme.fta_fitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoCaptureTest {

    @Test
    public void showsVehicleAndThePhotoTheCameraTook() {
        Intent vehicle = new Intent().putExtra("reg_no", "GJ01AB1234").putExtra("chassis_num", "MA3EWDE1S00123456")
                .putExtra("appType", "NB").putExtra("strdatetime", "2026-12-01");
        // setup() runs create, start and resume, so the labels are filled before they are read.
        ActivityPhotoCapture screen = Robolectric.buildActivity(ActivityPhotoCapture.class, vehicle).setup().get();
        assertEquals("Registration No: GJ01AB1234", text(screen, R.id.txt_reg_no));
        assertEquals("Chassis No: MA3EWDE1S00123456", text(screen, R.id.txt_chassis_no));
        assertEquals("Application Type: NB", text(screen, R.id.txt_app_type));
        assertEquals("Date: 2026-12-01", text(screen, R.id.txt_date));

        screen.findViewById(R.id.btn_capture).performClick();
        // Robolectric records started activities instead of launching them; receiveResult uses
        // this recorded intent to find the request code it was started with.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView image = screen.findViewById(R.id.img_photo);
        // assertSame shows that the very bitmap from the result extra reached the view.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /**
     * Reads a label's shown text as a plain string for comparison.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
