/*
 * Fetches a user's rating in the background and reports it to a RateListener. doInBackground posts
 * the request and reads user_rate from the entries of the ONLINE_MP3 array, and onPostExecute
 * turns the outcome into a string and the rate into an int for onResult, after onStart ran in
 * onPreExecute.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import listeners.RateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRateTask extends AsyncTask<String, String, Boolean> {
    private RateListener listener;
    /**
     * Stays "0" if the array is empty or parsing fails first, so onResult then gets 0.
     */
    private String rate = "0";
    ApiRequest request;

    public UserRateTask(RateListener listener, ApiRequest request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String _response = HttpClient.execute(AppConfig.apiUrl, request);
        try{
            JSONObject json = new JSONObject(_response);
            JSONArray arrays = json.getJSONArray("ONLINE_MP3");
            for(int i = 0; i < arrays.length(); i++){
                JSONObject object = arrays.getJSONObject(i);
                // Each entry overwrites the rate, so only the last entry's value is reported.
                rate = object.getString("user_rate");
            }
            return true;
        }catch (JSONException jsone){
            jsone.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Both catch branches only print the trace and fall through to false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // String.valueOf yields "true" or "false", and the two empty strings fill the status and
        // message slots.
        listener.onResult(String.valueOf(aBoolean), "", "", Integer.parseInt(rate));
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
