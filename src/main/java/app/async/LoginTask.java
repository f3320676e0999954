/*
 * Sends a login request and reports the server's success flag, message, user id and name to a
 * LoginCallback. onPreExecute calls onStart, doInBackground posts params and reads the
 * "ONLINE_MP3" array, and onPostExecute passes everything to onResult. The result is "1" when the
 * response parsed and "0" on any exception.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import interfaces.LoginCallback;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class LoginTask extends AsyncTask<String, String, String> {

    private LoginCallback listener;
    private ApiRequest params;
    private String status = "0";
    private String msg = "";
    private String id = "";
    private String name = "";
    
    public LoginTask(LoginCallback listener, ApiRequest params) {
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
                // Each array element overwrites status and msg, so with several elements the last
                // one's values are reported; with an empty array status stays "0" and msg stays
                // "".
                status = jsonObject.getString("success");
                // id and name are read only when success is exactly "1"; otherwise they keep their
                // earlier values, which start as "".
                if (status.equals("1")) {
                    id = jsonObject.getString("user_id");
                    name = jsonObject.getString("name");
                }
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
        // status carries the server's verdict, while result only says whether the response could
        // be read.
        listener.onResult(result, status, msg, id, name);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
       
    }
}
