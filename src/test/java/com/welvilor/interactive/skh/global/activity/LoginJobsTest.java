package com.welvilor.interactive.skh.global.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.startServer;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2-4: logging in, recovering a forgotten password and registering, all from the login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void setUp() {
        AccountSteps.freshApp();
    }

    private static void awaitText(final View root, final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void seededUserFillsTheSessionAndIsRoutedToTheirEvents() throws Exception {
        SingleEventActivity single = AccountSteps.logIn("bob@example.com", "bob123", SingleEventActivity.class);
        Map<String, String> user = new SessionManager(single).getDetails();
        assertTrue(new SessionManager(single).isLoggedIn());
        assertEquals("2", user.get("id"));
        assertEquals("Bob", user.get("name"));
        assertEquals("Globex", user.get("company"));
        assertEquals("Engineer", user.get("designation"));
        assertEquals("bob123", user.get("password"));
        assertEquals("single", AccountSteps.post("getEventType", user.get("authToken")).getString("eventType"));
        assertEquals("1", single.getIntent().getStringExtra("event_id"));

        AccountSteps.logIn("ann@example.com", "ann123", MultiEventActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_malformedEmailIsRefusedUnsent() throws Exception {
        LoginActivity login = AccountSteps.typeLogin("bob@example.com", "wrong");
        awaitText(login.getWindow().getDecorView(), "Invalid email or password");
        assertFalse(new SessionManager(login).isLoggedIn());

        int dialogs = ShadowDialog.getShownDialogs().size();
        LoginActivity second = AccountSteps.typeLogin("bob.example.com", "bob123");
        awaitText(second.getWindow().getDecorView(), "Please enter a valid email");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordIssuesANewPasswordThatLogsIn() throws Exception {
        String email = AccountSteps.newUser("Forgot");
        LoginActivity login = AccountSteps.typeLogin("", "");
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(email, ((EditText) dialog.findViewById(R.id.et_email)).getText().toString());

        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            dialog.findViewById(R.id.bt_submit).performClick();
            awaitToast("A new password has been sent to your email");
        } finally {
            System.setOut(out);
        }
        assertFalse(dialog.isShowing());
        Matcher m = Pattern.compile("your new password is (\\S+)").matcher(mail.toString());
        assertTrue(mail.toString(), m.find());
        assertEquals("success", AccountSteps.serverLogin(email, m.group(1)).getString("errorType"));
        assertEquals("Danger", AccountSteps.serverLogin(email, AccountSteps.PASSWORD).getString("errorType"));

        ((EditText) dialog.findViewById(R.id.et_email)).setText("nobody" + System.nanoTime() + "@example.com");
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog unknown = ShadowDialog.getLatestDialog();
        ((EditText) unknown.findViewById(R.id.et_email)).setText("nobody" + System.nanoTime() + "@example.com");
        unknown.findViewById(R.id.bt_submit).performClick();
        awaitToast("Email not registered");
        assertTrue(unknown.isShowing());
    }

    @Test
    public void registeredUserCanLogIn_aTakenEmailIsRefused() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        LoginActivity login = AccountSteps.typeLogin("", "");
        login.findViewById(R.id.tv_register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_first_name, "Nina");
        type(dialog, R.id.et_last_name, "New");
        type(dialog, R.id.et_email, email);
        type(dialog, R.id.et_password, "nina123");
        type(dialog, R.id.et_mobile, "0123456789");
        dialog.findViewById(R.id.bt_register).performClick();
        awaitToast("Registration successful");
        assertFalse(dialog.isShowing());

        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("nina123");
        login.findViewById(R.id.bt_login).performClick();
        SingleEventActivity single = com.welvilor.interactive.skh.global.AppTestSupport.follow(login, SingleEventActivity.class);
        assertEquals("Nina", new SessionManager(single).getDetails().get("name"));

        LoginActivity again = AccountSteps.typeLogin("", "");
        again.findViewById(R.id.tv_register).performClick();
        Dialog taken = ShadowDialog.getLatestDialog();
        type(taken, R.id.et_first_name, "Other");
        type(taken, R.id.et_last_name, "Person");
        type(taken, R.id.et_email, email);
        type(taken, R.id.et_password, "other123");
        type(taken, R.id.et_mobile, "0123456789");
        taken.findViewById(R.id.bt_register).performClick();
        awaitToast("Email already registered");
        assertTrue(taken.isShowing());
        assertEquals("success", AccountSteps.serverLogin(email, "nina123").getString("errorType"));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
