/*
 * Posts a request in the background and reduces the server's "ONLINE_MP3" array to one status and
 * message for a StatusCallback, calling onLoadStart before and onLoadResult after.
 */
package app.tasks;

import android.os.AsyncTask;

import app.music.interfaces.StatusCallback;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, String, String> {

    private StatusCallback callback;
    private RequestBody params;
    private String status = "0", message = "";

    public StatusTask(StatusCallback callback, RequestBody params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... param) {
        try {
            String response = ApiClient.post(AppConfig.baseUrl, params);

            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

            // Each entry overwrites status and message, so the last wins: with success values "0"
            // then "1" the callback gets "1". An empty array still returns "1" with status "0" and
            // message "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objData = jsonArray.getJSONObject(i);
                status = objData.getString("success");
                message = objData.getString("msg");
            }

            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onLoadResult(result, status, message);
        super.onPostExecute(result);
    }
}
