/*
 * Checks the password form against the server, which keeps user 3's password and starts each test
 * with "teacher123". A new activity is launched before each test. submit fills the three fields
 * and taps the button, and password() reads the stored value back, so each test can tell whether a
 * change reached the server.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.misato.ui.ChangePasswordActivity;
import org.junit.Before;
import org.junit.Test;

/** ChangePasswordActivity against the replacement server, which keeps each user's password. */
public class ChangePasswordTest extends ServerTestBase {

    private ChangePasswordActivity activity;

    @Before
    public void open() {
        activity = launch(ChangePasswordActivity.class, new Intent());
    }

    private void submit(String oldPwd, String newPwd, String confirm) {
        ((EditText) activity.findViewById(R.id.edtOldPwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.edtNewPwd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.edtConfirmPwd)).setText(confirm);
        click(activity, R.id.btnChangePwd);
    }

    private String password() {
        // User 3 is the account whose password the form changes in these tests.
        return server().store().find("Users", "UserId", 3).get("Password").getAsString();
    }

    @Test
    public void rightOldPasswordStoresTheNewOne() throws Exception {
        submit("teacher123", "secret45", "secret45");
        waitFor("changePassword", 1);
        assertEquals("Password changed successfully.", toast());
        assertEquals("secret45", password());
        // On success the screen closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldDifferentConfirmAndNoNetworkSendNothing() {
        // All three refusals run in one activity. Each must toast, and none may send a request or
        // change the stored password.
        submit("teacher123", "", "secret45");
        assertEquals("Please fill in all the fields.", toast());
        submit("teacher123", "secret45", "secret46");
        assertEquals("New password and confirm password do not match.", toast());
        offline();
        submit("teacher123", "secret45", "secret45");
        assertEquals(activity.getString(R.string.no_network), toast());
        assertEquals(0, server().count("changePassword"));
        assertEquals("teacher123", password());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        // A wrong old password is still sent. The server rejects it, its message is toasted, and
        // the screen stays open.
        submit("wrong", "secret45", "secret45");
        waitFor("changePassword", 1);
        assertEquals("Old password is wrong.", toast());
        assertEquals("teacher123", password());
        assertFalse(activity.isFinishing());
    }
}
