package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.Url;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.startServer;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account tests share: the server, a fresh app with the event screens' permissions,
 * logging in through the login screen, a user of their own, and asking the server directly what
 * it now holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountSteps {

    static final String PASSWORD = "secret123";

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** Grants what the event screens ask for (INTERNET too, as a device does at install) and clears what a previous test left behind. */
    @Before
    public void freshApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constant.NOTIFICATION = false;
    }

    static LoginActivity openLogin() {
        drainStarted();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the email and password into a new login screen and taps login. */
    static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Logs in through the login screen and follows it to the screen it routes to. */
    static <T extends Activity> T logIn(String email, String password, Class<T> expected) throws Exception {
        return follow(typeLogin(email, password), expected);
    }

    /** A new attendee registered on the server (no event), password {@link #PASSWORD}. */
    static String newUser(String first) throws Exception {
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        post("registerUser", null, "first_name", first, "last_name", "Tester", "email", email,
                "password", PASSWORD, "mobile", "0123456789");
        return email;
    }

    /** The server's answer to a login, straight from it. */
    static JSONObject serverLogin(String email, String password) throws Exception {
        return post("login", null, "email", email, "password", password);
    }

    /** POSTs a method to the server and returns its JSON answer, whatever the status. */
    static JSONObject post(String method, String token, String... fields) throws Exception {
        return new JSONObject(raw(method, token, fields));
    }

    /** The server's answer as text (some methods answer with an array). */
    static String raw(String method, String token, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Url.DOMAIN + "?method=" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return read(in);
    }

    static byte[] bytes(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode() == 200 ? readBytes(c.getInputStream()) : new byte[0];
    }

    private static String read(InputStream in) throws Exception {
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void awaitToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void awaitText(final View root, final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    /** Waits until a dialog other than the loader shows and returns it. */
    static Dialog awaitDialog(final Class<? extends Dialog> type) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && type.isInstance(d) && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
