/*
 * The fields are joined into one key=value&key=value body, the connection is opened, and the body
 * is written and closed before the status is read. Only a 200 answer has its body read, line by
 * line, into the result.
 */
package com.belnofen.page.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterUserClass {

    //form-encoded POST; gives back the response body, or "" when the request fails
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder response = new StringBuilder();
        try {
            StringBuilder postData = new StringBuilder();
            // HashMap order is unspecified, so {imei=123, ver=1.0} can be sent as
            // ver=1.0&imei=123. URLEncoder turns a space into '+' and '&' into %26, so values
            // cannot break the pairing.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (postData.length() > 0) {
                    postData.append('&');
                }
                postData.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            // Without doOutput, getOutputStream would refuse to give a body stream.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(postData.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200, such as 201 or 404, gives "" just as a network error
            // does.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return response.toString();
    }
}
