/*
 * Loads genres in the background and reports them to a GenreListener. onPreExecute calls onStart,
 * doInBackground posts the request and reads the ONLINE_MP3 array, building a Genre from genre_id,
 * genre_title and genre_image_thumb for each entry without a success key, and onPostExecute passes
 * the result to onResult. Status and count entries update the fields that onResult later receives.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.Genre;

import listeners.GenreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenreListTask extends AsyncTask<String, String, String> {
	private ArrayList<Genre> genres;
	private GenreListener listener;
	private ApiRequest request;
	private String success, message;
	private int totalRecords;
	
	public GenreListTask(GenreListener listener, ApiRequest request) {
		super();
		
		genres = new ArrayList<Genre>();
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
				
				// The last entry with total_records sets the count; a non-numeric value aborts
				// parsing.
				if (object.has("total_records"))
					totalRecords = Integer.parseInt(object
							.getString("total_records"));

				if (!object.has("success")) {
					String id = object.getString("genre_id");
					String title = object.getString("genre_title");
					String thumbImg = object.getString("genre_image_thumb");

					Genre genre = new Genre(id, title, thumbImg);
					genres.add(genre);
				} else {
					// Several status entries overwrite one another, so only the final success and
					// msg reach the listener.
					success = object.getString("success");
					message = object.getString("msg");
				}
			}

			// An empty array still returns "1", with no genres and the defaults from the
			// constructor.
			return "1";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "0";
	}

	@Override
	protected void onPostExecute(String s) {
		// Genres parsed before an exception are passed on along with s set to "0".
		listener.onResult(s, success, message, genres, totalRecords);

		super.onPostExecute(s);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();

		super.onPreExecute();
	}
}
