/*
 * Drives the sign-in flow under Robolectric against the local Backend: the splash screen, the
 * sign-up dialog, the login screen and the text pages. Each test builds an activity, clicks its
 * views and advances the main looper, either by hand or through waitFor. It then checks the next
 * started activity, snackbars, toasts, the "shrd" shared preferences and how many requests Backend
 * logged for a path. saveLogin writes the keys that a successful login leaves behind, so the
 * splash tries to log in by itself.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.many.hennery.R;

/** Jobs 1 to 4: splash and auto-login, sign-up by code, login, and the rules, privacy and FAQ pages. */
public class SignInTest extends AppTest {
    /**
     * Login is always backend.login, so passing backend.password lets the saved login succeed,
     * while any other value makes s20 refuse it.
     */
    private void saveLogin(String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("shrd", 0).edit()
                .putString("login", backend.login).putString("password", password).putBoolean("autologin", true).apply();
    }

    private static void twoSeconds() {
        // idleFor moves the main looper's clock forward and runs every task that comes due, so a
        // post delayed by up to two seconds runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void splashWithoutSavedLoginOffersSignUpAfterTwoSeconds() {
        // Confirms that Robolectric created Settings as the Application; the Settings.Companion
        // checks below read from it.
        assertEquals(Settings.class, RuntimeEnvironment.getApplication().getClass());
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // No dialog exists before the clock moves, so the sign-up dialog is added only after the
        // delay.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("signUp"));
        twoSeconds();
        assertTrue(((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("signUp")).getShowsDialog());
        // With no saved login, the splash sends no login request at all.
        assertEquals(0, requests(backend, "/s20"));
    }

    @Test
    public void splashLeftWithinTheDelayOffersSignUpOnReturnOrNotAtAll() {
        ActivityController<ActivitySplashScreen> hidden = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        // Once instance state is saved, a fragment transaction may not be committed, so this
        // checks that the delayed dialog waits for the activity's return instead of failing.
        hidden.pause().saveInstanceState(new Bundle()).stop();
        twoSeconds();
        hidden.start().resume();
        // Runs what the resume posted, which is where the deferred dialog gets shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) hidden.get().getSupportFragmentManager().findFragmentByTag("signUp")).getDialog().isShowing());
        ActivityController<ActivitySplashScreen> closed = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        // The activity is destroyed before the delay ends, so the delayed step must then add
        // nothing.
        closed.pause().saveInstanceState(new Bundle()).stop().destroy();
        twoSeconds();
        assertNull(closed.get().getSupportFragmentManager().findFragmentByTag("signUp"));
    }

    @Test
    public void splashLogsInWithTheSavedLogin() throws Exception {
        saveLogin(backend.password);
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The login reply arrives on the main looper some time later, so waitFor polls until the
        // splash finishes itself.
        waitFor(splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("Добро пожаловать, farmer!", main.getStringExtra("message"));
        // "1001" is the uid in the settings that Backend's s20 reply hands over as parameters
        // after reset.
        assertEquals("1001", Settings.Companion.getSettings().getString("uid"));
        // The logged form is JSON, so the splash's login is recognised by is_auto being "2" in the
        // posted fields.
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("POST /s20") && r.contains("\"is_auto\":\"2\"")));
    }

    @Test
    public void splashWithoutConnectionOffersRetryThatLogsInAgain() {
        saveLogin(backend.password);
        backend.down = true;
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // With no connection, the splash stays put and shows an AlertDialog carrying the client's
        // no-connection text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Нет подключения к Интернету… Пожалуйста, проверьте подключение",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // The server comes back before the neutral button is clicked, so the retried login
        // succeeds and the main screen opens.
        backend.down = false;
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(splash::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithRefusedLoginGoesToTheLoginScreen() {
        saveLogin("wrong");
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The s20 request proves the saved login was tried; the two extra seconds let any delayed
        // step run before the started activity is checked.
        waitFor(() -> requests(backend, "/s20") >= 1);
        twoSeconds();
        assertNotNull(next(splash, ActivityLogin.class));
    }

    @Test
    public void signUpNeedsTheRulesTickedThenLogsInWithTheNewAccount() {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        twoSeconds();
        DialogFragment signUp = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("signUp");
        ((EditText) signUp.getView().findViewById(R.id.input_code)).setText("1001");
        signUp.getView().findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Примите условия соглашения", snackbar(splash));
        // No s11 request was sent, so the check happened in the app, not on the server.
        assertEquals(0, requests(backend, "/s11"));

        signUp.getView().findViewById(R.id.chk_rules).performClick();
        signUp.getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Аккаунт создан", ShadowToast.getTextOfLatestToast());
        // Backend's s11 replaced backend.login: signUps goes from 0 to 1 and adds 1, giving
        // "farmer2", which must now be prefilled on the login screen that the splash opened as it
        // finished.
        assertTrue(splash.isFinishing());
        ActivityLogin login = next(splash, ActivityLogin.class);
        assertEquals(backend.login, ((EditText) login.findViewById(R.id.input_login)).getText().toString());
        // The login screen then logs in by itself after a delay, using the new account's password,
        // and opens the main screen.
        twoSeconds();
        waitFor(login::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpLinkOpensTheLoginScreen() {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        twoSeconds();
        DialogFragment signUp = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("signUp");
        signUp.getView().findViewById(R.id.link_login).performClick();
        assertNotNull(next(splash, ActivityLogin.class));
    }

    /**
     * Builds a new login screen, fills both fields and clicks login; the reply arrives later, so
     * each caller waits for it in its own way.
     */
    private ActivityLogin typeLogin(String login, String password) {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_login)).setText(login);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresSettingsRemembersAndOpensTheMainScreen() throws Exception {
        ActivityLogin login = typeLogin(backend.login, backend.password);
        waitFor(login::isFinishing);
        // fullname comes from the settings in the s20 reply.
        assertEquals("Петров Иван", Settings.Companion.getSettings().getString("fullname"));
        // The remember box is left untouched here, and a successful login still saves the password
        // and turns autologin on.
        assertEquals(backend.password, login.getSharedPreferences("shrd", 0).getString("password", null));
        assertTrue(login.getSharedPreferences("shrd", 0).getBoolean("autologin", false));
        assertNotNull(next(login, ActivityMain.class));
    }

    @Test
    public void loginWithRememberUntickedForgetsTheSavedLogin() {
        saveLogin(backend.password);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A saved login prefills the password field.
        assertEquals(backend.password, ((EditText) login.findViewById(R.id.input_password)).getText().toString());
        // One click unticks remember, so the successful login removes the saved password and
        // clears autologin.
        login.findViewById(R.id.chk_remember).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertFalse(login.getSharedPreferences("shrd", 0).contains("password"));
        assertFalse(login.getSharedPreferences("shrd", 0).getBoolean("autologin", false));
    }

    @Test
    public void loginShowsTheServersRefusal() {
        ActivityLogin login = typeLogin(backend.login, "wrong");
        // The button being enabled again marks the reply; also requiring a logged s20 request
        // stops the wait from passing before the click's request has gone out.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled() && requests(backend, "/s20") >= 1);
        assertEquals("Неверный логин или пароль", snackbar(login));
        // A refused login keeps the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithEmptyFieldsSendsNothing() {
        ActivityLogin login = typeLogin("", "");
        // Each empty field gets its own error, the snackbar sums them up, and no request reaches
        // Backend.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Введите логин", ((EditText) login.findViewById(R.id.input_login)).getError().toString());
        assertEquals("Введите пароль", ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        assertEquals("Заполните все поля", snackbar(login));
        assertEquals(0, requests(backend, "/s20"));
    }

    @Test
    public void rulesLinkShowsThePageWithItsTitle() {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The page body checked below holds "rules", the page name that Backend's s1 echoes into
        // the HTML it returns.
        splash.findViewById(R.id.txt_rules).performClick();
        ActivityWebToTextView page = next(splash, ActivityWebToTextView.class);
        waitFor(() -> ((TextView) page.findViewById(R.id.web_to_text)).length() > 0);
        assertEquals("Условия соглашения", title(page));
        assertTrue(((TextView) page.findViewById(R.id.web_to_text)).getText().toString().contains("Текст страницы rules."));
    }

    @Test
    public void unknownPageIsTitledWithTheAppName() {
        // A page name with no title of its own is shown under the app's name.
        Activity page = Robolectric.buildActivity(ActivityWebToTextView.class,
                new Intent().putExtra("page_name", "news")).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.web_to_text)).length() > 0);
        assertEquals("Птичник", title((ActivityWebToTextView) page));
    }
}
