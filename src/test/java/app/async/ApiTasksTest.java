/*
 * Runs the app's AsyncTask API calls from start to finish against a local TestServer that returns
 * a fixed answer. deliver points AppConfig.apiUrl at the server, runs the task, and records every
 * listener call through a dynamic proxy. It restores the URL even if the task fails and keeps the
 * fields the server received in the static received. ListTasksTest reuses deliver and request.
 * resetConfig undoes the AppConfig changes the tasks make, namely the default account and the
 * update offer.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.fennonor.utils.ApiClient;
import com.fennonor.utils.AppConfig;

import interfaces.LoginCallback;
import interfaces.ServerCheckCallback;
import listener.ProfileListener;
import listeners.RateListener;
import listeners.ResultListener;
import model.UserInfo;
import network.ApiRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

    /** The fields of the last request deliver's server received. */
    static Map<String, String> received;

    /**
     * Fixed values the tests check on the server side: page 2, song id 5 and user id 7. The "+" in
     * the email and the "&" in the name must survive form encoding. A file is given only for the
     * image upload.
     */
    static ApiRequest request(String method, File file) {
        return new ApiClient(RuntimeEnvironment.getApplication()).createRequest(method, 2, "g1", "a+b@c.d",
                "pw", "", "Ann & Bo", "", "5", "", "", "7", "", "", "", "", "", file);
    }

    /**
     * Runs the task make builds for a listener of the given type against a server answering answer
     * (' for "), checks onStart came first, and returns the arguments of the listener's result call.
     */
    @SuppressWarnings("unchecked")
    static <L> List<Object> deliver(String answer, Class<L> type,
            BiFunction<L, ApiRequest, AsyncTask<String, ?, ?>> make, ApiRequest request) throws Exception {
        // The proxy passes null args for methods that take no arguments, so such calls are
        // recorded by method name. That is how onStart is matched below, while result calls are
        // recorded as their argument lists.
        List<Object> calls = new ArrayList<>();
        L listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(args == null ? method.getName() : Arrays.asList(args));
                    // Returning null is enough only because the listener methods called here
                    // return nothing.
                    return null;
                }));
        String apiUrl = AppConfig.apiUrl;
        // The server sends the same answer to every request. Single quotes become double quotes,
        // so the tests can write JSON without escaping.
        try (TestServer server = new TestServer(fields -> answer.replace('\'', '"'))) {
            AppConfig.apiUrl = server.url();
            TestServer.run(make.apply(listener, request));
            // poll takes the first request the server got, or null if the task sent none.
            received = server.requests.poll();
        } finally {
            // Restoring the URL in finally stops a failing task from leaving later tests pointed
            // at a closed server.
            AppConfig.apiUrl = apiUrl;
        }
        // Exactly two calls must happen, onStart then one result call. Any extra or missing
        // callback fails here.
        assertEquals(2, calls.size());
        assertEquals("onStart", calls.get(0));
        return (List<Object>) calls.get(1);
    }

    @After
    public void resetConfig() {
        AppConfig.defaultAccount = null;
        AppConfig.isAppUpdate = false;
        AppConfig.appNewVersion = AppConfig.appUpdateDesc = "";
    }

    @Test
    public void statusTasksReportTheLastRowAndSendTheRequestFields() throws Exception {
        // Two rows in the answer. The tasks must report the last one, with success 1 and a
        // non-ASCII message that checks the response is decoded as UTF-8.
        String answer = "{'ONLINE_MP3':[{'success':'0','msg':'Wait'},{'success':'1','msg':'Envoy\u00e9'}]}";
        List<BiFunction<ResultListener, ApiRequest, AsyncTask<String, ?, ?>>> tasks = Arrays.asList(
                MessageTask::new, ResultTask::new, StatusResultTask::new, StatusTask::new);
        // The four task types share one constructor shape, so each runs against the same answer
        // and must report the same arguments.
        for (BiFunction<ResultListener, ApiRequest, AsyncTask<String, ?, ?>> make : tasks) {
            assertEquals(Arrays.asList("1", "1", "Envoy\u00e9"),
                    deliver(answer, ResultListener.class, make, request("user_report", null)));
        }
        // received holds the request of the last task in the loop.
        assertEquals("user_report", received.get("method_name"));
        assertEquals("2", received.get("page"));
        assertEquals("7", received.get("user_id"));
        assertEquals("5", received.get("song_id"));
        assertEquals("a+b@c.d", received.get("email"));
        assertEquals("Ann & Bo", received.get("name"));
        // Empty values are still sent as fields with an empty string, not left out.
        assertEquals("", received.get("cat_id"));
    }

    @Test
    public void loginTaskReadsIdAndNameOnlyOnSuccess() throws Exception {
        // Id and name are passed on only for a successful login. A failed login gets empty strings
        // in their place.
        assertEquals(Arrays.asList("1", "1", "Welcome", "7", "Ann"), deliver(
                "{'ONLINE_MP3':[{'success':'1','msg':'Welcome','user_id':'7','name':'Ann'}]}",
                LoginCallback.class, LoginTask::new, request("user_login", null)));
        assertEquals(Arrays.asList("1", "0", "Wrong password", "", ""), deliver(
                "{'ONLINE_MP3':[{'success':'0','msg':'Wrong password'}]}",
                LoginCallback.class, LoginTask::new, request("user_login", null)));
    }

    @Test
    public void profileTasksReadTheProfileAndUploadTheImageAsMultipart() throws Exception {
        // Fetching the profile must replace the account object but keep the old auth id "g1" and
        // token "tok".
        UserInfo old = new UserInfo("7", "Old", "", "", "g1", "tok");
        AppConfig.defaultAccount = old;
        assertEquals(Arrays.asList("1", "1", ""), deliver(
                "{'ONLINE_MP3':[{'success':'1','user_id':'7','name':'Ann','email':'a@b.c','phone':'555'}]}",
                ResultListener.class, ProfileFetchTask::new, request("user_profile", null)));
        assertNotSame(old, AppConfig.defaultAccount);
        assertEquals("g1", AppConfig.defaultAccount.getAuthId());
        assertEquals("tok", AppConfig.defaultAccount.getToken());

        // Attaching a file makes the request multipart. The raw body is read from the empty key of
        // the received fields.
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), "JPEGDATA".getBytes());
        assertEquals(Arrays.asList("1", "1", "Updated", "7", "Ann", "a@b.c", "g1"), deliver(
                "{'ONLINE_MP3':[{'success':'1','msg':'Updated','user_id':'7','name':'Ann','auth_id':'g1',"
                        + "'email':'a@b.c'}]}",
                ProfileListener.class, ProfileUpdateTask::new, request("user_profile_update", image)));
        String body = received.get("");
        // The body must hold a user_id part with value 7, and an image part with the file's name,
        // an octet-stream type and the exact file bytes.
        assertTrue(body, body.contains("name=\"user_id\"\r\n\r\n7\r\n"));
        assertTrue(body, body.contains("name=\"image\"; filename=\"" + image.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEGDATA\r\n"));
        image.delete();
    }

    @Test
    public void rateTasksHandTheRateOverAsAnInt() throws Exception {
        // rate_avg arrives as the string "4" and must be passed on as the Integer 4.
        assertEquals(Arrays.asList("1", "1", "Thanks", 4), deliver(
                "{'ONLINE_MP3':[{'success':'1','msg':'Thanks','rate_avg':'4'}]}",
                RateListener.class, RateTask::new, request("song_rating", null)));
        // The user rating task reports "true" and two empty strings, then user_rate as the Integer
        // 3.
        assertEquals(Arrays.asList("true", "", "", 3), deliver("{'ONLINE_MP3':[{'user_rate':'3'}]}",
                RateListener.class, UserRateTask::new, request("get_user_rating", null)));
    }

    @Test
    public void serverCheckSendsPackageAndVersionAndKeepsTheUpdateOffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ServerCheckTask takes no ApiRequest, so the lambda ignores it and deliver is called with
        // null.
        BiFunction<ServerCheckCallback, ApiRequest, AsyncTask<String, ?, ?>> make =
                (listener, request) -> new ServerCheckTask(context, listener);
        // package_name "-2" and the message go to the listener. The update fields go into
        // AppConfig, checked below.
        assertEquals(Arrays.asList("1", "-2", "Blocked"), deliver(
                "{'ONLINE_MP3':[{'package_name':'-2','msg':'Blocked','app_update_status':true,"
                        + "'app_new_version':'2','app_update_desc':'New songs','success':'1'}]}",
                ServerCheckCallback.class, make, null));
        assertEquals("check_server", received.get("method_name"));
        assertEquals("com.fennonor.countrymusicsongs", received.get("package_name"));
        // The check sends the app's package name and version, which is "1" in this test build.
        assertEquals("1", received.get("app_version"));
        assertTrue(AppConfig.isAppUpdate);
        assertEquals("2", AppConfig.appNewVersion);
        assertEquals("New songs", AppConfig.appUpdateDesc);

        // An answer that is not JSON gives "0" and two empty strings instead of an exception.
        assertEquals(Arrays.asList("0", "", ""),
                deliver("<html>Bad gateway</html>", ServerCheckCallback.class, make, null));
    }
}
