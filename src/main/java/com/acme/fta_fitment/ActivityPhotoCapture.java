/*
 * Shows the vehicle details handed over in the starting intent and lets the user take a photo with
 * the camera app, then shows the returned picture. onCreate binds the views through initWidget,
 * fills the four labels from the intent extras and wires the button to start the camera for a
 * result. onActivityResult takes only the answer that carries REQUEST_CAPTURE and RESULT_OK and
 * puts its bitmap into the image view.
 */
package com.acme.fta_fitment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityPhotoCapture extends Activity {

    /**
     * Request code that onActivityResult checks to tell the camera's answer apart from any other
     * result.
     */
    static final int REQUEST_CAPTURE = 1;

    TextView txt_reg_no, txt_chassis_no, txt_app_type, txt_date;
    Button btn_capture;
    ImageView img_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_capture);

        // Must run before the setText calls below, which would otherwise use unset fields; a
        // missing extra shows as the word null after its label.
        initWidget();
        Intent intent = getIntent();
        txt_reg_no.setText("Registration No: " + intent.getStringExtra("reg_no"));
        txt_chassis_no.setText("Chassis No: " + intent.getStringExtra("chassis_num"));
        txt_app_type.setText("Application Type: " + intent.getStringExtra("appType"));
        txt_date.setText("Date: " + intent.getStringExtra("strdatetime"));

        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an output URI the camera app returns only a small bitmap in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            }
        });
    }

    private void initWidget() {
        txt_reg_no = (TextView) findViewById(R.id.txt_reg_no);
        txt_chassis_no = (TextView) findViewById(R.id.txt_chassis_no);
        txt_app_type = (TextView) findViewById(R.id.txt_app_type);
        txt_date = (TextView) findViewById(R.id.txt_date);
        btn_capture = (Button) findViewById(R.id.btn_capture);
        img_photo = (ImageView) findViewById(R.id.img_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the image view as it was.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            img_photo.setImageBitmap((Bitmap) data.getExtras().get("data"));
        }
    }
}
