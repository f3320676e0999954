/*
 * Loads a page of playlists together with an optional record total and status entry, and hands
 * them to a PlaylistListener. doInBackground walks the "ONLINE_MP3" array and sorts each element
 * by its keys: elements with "success" give status and message, and all others become Playlist
 * objects. onPostExecute reports the result code, status, message, list and total.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Playlist;
import listener.PlaylistListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class PlaylistLoadTask extends AsyncTask<String, String, String> {

    private PlaylistListener listener;
    private ApiRequest params;
    private ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    private String status = "0";
    private String msg = "";
    /**
     * -1 means no element carried total_records.
     */
    private int totalRecords = -1;

    public PlaylistLoadTask(PlaylistListener listener, ApiRequest params) {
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
                // This check is separate from the branch below, so an element can set the total
                // and also be parsed as a playlist; for example {"total_records":"12","pid":...}
                // gives totalRecords 12 and one playlist. A non-numeric value makes parseInt throw
                // and the result "0".
                if (jsonObject.has("total_records")) {
                    totalRecords = Integer.parseInt(jsonObject.getString("total_records"));
                }
                // An element that has "success" is treated only as a status entry and is never
                // added as a playlist.
                if (jsonObject.has("success")) {
                    status = jsonObject.getString("success");
                    msg = jsonObject.getString("msg");
                } else {
                    // Any other element must carry all four playlist keys, or getString throws and
                    // parsing stops with the list holding the earlier entries.
                    String idPlaylist = jsonObject.getString("pid");
                    String playlistName = jsonObject.getString("playlist_name");
                    String playlistImgLarge = jsonObject.getString("playlist_image");
                    String playlistImgThumb = jsonObject.getString("playlist_image_thumb");
                    Playlist playlist = new Playlist(idPlaylist, playlistName, playlistImgLarge, playlistImgThumb);
                    playlists.add(playlist);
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
        listener.onPlaylistLoaded(result, status, msg, playlists, totalRecords);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
