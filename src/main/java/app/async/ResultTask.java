/*
 * Sends a request and gives the reply's success flag and message to a ResultListener. onStart runs
 * before the background work and onResult after it, with "1" when the "ONLINE_MP3" array parsed
 * and "0" on any exception.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import listeners.ResultListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class ResultTask extends AsyncTask<String, String, String> {

    private ResultListener listener;
    private ApiRequest params;
    private String status = "0";
    private String msg = "";

    public ResultTask(ResultListener listener, ApiRequest params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            String jsonStr = HttpClient.execute(AppConfig.apiUrl, params);
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray mainArr = jsonObj.getJSONArray("ONLINE_MP3");

            for (int i = 0; i < mainArr.length(); i++) {

                JSONObject jsonObject = mainArr.getJSONObject(i);
                // With several elements the last one sets status and msg; with none, "0" and ""
                // remain.
                status = jsonObject.getString("success");
                msg = jsonObject.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground and receives status and msg even when result
        // is "0".
        listener.onResult(result, status, msg);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
