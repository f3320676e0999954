/*
 * Requests an artist list on a worker thread and reports it to an ArtistListener. The ONLINE_MP3
 * array from the response is split into artist entries and status entries, with an optional
 * total_records count on any entry. onStart fires before the request and onResult fires after it,
 * both from the AsyncTask callbacks, with the list and status kept in fields between them.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.Artist;

import listeners.ArtistListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListTask extends AsyncTask<String, String, String> {
	private ArrayList<Artist> artists;
	private ArtistListener listener;
	private ApiRequest request;
	private String success, message;
	private int totalRecords;

	public ArtistListTask(ArtistListener listener, ApiRequest request) {
		super();

		artists = new ArrayList<Artist>();
		success = "0";
		message = "";
		// -1 marks that no entry supplied total_records.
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

				// Integer.parseInt rejects a non-numeric count, sending control to the catch block
				// with the artists parsed so far still kept.
				if (object.has("total_records"))
					totalRecords = Integer.parseInt(object
							.getString("total_records"));

				// A status entry needs both success and msg, and if several appear the last one's
				// values are reported.
				if (!object.has("success")) {
					String id = object.getString("id");
					String title = object.getString("artist_name");
					String img = object.getString("artist_image");
					String thumbImg = object.getString("artist_image_thumb");

					Artist artist = new Artist(id, title, img, thumbImg);
					artists.add(artist);
				} else {
					success = object.getString("success");
					message = object.getString("msg");
				}
			}

			// Returned when parsing completes, whatever the server's success value; the catch path
			// returns "0".
			return "1";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "0";
	}

	@Override
	protected void onPostExecute(String s) {
		// The listener gets the artists collected even when s is "0".
		listener.onResult(s, success, message, artists, totalRecords);

		super.onPostExecute(s);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();

		super.onPreExecute();
	}
}
