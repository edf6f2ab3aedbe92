/*
 * Launcher screen that posts the device id and the version "1.0" to homea.php on a background
 * task. It reads status and configstr from the reply's data object, then opens MainActivity with
 * configstr as the getstring_url extra and finishes. Status is published through the static
 * responcestatus for other classes.
 */
package com.belnofen.page.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
    private static final String URL = "http://api.example/myapp/homea.php?";
    //responce status true or false
    public static String responcestatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        new RegisterUser().execute(telephonyManager.getDeviceId(), "1.0");
    }

    //ask the server for this device's status and configstr, then open the settings
    private class RegisterUser extends AsyncTask<String, Void, String> {
        /**
         * status starts as "" and configstr as null, and a reply that cannot be parsed leaves them
         * so. Status is read first, so a reply with a status but no configstr still sets it.
         */
        String status = "", configstr;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("imei", params[0]);
            data.put("ver", params[1]);
            String result = new RegisterUserClass().sendPostRequest(URL, data);
            try {
                // A failed request yields "", which JSONObject rejects with a JSONException that
                // is caught below.
                JSONObject jobj = new JSONObject(result).getJSONObject("data");
                status = jobj.getString("status");
                configstr = jobj.getString("configstr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // This runs on the main thread after doInBackground returns, and AsyncTask makes the
            // fields set there visible here.
            responcestatus = status;
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("getstring_url", configstr);
            startActivity(intent);
            // Finishing takes Splash off the back stack, so Back from MainActivity does not return
            // to it.
            finish();
        }
    }
}
