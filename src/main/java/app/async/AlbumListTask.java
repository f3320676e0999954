/*
 * Fetches an album list off the UI thread and reports it to an AlbumListener. onPreExecute calls
 * onStart, doInBackground sends the request to AppConfig.apiUrl and sorts each entry of the
 * ONLINE_MP3 array into either an album or a status, and onPostExecute hands the outcome flag,
 * status, albums and record count to onResult. The fields are written on the worker thread and
 * read in onPostExecute once it has finished.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.Album;

import listeners.AlbumListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListTask extends AsyncTask<String, String, String> {
    private ArrayList<Album> albums = new ArrayList<>();
    private String success = "0", message = "";
    /**
     * -1 means no entry carried total_records; it is not reset between entries.
     */
    private int totalRecords = -1;
    private AlbumListener listener;
    private ApiRequest request;

    public AlbumListTask(AlbumListener listener, ApiRequest request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String _response = HttpClient.execute(AppConfig.apiUrl, request);
            JSONObject json = new JSONObject(_response);
            JSONArray arrays = json.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject object = arrays.getJSONObject(i);
                // Any entry may carry the count, and the last one seen wins; a non-numeric value
                // throws NumberFormatException, which the catch below turns into "0".
                if (object.has("total_records"))
                    totalRecords = Integer.parseInt(object.getString("total_records"));
                // An entry holding a success key is a status record and is never turned into an
                // album; an album entry missing any of the four keys throws and ends the loop,
                // leaving earlier albums in the list.
                if (!object.has("success")) {
                    String id = object.getString("aid");
                    String name = object.getString("album_name");
                    String img = object.getString("album_image");
                    String thumbImg = object.getString("album_image_thumb");

                    Album album = new Album(id, name, img, thumbImg);
                    albums.add(album);
                } else {
                    success = object.getString("success");
                    message = object.getString("msg");
                }
            }
            // "1" only means the whole response parsed; an empty array also gives "1", with no
            // albums, success "0" and totalRecords -1.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // On failure the listener still receives the albums and fields set before the exception.
        listener.onResult(s, success, message, albums, totalRecords);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
