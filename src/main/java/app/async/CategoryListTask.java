/*
 * Downloads categories in the background and hands them to a CategoryListener. Each entry of the
 * response's ONLINE_MP3 array becomes a Category built from cid, category_name and category_image,
 * unless it holds a success key, in which case its success and msg replace the defaults. Any entry
 * may also set the total_records count. onPreExecute signals onStart first, and onPostExecute
 * reports the flag, status, list and count to onResult.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

import model.Category;

import listeners.CategoryListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, String, String> {
    private ArrayList<Category> categories;
    private CategoryListener listener;
    private ApiRequest request;
    private String success, message;
    private int totalRecords;

    public CategoryListTask(CategoryListener listener, ApiRequest request) {
        super();

        categories = new ArrayList<>();
        success = "0";
        message = "";
        // Stays -1 when the response gives no count.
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

                // Checked before the success branch, so a status entry can also carry the count.
                if (object.has("total_records"))
                    totalRecords = Integer.parseInt(object
                            .getString("total_records"));

                // Only one image field is read here, with no thumbnail.
                if (!object.has("success")) {
                    String id = object.getString("cid");
                    String title = object.getString("category_name");
                    String img = object.getString("category_image");

                    Category category = new Category(id, title, img);
                    categories.add(category);
                } else {
                    success = object.getString("success");
                    message = object.getString("msg");
                }
            }

            // For
            // [{"cid":"3","category_name":"Pop","category_image":"p.jpg"},{"success":"1","msg":"done"}]
            // this returns "1" with one category, success "1", message "done" and totalRecords -1.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any exception, including a missing key or a bad count, lands here and the fields keep
        // whatever was set before it.
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message, categories, totalRecords);

        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();

        super.onPreExecute();
    }
}
