/*
 * Runs one camera HTTP command off the UI thread and passes the outcome to a callback.
 * doInBackground first lets the camera resolve URL redirections. It then sends the first command,
 * records the status code and message, and reads the body only on HTTP 200. onPostExecute hands
 * the code, message and body to the worker on the UI thread. The code and message fields are
 * written by the background step and read afterwards.
 */
package com.ixlavex.utils;

import android.os.AsyncTask;

import com.ixlavex.mylivecams.IPCameraApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncTaskCallback extends AsyncTask<URLCommand, Void, String>
{
    /**
     * May be null, in which case onPostExecute calls nothing and the outcome stays only in the
     * code and message fields.
     */
    private final AsyncTaskCompleteWorker<Integer, String, String> callback;
    private final IPCamera cam;
    /**
     * Set to -1 at the start of each run and left there when no status line is read, for example
     * after a redirection failure or a connection error.
     */
    private Integer httpCode;
    private String httpMessage;

    public AsyncTaskCallback(IPCamera parentCamera, AsyncTaskCompleteWorker<Integer, String, String> cb)
    {
        cam = parentCamera;
        callback = cb;
    }

    public int getHttpResponseCode() {
        return httpCode;
    }
    public String getHttpResponseMessage() { return httpMessage; }

    @Override
    protected String doInBackground(URLCommand... commands) {
        HttpURLConnection con = null;
        String response = "";

        // Only the first command is used; the thread is named after it so it can be told apart in
        // debugging.
        Thread.currentThread().setName("AsyncTaskCallback " + commands[0].getCmd());

        httpCode = -1;

        try
        {
            try
            {
                // If redirection handling throws, the task ends at once with an empty body,
                // httpCode still -1 and the message unchanged.
                cam.handleURLRedirections();
            }
            catch (Exception e)
            {
                return response;
            }

            con = (HttpURLConnection) cam.sendCommand(commands[0]);
            if (con != null)
            {
                try
                {
                    // Read the response code and message before fetching the input stream.
                    httpCode = con.getResponseCode();
                    httpMessage = con.getResponseMessage();
                    // Any other status leaves the body empty but still reports its code and
                    // message to the callback.
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        InputStream result = con.getInputStream();
                        BufferedInputStream fin = new BufferedInputStream(result);
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int read = fin.read(buffer); read != -1; read = fin.read(buffer)) {
                            bout.write(buffer, 0, read);
                        }
                        fin.close();
                        // The bytes are decoded with the platform default charset.
                        response = new String(bout.toByteArray());

                        IPCameraApplication.debugLog("AsyncTaskCallback", "HTTP Response: " + commands[0] + "\n" + response);
                    }
                }
                catch (EOFException ex)
                {
                    // An empty response is treated as success.
                    httpCode = HttpURLConnection.HTTP_OK;
                    httpMessage = "No response";
                }
                con.disconnect();
            }
        } catch(IOException e)
        {
            IPCameraApplication.debugLog("AsyncTask", e.getMessage());
            // httpCode keeps whatever it held when the exception was thrown, so it stays -1 if the
            // status was never read.
            httpMessage = IPCameraApplication.getConnectionFailedText();
            if (con != null)
                con.disconnect();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            // Runs on the UI thread once doInBackground returns; result is "" whenever no body was
            // read.
            callback.onTaskComplete(httpCode, httpMessage, result);
        }
    }
}
