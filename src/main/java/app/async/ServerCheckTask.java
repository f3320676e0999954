/*
 * Runs the server check off the main thread. The constructor builds a check_server request from
 * the package name and version code. doInBackground posts it to AppConfig.apiUrl and parses the
 * reply into three fields, and onPostExecute hands those fields to the listener on the main
 * thread. The background step and the callback share these fields, so the listener sees whatever
 * the parse reached before any failure. The task's own "1" or "0" result is never passed on.
 */
package app.async;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import interfaces.ServerCheckCallback;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

/**
 * Asks the server whether this app (package and version code) may run. The answer's package field
 * is the package itself when accepted, "-1" when unknown and "-2" when blocked; the update offer
 * it carries is kept in AppConfig. The listener gets the server's success flag, "0" when the
 * response could not be read.
 */
public class ServerCheckTask extends AsyncTask<String, String, String> {

    private ServerCheckCallback listener;
    private ApiRequest params;
    /**
     * Stays "0" unless a row's success field is read, so a failed call or an unreadable reply
     * reports "0".
     */
    private String status = "0";
    private String packageStatus = "";
    private String msg = "";

    public ServerCheckTask(Context context, ServerCheckCallback listener) {
        this.listener = listener;
        String version = "";
        try {
            // versionCode as a decimal string; if the lookup fails, version stays "" and is sent
            // empty.
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params = new ApiRequest()
                .put("method_name", "check_server")
                .put("package_name", context.getPackageName())
                .put("app_version", version);
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            String jsonStr = HttpClient.execute(AppConfig.apiUrl, params);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each row overwrites the fields, so with several rows the last one read wins; an
            // empty array leaves all three at their defaults.
            JSONArray mainArr = jsonObj.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < mainArr.length(); i++) {
                JSONObject jsonObject = mainArr.getJSONObject(i);
                packageStatus = jsonObject.getString("package_name");
                msg = jsonObject.getString("msg");
                if (jsonObject.has("app_update_status")) {
                    // Written straight into the shared AppConfig fields from the background
                    // thread, before the listener runs.
                    AppConfig.isAppUpdate = jsonObject.getBoolean("app_update_status");
                    AppConfig.appNewVersion = jsonObject.getString("app_new_version");
                    AppConfig.appUpdateDesc = jsonObject.getString("app_update_desc");
                }
                // Read last, so a row that breaks off leaves it "0".
                status = jsonObject.getString("success");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(status, packageStatus, msg);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
