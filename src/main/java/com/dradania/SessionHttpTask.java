/*
 * Sends a DELETE request to the URL in its first argument on an AsyncTask background thread and
 * returns the response body. Unlike the POST task it reads the body for every status. The caller
 * therefore gets the server's text on both success and error, but cannot see the status code
 * itself. A socket timeout yields HttpConstants.HTTP_TIMEOUT, other I/O errors yield null, and
 * onPreExecute and onPostExecute only log.
 */
package com.dradania;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class SessionHttpTask extends AsyncTask<String, Object, String> {
    private static final String TAG = "SessionHttpTask";
    /**
     * 非同期処理の開始前に呼び出される
     */
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        super.onPreExecute();
    }

    /**
     * 非同期で呼び出される関数
     */
    @Override
    protected String doInBackground(String... args) {
        Log.d(TAG, "doInBackground");

        String httpUrl = null;
        // Only args[0] is used; any further elements are ignored.
        if(args != null){
            httpUrl = args[0];

            HttpURLConnection urlConn = null;
            String result = null;
            InputStream is = null;
            SocketTimeoutException ste = null;
            IOException ie = null;
            try {
                URL url = new URL(httpUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("DELETE");
                // Redirects are not followed, so a 3xx reply goes through the non-200 branch
                // below.
                urlConn.setInstanceFollowRedirects(false);
                urlConn.setConnectTimeout(HttpConstants.CONNECT_TIMEOUT);
                urlConn.setReadTimeout(HttpConstants.CONNECT_TIMEOUT);

                // No body is written; getResponseCode sends the request and waits, and a connect
                // or read delay beyond 10000 ms ends in the timeout branch.
                int responseCode = urlConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConn.getInputStream();
                }
                else {
                    is = urlConn.getErrorStream();
                }

                // getErrorStream is null when the answer has no body; that gives an empty result.
                result = is != null ? readInputStream(is) : "";

            } catch (SocketTimeoutException se) {
                ste = se;
                result = HttpConstants.HTTP_TIMEOUT;
            } catch (IOException e) {
                ie = e;
            }  finally {
                if (ste != null) {
                    Log.e(TAG, "SocketTimeoutException = " + ste);
                } else if (ie != null) {
                    Log.e(TAG, "IOException = " + ie);
                }
                // readInputStream may already have closed the stream; any error from this second
                // close is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return result;
        }

        return null;
    }

    /**
     * doInBackgroung()が終了後に呼び出される
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.d(TAG, "onPostExecute");
    }

    /**
     * inputSteamを文字列に変換
     */
    private String readInputStream(InputStream is) throws IOException, UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br =
                new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        // Lines are joined without separators, so "a\nb" reads as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        // An error while closing returns null even though the text was already read.
        try {
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
