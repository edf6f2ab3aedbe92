/*
 * Shared string constants for push messaging: a sender id and registration URL, payload keys for
 * title, image URL and message text, a log tag, a broadcast action name and the app title.
 */
package com.belnofen.page.app;

public interface Config {

	//Sender Id
	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

	//Server URL
	public static final String YOUR_SERVER_URL = "http://push.example/myapp/reg.php?configstr";

	public static final String REGISTER_title = "title";
	public static final String REGISTER_imgurl = "imageurl";
	public static final String TAG = "GCM Android Example";



	public static final String MESSAGE_KEY = "message";
	public static final String TO_NAME = "toName";

	public static final String DISPLAY_MESSAGE_ACTION =
			"com.androidexample.gcm.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	public static final String MESSAGE_apptitle = "Voltish";
}
