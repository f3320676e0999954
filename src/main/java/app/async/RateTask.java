/*
 * Sends a rating for a song and reports the success flag, message and new average rating to a
 * RateListener. onStart runs first, and onResult gets the values after the reply is parsed, with
 * the average converted to an int.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import listeners.RateListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

/**
 * RateTask là 1 AsyncTask dùng để đánh giá bài hát
 *
 */

public class RateTask extends AsyncTask<String, String, String> {

    private RateListener listener;
    private ApiRequest params;
    private String msg = "";
    private String status = "0";
    /**
     * The default "0" makes the listener receive 0 when the reply has no rate_avg.
     */
    private String rateAvg = "0";

    public RateTask(RateListener listener, ApiRequest params) {

        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // The request is made outside the try, so an exception thrown here is not turned into a
        // "0" result.
        String response = HttpClient.execute(AppConfig.apiUrl, params);

        try {

            JSONObject jsonObj = new JSONObject(response);
            JSONArray arr = jsonObj.getJSONArray("ONLINE_MP3");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                status = obj.getString("success");
                msg = obj.getString("msg");
                // rate_avg is optional here, and the last element that has it wins.
                if (obj.has("rate_avg")) {
                    rateAvg = obj.getString("rate_avg");
                }
            }

            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {

        // parseInt needs a plain integer string; "4" gives 4, and a value such as "4.5" would
        // throw.
        listener.onResult(result, status, msg, Integer.parseInt(rateAvg));
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
