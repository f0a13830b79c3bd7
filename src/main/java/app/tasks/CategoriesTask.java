/*
 * Posts the request body to the API in the background, reads each ONLINE_MP3 entry into a
 * Category, and passes the outcome to the callback on the main thread. The order is onStart, the
 * request, then one onEnd carrying "1" or "0", status, message and the categories. Any exception,
 * whether from the network, the JSON or a missing key, makes the outcome "0".
 */
package app.tasks;

import android.os.AsyncTask;

import app.listeners.CategoriesCallback;

import app.models.Category;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of song categories.
 */
public class CategoriesTask extends AsyncTask<String, String, String> {

    private CategoriesCallback callback;
    private RequestBody params;
    /**
     * Categories read before a failure are not cleared, so onEnd may get a partial list with "0".
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Defaults "0" and "" reach the callback when the server sends no success entry.
     */
    private String status = "0", message = "";

    public CategoriesTask(CategoriesCallback callback, RequestBody params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... param) {
        try {
            String response = ApiClient.post(AppConfig.baseUrl, params);

            // ONLINE_MP3 must be present and be an array, or this throws and the task ends with
            // "0".
            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Entries with "success" carry status and message; the last one is kept.
                if (!c.has("success")) {
                    // All four keys cid, category_name, category_image and category_image_thumb
                    // are required. One missing key throws and stops the loop.
                    categories.add(new Category(c.getString("cid"), c.getString("category_name"),
                            c.getString("category_image"), c.getString("category_image_thumb")));
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
            // "1" reports a parsed response, not the server's verdict, which is in status.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onEnd(result, status, message, categories);
        super.onPostExecute(result);
    }
}
