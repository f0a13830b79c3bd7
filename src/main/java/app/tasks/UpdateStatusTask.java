/*
 * Sends an update request off the main thread and reports the server's reply to a StatusCallback
 * through onLoadStart and onLoadResult, carrying a result code, status and message.
 */
package app.tasks;

import android.os.AsyncTask;

import app.music.interfaces.StatusCallback;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateStatusTask extends AsyncTask<String, String, String> {

    private StatusCallback callback;
    private RequestBody params;
    private String status = "0", message = "";

    public UpdateStatusTask(StatusCallback callback, RequestBody params) {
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

            // A missing "ONLINE_MP3" key or unparsable body lands in the catch and yields "0";
            // otherwise the last array entry's "success" and "msg" are reported, and an empty
            // array leaves "0" and "".
            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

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
