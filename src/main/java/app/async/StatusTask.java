/*
 * Posts a request in the background and passes the server's status to a ResultListener. The
 * response's ONLINE_MP3 array is read for success and msg, onStart is called before the request,
 * and onResult after it.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import listeners.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, String, String> {
	private ResultListener listener;
	private ApiRequest request;
	private String success, message;

	public StatusTask(ResultListener listener, ApiRequest request) {
		super();

		// These defaults reach the listener unchanged when the array is empty.
		success = "0";
		message = "";
		this.listener = listener;
		this.request = request;
	}

	@Override
	protected String doInBackground(String... strings) {
		try {
			String _response = HttpClient.execute(AppConfig.apiUrl, request);
			JSONObject json = new JSONObject(_response);
			JSONArray arrays = json
					.getJSONArray("ONLINE_MP3");

			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				// A missing key throws and stops the loop, so the listener may get values from an
				// earlier entry.
				success = object.getString("success");
				message = object.getString("msg");
			}

			// "1" means the response parsed, while success holds the server's own flag.
			return "1";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached on a failed request or parse.
		return "0";
	}

	@Override
	protected void onPostExecute(String s) {
		listener.onResult(s, success, message);

		super.onPostExecute(s);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();

		super.onPreExecute();
	}
}
