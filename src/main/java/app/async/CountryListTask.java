/*
 * Fetches countries on a worker thread and delivers them to a CountryListener. The request goes to
 * AppConfig.apiUrl, and each entry of the ONLINE_MP3 array becomes either a Country from id,
 * country_name and country_image_thumb or a status update. onStart runs before the fetch, and
 * onResult runs afterwards with the collected list, status and total_records count.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.Country;

import listeners.CountryListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryListTask extends AsyncTask<String, String, String> {
	private ArrayList<Country> countries;
	private CountryListener listener;
	private ApiRequest request;
	private String success, message;
	private int totalRecords;
	
	public CountryListTask(CountryListener listener, ApiRequest request) {
		super();
		
		countries = new ArrayList<Country>();
		success = "0";
		message = "";
		// The default count of -1 is reported if no entry holds total_records.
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

				if (object.has("total_records"))
					totalRecords = Integer.parseInt(object
							.getString("total_records"));

				// A country entry needs all three keys; a missing one throws, so the list holds
				// only the countries before it.
				if (!object.has("success")) {
					String id = object.getString("id");
					String name = object.getString("country_name");
					String thumbImg = object.getString("country_image_thumb");

					Country _country = new Country(id, name, thumbImg);
					countries.add(_country);
				} else {
					success = object.getString("success");
					message = object.getString("msg");
				}
			}

			// "1" marks a fully parsed response, not server success, which is carried separately
			// in success.
			return "1";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The "0" path still delivers the partial list and any status already set.
		return "0";
	}

	@Override
	protected void onPostExecute(String s) {
		listener.onResult(s, success, message, countries, totalRecords);

		super.onPostExecute(s);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();

		super.onPreExecute();
	}
}
