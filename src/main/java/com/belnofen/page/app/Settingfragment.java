/*
 * Settings screen that runs the device's sync and uninstall flow against a remote server. On
 * creation it greys out the main activity's refresh button and checks for a newer app version when
 * online. It also copies the splash screen's response status into the static data_shync flag and
 * into shared preferences. Turning the toggle off while online registers the device, waits three
 * seconds, fetches an offline PDF list and downloads each file into a voltish folder on external
 * storage. The uninstall icon notifies the server before it opens the system uninstaller. The
 * background tasks pass results to each other through the fragment's result, status and configstr
 * fields.
 */
package com.belnofen.page.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settingfragment extends Fragment {
    ToggleButton toggle;
    /**
     * These are written on background threads by both CheckVersion and RegisterUser, and
     * parsesynchalue later reads configstr, so whichever reply was parsed last decides the config
     * string sent for the PDF list.
     */
    String result, status, configstr;
    /**
     * Both the version check and registration post imei and ver to this endpoint.
     */
    private static final String URL = "http://api.example/myapp/homea.php?";
    private static final String URL2 = "http://api.example/myapp/homea.php?";

    private static final String OFFLINE_URL = "http://api.example/myapp/offline.php?";
    /**
     * finalurl is the uninstall endpoint with getstring_url appended as its configstr value;
     * updaterespvalue starts empty and becomes false after a PDF list fetch.
     */
    String getstring_url, finalurl, updaterespvalue = "";
    ProgressDialog pd;
    Bean bean;
    responcebean respbean;
    ArrayList<pdflist_item> pdfList;
    String pdfname, lastupdat, pdfurl, sno, deviceid;
    pdflist_item list_item;
    public static final String PREFS_NAME1 = "MyPrefsFile1";
    /**
     * Sent as ver by the version check and compared with the version the server reports.
     */
    String appversion = "1.1";
    SharedPreferences prefs;
    //responce status  true or false
    String returnresponce;
    /**
     * Static, so the flag outlives this fragment and is shared by every instance; it holds true or
     * false, and stays empty until one of them is first assigned.
     */
    static String data_shync = "";
    AlertDialog.Builder dialogBuilder;
    ImageView unintall_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settingpage, container, false);
        toggle = v.findViewById(R.id.toggle);
        unintall_img = v.findViewById(R.id.unintall_img);

        // The splash status decides the initial toggle look and the sync flag below.
        returnresponce = Splash.responcestatus;
        // The main activity's refresh button is greyed out and made unclickable when this view is
        // created.
        MainActivity.refresh.setImageResource(R.drawable.refresh_gray);
        MainActivity.refresh.setClickable(false);

        // The caller must supply getstring_url in the fragment arguments; it becomes the configstr
        // query value of the uninstall request.
        getstring_url = getArguments().getString("getstring_url");
        finalurl = "http://api.example/myapp/uninstall.php?configstr=" + getstring_url;

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);

        // This id is sent as imei by both the version check and registration; getDeviceId requires
        // the READ_PHONE_STATE permission.
        deviceid = telephonyManager.getDeviceId();


        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The version check runs only with an active connection, so no update dialog can appear
        // offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            checkversion1();

        }

        // Only true or false, in any letter case, changes the background and flag; any other
        // status leaves data_shync at its previous static value.
        if (returnresponce.equalsIgnoreCase("true")) {
            toggle.setBackgroundResource(R.drawable.green_togle);
            data_shync = "true";
        } else if (returnresponce.equalsIgnoreCase("false")) {
            toggle.setBackgroundResource(R.drawable.toggleon);
            data_shync = "false";
        }
        // The flag is stored under the key named true in MyPrefsFile1, and commit writes it
        // synchronously before the listeners are attached.
        prefs = getActivity().getSharedPreferences(PREFS_NAME1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("true", data_shync);
        editor.commit();


        // Checked means sync off: data_shync becomes false and the toggleon background is shown.
        // Unchecking while online sets the flag to true, saves it and starts registration, which
        // later leads to the PDF downloads. Offline, the toggle's checked state still changes, but
        // only a toast appears; the flag and background stay as they were.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//listener for togale button
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    data_shync = "false";
                    toggle.setBackgroundResource(R.drawable.toggleon);

                    prefs = getActivity().getSharedPreferences(PREFS_NAME1, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("true", data_shync);
                    editor.apply();

                    editor.commit();

                } else {
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        data_shync = "true";
                        toggle.setBackgroundResource(R.drawable.green_togle);

                        prefs = getActivity().getSharedPreferences(PREFS_NAME1, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("true", data_shync);
                        editor.apply();

                        editor.commit();
                        registerUser();
                    } else {
                        Toast.makeText(getActivity(), "No network connection available.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // The dialog cannot be dismissed by back or outside taps, so the user must choose
        // Uninstall or Cancel.
        unintall_img.setOnClickListener(new View.OnClickListener() {//unintall button method call using dailogue box
            @Override
            public void onClick(View view) {
                //Description dailogue box in unintall button

                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("Do you really want to uninstall");
                dialogBuilder.setCancelable(false);

                // Uninstall posts an empty form to finalurl in the background. onPostExecute
                // ignores the reply, so the system uninstaller opens once the request returns,
                // whatever it contained.
                dialogBuilder.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectivityManager connMgr = (ConnectivityManager)
                                getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            //tell the server, then hand this app to Android's uninstaller
                            new AsyncTask<String, Void, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    return new RegisterUserClass().sendPostRequest(params[0], new HashMap<String, String>());
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    // ACTION_DELETE with a package URI asks the system to confirm
                                    // and remove the named app.
                                    startActivity(new Intent(Intent.ACTION_DELETE,
                                            Uri.parse("package:" + getActivity().getPackageName())));
                                }
                            }.execute(finalurl);
                        } else {
                            Toast.makeText(getActivity(), "No network connection available.", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogBuilder.setCancelable(true);

                    }
                });
                dialogBuilder.show();
            }
        });

        return v;
    }

    /**
     * Registration sends a fixed version of 1.0, while the version check sends appversion, which
     * is 1.1.
     */
    private void registerUser() {
        // version status
        String version = "1.0";
        register(deviceid, version);//call the register method
    }

    //version check
    private void checkversion1() {
        checkversion(deviceid, appversion);//call check version method
    }

    /**
     * Posts imei and ver to URL in the background and stores status and configstr from the reply's
     * data object. Three seconds after the task completes, it starts the PDF list fetch.
     */
    private void register(String imei, String version) {
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterUserClass ruc = new RegisterUserClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                //after get the response from server method synch value by parse
                Runnable progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        parsesynchalue();
                    }
                };
                // The Handler is created inside onPostExecute, so it uses the main looper and
                // parsesynchalue runs on the UI thread 3000 ms later.
                new Handler().postDelayed(progressRunnable, 3000);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("imei", params[0]);
                data.put("ver", params[1]);

                result = ruc.sendPostRequest(URL, data);
                System.out.println("Dev*******" + result);
                //get the responce parse in http request
                try {
                    // If the reply is malformed or lacks a key, the exception is only printed, and
                    // status and configstr keep their earlier values, possibly those set by the
                    // version check.
                    JSONObject jobj = new JSONObject(result).getJSONObject("data");
                    status = jobj.getString("status");
                    configstr = jobj.getString("configstr");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }
        }

        new RegisterUser().execute(imei, version);
    }

    //parsse server responce method
    public void parsesynchalue() {

        //call the method for parse the server responce
        parsejson1(configstr, data_shync);
    }

    //response parse method
    private void parsejson1(String resp_string, String synch_value) {
        // Posts configstr and sync to OFFLINE_URL and turns each element of the reply's data array
        // into a pdflist_item holding name, URL and last-update time.
        class FetchPdfList extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterUserClass ruc = new RegisterUserClass();


            @Override
            protected String doInBackground(String... params) {

                // A new list replaces the shared field on each run, so the download loop sees only
                // the latest fetch.
                pdfList = new ArrayList<pdflist_item>();
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("configstr", params[0]);
                data.put("sync", params[1]);

                result = ruc.sendPostRequest(OFFLINE_URL, data);
                System.out.println("Devvv*******" + result);

                //get the responce parse in http request

                try {
                    JSONArray jarray = new JSONObject(result).getJSONArray("data");
                    // A missing key in any element ends the loop, but items added before it stay
                    // in the list. For example, if the third of five entries lacks pdfurl, only
                    // the first two are downloaded.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobj = jarray.getJSONObject(i);
                        sno = jobj.getString("sno");
                        pdfurl = jobj.getString("pdfurl");
                        pdfname = jobj.getString("pdfname");
                        lastupdat = jobj.getString("lastupdate");

                        list_item = new pdflist_item(pdfname, pdfurl, lastupdat);
                        pdfList.add(list_item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // After every fetch, including one that parsed nothing, both flags return to false
                // in memory; shared preferences are not changed here.
                data_shync = "false";
                returnresponce = "false";
                updaterespvalue = returnresponce;
                if (!pdfList.isEmpty()) {
                    for (int i = 0; i < pdfList.size(); i++) {
                        // Each item starts its own DownloadFile task; execute on the default
                        // AsyncTask executor runs these one after another.
                        new DownloadFile().execute(pdfList.get(i).getpdfurl(), pdfList.get(i).getpdfname());

                    }
                }


            }
        }

        new FetchPdfList().execute(resp_string, synch_value);
    }

    //version check server inbackground
    public void checkversion(String deviceid, final String appversion) {
        class CheckVersion extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterUserClass ruc = new RegisterUserClass();
            // version url updar
            String serverversion, versionupdateurl;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                // The prompt appears only when a server version was parsed and differs ignoring
                // case. For example, server 1.2 against appversion 1.1 shows it, while 1.1 or a
                // reply without that field does not.
                if (serverversion != null && !serverversion.equalsIgnoreCase(appversion)) {
                    //version update pop up
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle("New Version Available");
                    dialogBuilder.setCancelable(false);
                    // Install opens the update URL and finishes the activity only when online;
                    // offline, the click just closes the dialog.
                    dialogBuilder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ConnectivityManager connMgr = (ConnectivityManager)
                                    getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected()) {

                                // ACTION_VIEW passes the server-supplied URL to whichever app
                                // handles its scheme.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(versionupdateurl));
                                startActivity(intent);
                                getActivity().finish();
                            }

                        }
                    });

                    // Exit finishes the hosting activity without checking connectivity.
                    dialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });

                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                }


            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("imei", params[0]);
                data.put("ver", params[1]);

                result = ruc.sendPostRequest(URL, data);
                System.out.println("Dev*******" + result);
                try {
                    JSONObject jobj = new JSONObject(result).getJSONObject("data");
                    status = jobj.getString("status");
                    configstr = jobj.getString("configstr");
                    // These task fields are filled here in the background and read by
                    // onPostExecute on the UI thread.
                    serverversion = jobj.getString("server");
                    versionupdateurl = jobj.getString("versionupdateurl");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }
        }
        new CheckVersion().execute(deviceid, appversion);
    }

    //downloading pdf files

    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * Appended to every server-supplied name, so each file is saved as its name plus .pdf.
         */
        String extention = ".pdf";

        /**
         * Takes the URL and then the file name. Creates the voltish folder under external storage
         * if needed, builds the target file and downloads into it through FileDownloader, unless
         * the name would place the file outside that folder.
         */
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "/voltish/");
            // mkdir creates only the voltish segment and does nothing when it already exists.
            folder.mkdir();

            File pdfFile = new File(folder, fileName + extention);
            // A name such as ../x resolves outside voltish, so the task returns before creating or
            // downloading anything.
            if (!isInsideFolder(folder, pdfFile)) {
                return null;
            }

            try {
                // An existing file with the same name is not an error here; the download still
                // runs into it.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        private boolean isInsideFolder(File folder, File file) {
            try {
                // Canonical paths resolve dot segments and links first, and the trailing separator
                // makes a sibling folder fail the prefix test. For example, folder /sdcard/voltish
                // gives the prefix /sdcard/voltish/, so /sdcard/voltish/a.pdf passes and
                // /sdcard/voltish2/a.pdf does not.
                String folderPath = folder.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(folderPath);
            } catch (IOException e) {
                e.printStackTrace();
                // A path that cannot be resolved counts as outside, so that download is skipped.
                return false;
            }
        }
    }

}
