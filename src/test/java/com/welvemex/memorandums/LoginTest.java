/*
 * Tests the login screen with preferences as a fresh install leaves them or as the test sets them.
 * On a first start an info dialog comes before the set-password dialog; the password given there
 * is stored in another form, and only the password itself, typed again, opens the group list. The
 * second test covers setting no password, which leaves the login kept with no limit, a kept login
 * that skips the screen until its logout time passes, and a password stored in plain text that
 * still logs in and is then stored in a hashed form.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppScreens {

    private LoginActivity startLogin() {
        return start(LoginActivity.class, null);
    }

    @Test
    public void firstStartSetsPasswordThenLoginChecksIt() {
        LoginActivity login = startLogin();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_inftitle),
                shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_title),
                shadowOf(dialog()).getTitle().toString());
        // edtInput is the text field of the set-password dialog.
        login.edtInput.setText("secret");
        press(DialogInterface.BUTTON_POSITIVE);
        String stored = prefs().getString("password_key", null);
        assertFalse(stored.contains("secret"));

        EditText password = login.findViewById(R.id.passwordText);
        password.setText("wrong");
        login.findViewById(R.id.loginok).performClick();
        assertEquals(login.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Typing the stored value fails as well, which shows that the input is turned into the
        // stored form before it is compared.
        password.setText(stored);
        login.findViewById(R.id.loginok).performClick();
        assertFalse(login.isFinishing());

        password.setText("secret");
        login.findViewById(R.id.loginok).performClick();
        assertTrue(login.isFinishing());
        next(login, GroupActivity.class);
    }

    @Test
    public void emptyPasswordKeepsTheLoginAndAKeptLoginSkipsTheScreen() {
        // With a stored versionCode, the first dialog is the password dialog, not the info dialog.
        prefs().edit().putInt("versionCode", 1).commit();
        LoginActivity login = startLogin();
        assertEquals(login.getString(R.string.login_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(login.getString(R.string.login_notitle), shadowOf(dialog()).getTitle().toString());
        // Accepting an empty password stores none and keeps the login with no limit.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("password_key", null));
        assertEquals("loginkeep_Unlimited", prefs().getString("loginkeep_key", null));
        login.findViewById(R.id.loginok).performClick();
        next(login, GroupActivity.class);

        // A logout time a minute ahead is still within the kept login, so the screen finishes and
        // opens the group list.
        prefs().edit().putString("password_key", "pw").putString("loginkeep_key", "loginkeep_5min")
                .putLong("logout_time", System.currentTimeMillis() + 60_000).commit();
        login = startLogin();
        assertTrue(login.isFinishing());
        next(login, GroupActivity.class);
        // One millisecond past the logout time, the screen stays and starts nothing.
        prefs().edit().putLong("logout_time", System.currentTimeMillis() - 1).commit();
        login = startLogin();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A password an earlier version kept in plain text still logs in, and is then stored hashed.
        ((EditText) login.findViewById(R.id.passwordText)).setText("pw");
        login.findViewById(R.id.loginok).performClick();
        next(login, GroupActivity.class);
        // Two Base64 parts joined by a colon: 24 characters, which is 16 bytes, and 44 characters,
        // which is 32 bytes.
        assertTrue(prefs().getString("password_key", null).matches("[A-Za-z0-9+/=]{24}:[A-Za-z0-9+/=]{44}"));
    }
}
