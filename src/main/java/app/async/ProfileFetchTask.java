/*
 * Fetches the user's profile and replaces the shared AppConfig.defaultAccount with the new values.
 * The success flag and message go to a ResultListener through onResult after onStart. The account
 * is changed from the background thread, before the listener runs.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import model.UserInfo;
import listeners.ResultListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class ProfileFetchTask extends AsyncTask<String, String, String> {

	private ResultListener listener;
	private ApiRequest params;
	
	private String status = "0";
	private String msg = "";

	
	public ProfileFetchTask(ResultListener listener, ApiRequest params) {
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
				// optString returns "" when msg is absent instead of throwing, unlike the other
				// fields.
				msg = jsonObject.optString("msg");
				// status and msg are set before these reads, so a reply without user_id still
				// reports its status but ends with result "0".
				String id = jsonObject.getString("user_id");
				String name = jsonObject.getString("name");
				String email = jsonObject.getString("email");
				String phone = jsonObject.getString("phone");
                
				// keep the stored account's values that the response does not carry
				String token = AppConfig.defaultAccount.getToken();
				String authid = AppConfig.defaultAccount.getAuthId();
				// AppConfig.defaultAccount must be set before the task runs; if it is null, the
				// getters above throw and the task reports "0" without replacing the account.
				AppConfig.defaultAccount = new UserInfo(id, name, email, phone, authid, token);
			}
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}


	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result, status, msg);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
		super.onPreExecute();
	}
}
