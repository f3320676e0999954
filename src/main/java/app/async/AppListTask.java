/*
 * Loads a list of app items in the background and delivers it to an AppListener. The constructor
 * sets the defaults: success "0", empty message and record count -1. doInBackground posts the
 * request to AppConfig.apiUrl and walks the ONLINE_MP3 array, and onPostExecute passes everything
 * to onResult on the UI thread, after onPreExecute has already called onStart.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.AppItem;

import listeners.AppListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListTask extends AsyncTask<String, String, String> {
	private ArrayList<AppItem> apps;
	private AppListener listener;
	private ApiRequest request;
	private String success, message;
	private int totalRecords;

	public AppListTask(AppListener listener, ApiRequest request) {
		super();

		apps = new ArrayList<AppItem>();
		success = "0";
		message = "";
		totalRecords = -1;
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

				// The count can sit on any entry; a later entry overwrites an earlier one.
				if (object.has("total_records"))
					totalRecords = Integer.parseInt(object
							.getString("total_records"));

				// Entries without a success key must have id, app_title, app_image,
				// app_image_thumb and app_url, or getString throws and parsing stops.
				if (!object.has("success")) {
					String id = object.getString("id");
					String title = object.getString("app_title");
					String img = object.getString("app_image");
					String thumbImg = object.getString("app_image_thumb");
					String url = object.getString("app_url");

					// The url is passed before the two image values, unlike the order they are
					// read in.
					AppItem app = new AppItem(
							id,
							title,
							url,
							img, 
							thumbImg);
					apps.add(app);
				} else {
					success = object.getString("success");
					message = object.getString("msg");
				}
			}

			// An array of two app entries and one {"success":"1","msg":"ok"} entry yields two
			// apps, success "1", message "ok" and result "1".
			return "1";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "0";
	}

	@Override
	protected void onPostExecute(String s) {
		listener.onResult(s, success, message, apps, totalRecords);

		super.onPostExecute(s);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();

		super.onPreExecute();
	}
}
