/*
 * Collects a vehicle registration number in one of three ways and asks the server, through
 * Check_Registration, whether it is registered. The main form joins "GJ" with the city, series and
 * number fields. The transfer dialog, the other-format dialog and the inline edt_number field
 * instead read a free-form number into vNumber and set IS_TRF_NUM or IS_OLD_NUM.
 * Check_Registration builds a GET URL from the stored base_url and dealer_id, fetches and parses
 * the JSON off the main thread, and on ResponseCode 200 fills app_type, chassis_number and
 * str_result_date. TypeSelection then forwards everything to ActivityPhotoCapture. The mode flags,
 * Flag and vNumber are shared fields that keep their values between lookups until an entry point
 * changes them.
 */
package com.acme.fta_fitment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.acme.fta_fitment.utils.PreferenceConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivityVehicleNumber extends Activity {

    EditText edt_city, edt_series, edt_VehicleNumber;

    Button btn_go, btn_transfer, btn_otherFormat,btn_exit,btn_go_old;

    public ProgressDialog pDialog;

    AlertDialog.Builder builder;

    public static String strUserName;

    HttpGet httpGet;
    HttpResponse response;
    HttpClient httpClient;
    String json, strRegNo;
    JSONObject objData;
    JSONObject objResponse,finalResult;
    String str_result_code,str_cmp_code;
    String str_result_date= "",str_result_msg= "",app_type,reg_no,chassis_number;
    String[] items;

    /**
     * Lookup mode flags. IS_TRF_NUM is set by the transfer dialog, and IS_OLD_NUM by the
     * other-format dialog and the inline field; both false means the GJ form. Together they decide
     * where Check_Registration takes strRegNo from, which URL it builds and which "transfer" extra
     * TypeSelection sends.
     */
    boolean IS_OLD_NUM = false, IS_TRF_NUM = false,IS_Other_NUM = false;
    /**
     * vNumber holds the free-form number typed into a dialog or the inline field. Flag is set to
     * "NewDealer" by btn_go and "OldDealer" by a transfer lookup, and is forwarded to
     * ActivityPhotoCapture as "Flag".
     */
    String vNumber = "",oldRtoCode = "",Flag="";
    private TextView txtDevVehicle,txtWebVehicle;
    Button btn_next;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiclenumber);

        // The company code forwarded as "strcmpcode". The catch paths in TypeSelection send "00"
        // instead.
        str_cmp_code = "rto_code";

        initWidget();
        edt_city.setText("");
        edt_series.setText("");
        edt_VehicleNumber.setText("");

        btn_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Flag = "NewDealer";
                // Clearing both flags makes Check_Registration keep the strRegNo built below
                // rather than replacing it with vNumber.
                IS_TRF_NUM = IS_OLD_NUM = false;
                if (!isNetworkConnected()) {
                    noNetwork();
                } else {
                    if (edt_city.getText().toString().trim().equals("")
                            || edt_series.getText().toString().trim().equals("")
                            || edt_VehicleNumber.getText().toString().trim().equals(""))
                        emptyDetails();
                    else {
                        // For example, city "01", series "AB" and number "1234" give "GJ01AB1234".
                        // Each field is trimmed, so surrounding spaces never reach the server.
                        strRegNo = "GJ" + edt_city.getText().toString().trim()
                                + edt_series.getText().toString().trim()
                                + edt_VehicleNumber.getText().toString().trim();
                        new Check_Registration().execute();
                    }
                }
            }
        });

        btn_transfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transfer_Number_dialog();

            }
        });

        btn_otherFormat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldNumber_dialog();
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtWebVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Any failure to start a viewer, such as having no browser, is logged and
                    // otherwise ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company-portal.example"));
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("error",e.toString());
                }

            }
        });
        // The inline number field of the activity layout. It is separate from the dialog-local
        // edit fields that the two dialog methods look up by the same id inside their inflated
        // views.
        edit = (EditText)findViewById(R.id.edt_number);
        btn_next = (Button)findViewById(R.id.activity_vehiclenumber_btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same checks and old-number mode as the Next button of
                // oldNumber_dialog.
                vNumber = edit.getText().toString().trim();
                if (!isNetworkConnected()) {
                    noNetwork();
                } else if (vNumber.equals("")) {
                    enterNumber();
                } else {
                    IS_OLD_NUM = true;
                    new Check_Registration().execute();
                }

            }
        });

    }

    /**
     * Must run before any listener is attached, because onCreate dereferences these fields right
     * after calling it.
     */
    private void initWidget() {
        btn_go = (Button) findViewById(R.id.activity_vehiclenumber_btn_go);
        btn_transfer = (Button) findViewById(R.id.activity_vehiclenumber_btn_transfer);
        btn_otherFormat = (Button) findViewById(R.id.activity_vehiclenumber_btn_other_format);
        btn_exit = (Button) findViewById(R.id.btn_capture_exit);

        edt_city = (EditText) findViewById(R.id.edt_vehicle_city);
        edt_series = (EditText) findViewById(R.id.edt_vehicle_series);
        edt_VehicleNumber = (EditText) findViewById(R.id.edt_vehicle_vehicle_number);
        InputMethodManager imgr =
                (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(edt_series, InputMethodManager.SHOW_IMPLICIT);

        txtDevVehicle = (TextView) findViewById(R.id.txtDevVehicle);
        txtWebVehicle = (TextView) findViewById(R.id.txtWebVehicle);
    }

    /**
     * Returns true whenever any active network exists, whether or not it can reach the server.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Called from onPostExecute with the parsed "data" object. It starts ActivityPhotoCapture with
     * the registration details and finishes this screen. When arr_app_type has more than one
     * entry, the user first picks a type from a list dialog; otherwise the activity is started
     * directly.
     */
    public void TypeSelection(final JSONObject objData) {

        // Converts the list to an array because setItems takes a String array.
        items = new String[arr_app_type.size()];
        items = arr_app_type.toArray(items);
        if (arr_app_type.size() > 1) {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Select Type");

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String regNo = "GJ" + edt_city.getText().toString()
                            + edt_series.getText().toString()
                            + edt_VehicleNumber.getText().toString();

                    String regNoDashed = "GJ-" + edt_city.getText().toString()
                            + "-"
                            + edt_series.getText().toString()
                            + "-"
                            + edt_VehicleNumber.getText().toString();

                    // In transfer mode, the number and chassis number from the lookup replace the
                    // values rebuilt from the GJ form fields.
                    if (IS_TRF_NUM) {
                        regNo = strRegNo;
                        regNoDashed = chassis_number;
                    }

                    // This path sends the number under "name" and "chassis_number". The
                    // single-type path below uses "reg_no" and "chassis_num" and also adds "Flag"
                    // and "transfer".
                    Intent intent = new Intent();
                    intent.setClass(ActivityVehicleNumber.this, ActivityPhotoCapture.class);
                    intent.putExtra("name", regNo);
                    intent.putExtra("chassis_number", regNoDashed);
                    intent.putExtra("strdatetime", str_result_date);
                    intent.putExtra("appType", app_type);
                    intent.putExtra("password", strUserName);
                    intent.putExtra("json_data", objData.toString());

                    // The try and catch paths do the same work, except that the catch resends the
                    // intent with "strcmpcode" set to "00".
                    try {
                        intent.putExtra("strcmpcode", str_cmp_code);
                        startActivity(intent);
                        finish();
                        items=null;
                        arr_app_type.clear();
                        edt_city.setText("");
                        edt_series.setText("");
                        edt_VehicleNumber.setText("");

                    } catch (Exception e) {
                        intent.putExtra("strcmpcode", "00");
                        startActivity(intent);
                        finish();
                        items=null;
                        arr_app_type.clear();
                        edt_city.setText("");
                        edt_series.setText("");
                        edt_VehicleNumber.setText("");
                    }

                }
            });
            builder.create().show();

        } else {

            String regNo = "GJ" + edt_city.getText().toString()
                    + edt_series.getText().toString()
                    + edt_VehicleNumber.getText().toString();

            String regNoDashed = "GJ-" + edt_city.getText().toString()
                    + "-"
                    + edt_series.getText().toString()
                    + "-"
                    + edt_VehicleNumber.getText().toString();

            Intent intent = new Intent();
            // Every branch sets regNo to strRegNo. In the dialog modes Check_Registration set it
            // to vNumber, and on the form path btn_go built it from the GJ fields. The "transfer"
            // extra is "true" for either dialog mode and "regular" for the form, and IS_TRF_NUM is
            // checked first.
            if (IS_TRF_NUM) {
                regNo = strRegNo;
                intent.putExtra("transfer",
                        String.valueOf(IS_TRF_NUM));
            } else if (IS_OLD_NUM) {
                regNo = strRegNo;
                intent.putExtra("transfer",
                        String.valueOf(IS_OLD_NUM));
            }
            else {
                regNo = strRegNo;
                intent.putExtra("transfer",
                        "regular");
            }
            intent.setClass(ActivityVehicleNumber.this,
                    ActivityPhotoCapture.class);
            intent.putExtra("Flag", Flag);
            intent.putExtra("reg_no", regNo);
            intent.putExtra("chassis_num", chassis_number);
            intent.putExtra("strdatetime", str_result_date);
            intent.putExtra("appType", app_type);
            intent.putExtra("json_data", objData.toString());
            intent.putExtra("password", strUserName);
            // As in the list path, a failure to start the activity is retried with "strcmpcode"
            // set to "00".
            try {
                intent.putExtra("strcmpcode", str_cmp_code);
                startActivity(intent);
                finish();
                items=null;
                edt_city.setText("");
                edt_series.setText("");
                edt_VehicleNumber.setText("");
            } catch (Exception e) {
                intent.putExtra("strcmpcode", "00");
                startActivity(intent);
                finish();
                items=null;
                edt_city.setText("");
                edt_series.setText("");
                edt_VehicleNumber.setText("");
            }
        }

    }

    /**
     * Holds the display label of the app type returned by the last successful lookup. It is
     * cleared and refilled in onPostExecute before TypeSelection reads it.
     */
    ArrayList<String> arr_app_type = new ArrayList<String>();

    EditText edit;

    /**
     * Shows a dialog around custom_number_dialog. Next reads the typed number into vNumber and,
     * after the network and empty checks, runs a lookup in old-number mode. IS_TRF_NUM and Flag
     * keep whatever values they had before.
     */
    protected void oldNumber_dialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView2 = li.inflate(R.layout.custom_number_dialog, null);

        final EditText edit = (EditText) promptsView2.findViewById(R.id.edt_number);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Vehicle Number")
                .setView(promptsView2);
        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                vNumber = edit.getText().toString().trim();
                if (!isNetworkConnected()) {
                    noNetwork();
                } else if (vNumber.equals("")) {
                    enterNumber();
                } else {
                    IS_OLD_NUM = true;
                    new Check_Registration().execute();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same flow as oldNumber_dialog but in transfer mode. Next sets IS_TRF_NUM, clears IS_OLD_NUM
     * and sets Flag to "OldDealer" before the lookup.
     */
    protected void transfer_Number_dialog() {
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView2 = li.inflate(R.layout.transfer_number_dialog, null);
        final EditText edit = (EditText) promptsView2.findViewById(R.id.edt_number);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Vehicle Number")
                .setView(promptsView2);
        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                vNumber = edit.getText().toString().trim();
                if (!isNetworkConnected()) {
                    noNetwork();
                } else if (vNumber.equals("")) {
                    enterNumber();
                } else {
                    IS_TRF_NUM = true;
                    IS_OLD_NUM = false;
                    Flag = "OldDealer";
                    new Check_Registration().execute();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Runs one registration check. onPreExecute shows a blocking progress dialog, doInBackground
     * does the HTTP GET and JSON parse off the main thread, and onPostExecute interprets the
     * result and dismisses the dialog. Results travel through the activity fields objResponse and
     * finalResult, not through the task's return value.
     */
    class Check_Registration extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ActivityVehicleNumber.this, R.style.AppCompatAlertDialogStyle);
            pDialog.setMessage("Checking Registration...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // Reset first so that any exception below leaves it null, which makes
                // onPostExecute report "Server not responding...".
                objResponse = null;
                httpClient = new DefaultHttpClient();

                String url;
                 String dealer_id = PreferenceConnector.readString(ActivityVehicleNumber.this, "dealer_id", "");
                // In either dialog mode, the typed vNumber replaces strRegNo before it is encoded.
                if (IS_TRF_NUM) {
                    strRegNo = vNumber;
                }
                if (IS_OLD_NUM) {
                    strRegNo = vNumber;
                    // base_url serves as a prefix that ends where the query begins, so a stored
                    // prefix P gives P + "action=chk_reg_num&reg_no=GJ01AB1234...". URLEncoder
                    // turns spaces into "+", so "GJ 01" is sent as "GJ+01". Only this branch adds
                    // rto_id, taken from the "rto_code" preference with a default of "0".
                    url = PreferenceConnector.readString(ActivityVehicleNumber.this, "base_url", "")
                            + "action=chk_reg_num&reg_no=" + URLEncoder.encode(strRegNo, "utf-8")
                            + "&dealer_id=" + PreferenceConnector.readString(ActivityVehicleNumber.this, "dealer_id", "0")
                            + "&rto_id=" + PreferenceConnector.readString(getApplicationContext(), "rto_code", "0")
                            + "&dealer_id=" + URLEncoder.encode(dealer_id, "utf-8");
                } else {
                    url = PreferenceConnector.readString(ActivityVehicleNumber.this, "base_url", "")
                            + "action=chk_reg_num&reg_no=" + URLEncoder.encode(strRegNo, "utf-8")
                            + "&dealer_id=" + PreferenceConnector.readString(ActivityVehicleNumber.this, "dealer_id", "0")
                            + "&dealer_id=" + URLEncoder.encode(dealer_id, "utf-8");
                }

                Log.e("Vno URL new", url);
                httpGet = new HttpGet(url);

                response = httpClient.execute(httpGet);
                json = EntityUtils.toString(response.getEntity());
                // A new client is created on every run, so its connection manager is shut down
                // once the body has been read.
                httpClient.getConnectionManager().shutdown();
                finalResult = new JSONObject(json);
                // getJSONObject throws when "response" is missing. The exception is caught, and
                // objResponse stays null.
                objResponse = finalResult.getJSONObject("response");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (objResponse != null) {
                str_result_code = objResponse.optString("ResponseCode");
                str_result_msg = objResponse.optString("ResponseMessage");
                // The code is compared as a string, so only an exact "200" (ignoring case) counts
                // as success. Any other code shows the server's ResponseMessage.
                if (str_result_code.equalsIgnoreCase("200")) {
                    arr_app_type.clear();
                    try {

                        objData = finalResult.getJSONObject("data");
                        Log.e("objData", objData.toString());

                        reg_no = objData.optString("reg_no");
                        app_type = objData.optString("app_type");
                        chassis_number  = objData.optString("chasis_no");

                        arr_app_type.add(app_type);
                        // getString throws if "date" is absent. The catch then shows "Server not
                        // responding..." and TypeSelection is not reached.
                        str_result_date = objData.getString("date");

                        // Replaces known codes in the list with display labels, so "OB" becomes
                        // "OB - (Old HSRP)" and unknown codes stay as they are. app_type itself
                        // keeps the raw code, which is what goes out as "appType".
                        if (arr_app_type.size() > 0) {
                            for (int i = 0; i < arr_app_type.size(); i++) {
                                if ("NB".equals(arr_app_type.get(i)))
                                    arr_app_type.set(i, "NB - (New HSRP)");
                                if ("OB".equals(arr_app_type.get(i)))
                                    arr_app_type.set(i, "OB - (Old HSRP)");
                                if ("DF".equals(arr_app_type.get(i)))
                                    arr_app_type.set(i, "DF - (Damage HSRP)");
                                if ("DR".equals(arr_app_type.get(i)))
                                    arr_app_type.set(i, "DR - (Damage HSRP)");
                                if ("DB".equals(arr_app_type.get(i)))
                                    arr_app_type.set(i, "DB - (Damage HSRP)");
                            }
                        }
                        TypeSelection(objData);
                    } catch (Exception e) {
                        alert_error("Server not responding...");
                    }
                } else {
                    alert_error(str_result_msg);
                }
            } else {
                alert_error("Server not responding...");
            }
            // Runs on every branch after the alert or TypeSelection, so the progress dialog is
            // always dismissed.
            pDialog.dismiss();
            super.onPostExecute(unused);
        }
    }

    /**
     * The Ok button only closes the dialog, so the user stays on the form and can try again.
     */
    public void alert_error(String txtMsg) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityVehicleNumber.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Alert");
        builder.setMessage(txtMsg);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    public void emptyDetails() {
        alert_error("Fill All Details First");
    }

    public void noNetwork() {
        alert_error("Network Not Found");
    }

    public void enterNumber() {
        alert_error("Enter Number First");
    }

    /**
     * The empty override makes the back key do nothing on this screen. btn_exit, or moving on to
     * ActivityPhotoCapture, is the only way to leave it.
     */
    @Override
    public void onBackPressed() {
    }
}
