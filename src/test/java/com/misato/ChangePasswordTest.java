package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.google.gson.JsonObject;
import com.misato.ui.ChangePasswordActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** ChangePasswordActivity against the replacement server, which keeps each user's password. */
public class ChangePasswordTest extends ServerTestBase {

    private ChangePasswordActivity activity;

    private void submit(String oldPwd, String newPwd, String confirm) {
        ((EditText) activity.findViewById(R.id.edtOldPwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.edtNewPwd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.edtConfirmPwd)).setText(confirm);
        activity.findViewById(R.id.btnChangePwd).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String password() {
        JsonObject user = server().store().find("Users", "UserId", 3);
        return user.get("Password").getAsString();
    }

    @Test
    public void rightOldPasswordStoresTheNewOne() throws Exception {
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit("teacher123", "secret45", "secret45");
        AppHost.waitFor(server(), "changePassword", 1);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("secret45", password());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldDifferentConfirmAndNoNetworkSendNothing() {
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit("teacher123", "", "secret45");
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        submit("teacher123", "secret45", "secret46");
        assertEquals("New password and confirm password do not match.", ShadowToast.getTextOfLatestToast());
        offline();
        submit("teacher123", "secret45", "secret45");
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("changePassword"));
        assertEquals("teacher123", password());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit("wrong", "secret45", "secret45");
        AppHost.waitFor(server(), "changePassword", 1);
        assertEquals("Old password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals("teacher123", password());
        assertFalse(activity.isFinishing());
    }
}
