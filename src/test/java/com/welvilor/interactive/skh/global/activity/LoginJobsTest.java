/*
 * Drives the login screen against the test server, through steps inherited from AccountSteps. A
 * seeded user lands on their event with the session filled in, while a wrong password or a
 * malformed email each shows its own message. Forgot-password yields a new password, captured from
 * standard output, that logs in where the old one no longer does. A new registration can log in,
 * and its email can't be registered twice. Emails built from System.nanoTime() keep the accounts
 * made on each run distinct.
 */
package com.welvilor.interactive.skh.global.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2-4: logging in, recovering a forgotten password and registering, all from the login
 * screen.
 */
public class LoginJobsTest extends AccountSteps {

    @Test
    public void seededUserFillsTheSessionAndIsRoutedToTheirEvents() throws Exception {
        // Bob's login goes straight to the single event screen rather than the event list.
        SingleEventActivity single = logIn("bob@example.com", "bob123", SingleEventActivity.class);
        Map<String, String> user = new SessionManager(single).getDetails();
        assertTrue(new SessionManager(single).isLoggedIn());
        assertEquals("2", user.get("id"));
        assertEquals("Bob", user.get("name"));
        assertEquals("Globex", user.get("company"));
        assertEquals("Engineer", user.get("designation"));
        // The password is not among the stored session details.
        assertNull(user.get("password"));
        assertEquals("1", single.getIntent().getStringExtra("event_id"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_malformedEmailIsRefusedUnsent() throws Exception {
        LoginActivity login = typeLogin("bob@example.com", "wrong");
        awaitText(login.getWindow().getDecorView(), "Invalid email or password");
        assertFalse(new SessionManager(login).isLoggedIn());

        // Counted before the malformed email, so the next check proves that it was refused without
        // any new dialog being shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LoginActivity second = typeLogin("bob.example.com", "bob123");
        awaitText(second.getWindow().getDecorView(), "Please enter a valid email");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordIssuesANewPasswordThatLogsIn() throws Exception {
        String email = newUser("Forgot");
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The forgot-password dialog comes prefilled with the email typed on the login form.
        assertEquals(email, ((EditText) dialog.findViewById(R.id.et_email)).getText().toString());

        // The new password's mail is expected on this process's standard output, so System.out is
        // swapped for a buffer. It is restored in finally, so a failed wait does not leave output
        // redirected for later tests.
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
        // Captures the run of non-space characters that follows "your new password is ".
        Matcher m = Pattern.compile("your new password is (\\S+)").matcher(mail.toString());
        assertTrue(mail.toString(), m.find());
        assertEquals("success", serverLogin(email, m.group(1)).getString("errorType"));
        // The earlier password now fails with "Danger", which shows it was replaced rather than a
        // second one added.
        assertEquals("Danger", serverLogin(email, PASSWORD).getString("errorType"));

        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog unknown = ShadowDialog.getLatestDialog();
        ((EditText) unknown.findViewById(R.id.et_email)).setText("nobody" + System.nanoTime() + "@example.com");
        unknown.findViewById(R.id.bt_submit).performClick();
        awaitToast("Email not registered");
        // On failure the dialog stays open, so the email can be corrected.
        assertTrue(unknown.isShowing());
    }

    @Test
    public void registeredUserCanLogIn_aTakenEmailIsRefused() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        LoginActivity login = openLogin();
        Dialog dialog = register(login, "Nina", email, "nina123");
        awaitToast("Registration successful");
        assertFalse(dialog.isShowing());

        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("nina123");
        login.findViewById(R.id.bt_login).performClick();
        SingleEventActivity single = follow(login, SingleEventActivity.class);
        assertEquals("Nina", new SessionManager(single).getDetails().get("name"));

        // Registers again with the same email, from a new login screen.
        Dialog taken = register(openLogin(), "Other", email, "other123");
        awaitToast("Email already registered");
        assertTrue(taken.isShowing());
        // The original password still logs in, so the refused registration overwrote nothing.
        assertEquals("success", serverLogin(email, "nina123").getString("errorType"));
    }

    /**
     * Opens the register dialog, fills its five fields and clicks register, returning the dialog
     * so the caller can check whether it closed. Entries in values and ids pair up by index, so
     * both arrays must keep the same length and order.
     */
    private static Dialog register(LoginActivity login, String first, String email, String password) {
        login.findViewById(R.id.tv_register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] values = {first, "Tester", email, password, "0123456789"};
        int[] ids = {R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_password, R.id.et_mobile};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.bt_register).performClick();
        return dialog;
    }
}
