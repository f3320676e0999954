/*
 * Sends a profile update and returns the success flag, message and any user fields in the reply to
 * a ProfileListener. onStart runs first, doInBackground parses the "ONLINE_MP3" array, and
 * onProfileUpdate receives the values together with "1" or "0".
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.ProfileListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class ProfileUpdateTask extends AsyncTask<String, String, String> {

    private ProfileListener listener;
    private ApiRequest params;
    private String status = "0";
    private String msg = "";
    /**
     * The user fields stay "" unless an element carries user_id.
     */
    private String id = "";
    private String name = "";
    private String email = "";
    private String authId = "";

    public ProfileUpdateTask(ProfileListener listener, ApiRequest params) {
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
                status = jsonObject.getString("success");
                msg = jsonObject.getString("msg");
                // user_id is treated as a marker that name, auth_id and email are present as well;
                // if any of them is missing, getString throws and the result becomes "0".
                if (jsonObject.has("user_id")) {
                    id = jsonObject.getString("user_id");
                    name = jsonObject.getString("name");
                    authId = jsonObject.getString("auth_id");
                    email = jsonObject.getString("email");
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
        // The user fields are passed even when status is not "1", in which case they are usually
        // the "" defaults.
        listener.onProfileUpdate(result, status, msg, id, name, email, authId);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
