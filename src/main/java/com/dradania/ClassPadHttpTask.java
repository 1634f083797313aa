/*
 * Sends a POST request on an AsyncTask background thread and returns the response body as a
 * string. doInBackground takes the URL, User-Agent and request body as its first three arguments
 * and writes the body. It reads the reply through readInputStream only when the status is 200. The
 * result is the body text on 200, HttpConstants.HTTP_TIMEOUT on a socket timeout, and null on any
 * other status or I/O error; onPreExecute and onPostExecute only log.
 */
package com.dradania;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class ClassPadHttpTask extends AsyncTask<String, Object, String> {
    private static final String TAG = "ClassPadHttpTask";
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
        String userAgent = null;
        String requestBodyStr = null;

        // When args is present it needs at least three elements; fewer throw
        // ArrayIndexOutOfBoundsException, which is not caught here.
        if(args != null){
            httpUrl = args[0];
            userAgent = args[1];
            requestBodyStr = args[2];

            HttpURLConnection urlConn = null;
            OutputStreamWriter osw = null;
            String result = null;
            InputStream is = null;
            SocketTimeoutException ste = null;
            IOException ie = null;
            try {
                URL url = new URL(httpUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                // The request is always POST.
                urlConn.setRequestMethod("POST");
                urlConn.setDoOutput(true);
                urlConn.setRequestProperty("User-Agent", userAgent);
                // The byte count in the writer's charset; a null body throws NullPointerException here.
                urlConn.setRequestProperty("Content-Length", String.valueOf(requestBodyStr.getBytes().length));
                // Redirects are not followed, so a 3xx answer counts as a non-200 status and
                // yields null.
                urlConn.setInstanceFollowRedirects(false);
                urlConn.setConnectTimeout(HttpConstants.CONNECT_TIMEOUT);
                urlConn.setReadTimeout(HttpConstants.CONNECT_TIMEOUT);
                osw = new OutputStreamWriter(urlConn.getOutputStream());
                osw.write(requestBodyStr);
                osw.flush();

                // getResponseCode sends the request and waits for the reply, so a connect or read
                // delay beyond HttpConstants.CONNECT_TIMEOUT (10000 ms) ends in the
                // SocketTimeoutException branch.
                int responseCode = urlConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConn.getInputStream();
                    result = readInputStream(is);
                }
                else {
                    // 200以外は本文を読まずに結果なしとする
                    is = urlConn.getErrorStream();
                }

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
                // Closing runs on every path; an error while closing is ignored and does not
                // change result.
                try {
                    if (osw != null) { osw.close(); }
                    if (is != null) { is.close(); }
                    Log.d(TAG, "result = " + result);
                } catch (IOException e) {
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

        Log.d(TAG,"called onPostExecute");

        super.onPostExecute(result);

    }

    /**
     * inputSteamを文字列に変換
     */
    private String readInputStream(InputStream is) throws IOException, UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br =
                new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        // An error while closing turns the whole read into null even though the text was already
        // read.
        try {
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
