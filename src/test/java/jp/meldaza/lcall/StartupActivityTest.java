/*
 * Tests of the startup flow: the permission check, the agreement screen opened for a result, the
 * contract status request, and the step to the main screen or to an end dialog. Each test gets a
 * fresh ContractServer on the port of R.string.server_url, which answers 0 for any number not
 * given a status by setStatus. Each test also resets the static StartupActivity.authorized, which
 * outlives a single activity. Results and looper work are driven by hand: agreement results go
 * back through receiveResult, and awaitAnswer idles the main looper until the background answer
 * has been handled.
 */
package jp.meldaza.lcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import contract.ContractServer;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    static final String NUMBER = "09012345678";
    Application app;
    ContractServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static, so an earlier test that authorized would otherwise make this start skip straight
        // to the main screen.
        StartupActivity.authorized = false;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(NUMBER);
        server = new ContractServer(Uri.parse(app.getString(R.string.server_url)).getPort());
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's server can bind it.
        server.stop();
    }

    StartupActivity start(boolean granted) {
        // Granting before the build means the start finds the permissions held; without it, tests
        // supply the permission result themselves.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /** Builds the agreement screen that the start opened, and checks its box. */
    UserDataPolicyAgreementActivity openAgreement(Activity startup) {
        Intent intent = shadowOf(startup).getNextStartedActivity();
        // Fails the test if the start opened anything other than the agreement screen.
        assertEquals(UserDataPolicyAgreementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserDataPolicyAgreementActivity.class, intent).setup().get();
    }

    void agree(StartupActivity startup) {
        UserDataPolicyAgreementActivity agreement = openAgreement(startup);
        ((CheckBox) agreement.findViewById(R.id.agreeCheckBox)).setChecked(true);
        agreement.findViewById(R.id.okButton).performClick();
        // The result is not delivered by itself. The agreement's code and data are passed back to
        // startup against the intent it was started for.
        shadowOf(startup).receiveResult(shadowOf(startup).peekNextStartedActivityForResult().intent,
                shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
    }

    void awaitAnswer() throws InterruptedException {
        // The answer has come when the authorizer has shown a dialog or set authorized.
        for (int i = 0; i < 500 && !StartupActivity.authorized && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            // At most 500 rounds of 10 ms, about 5 seconds; each idle runs the listener posted by
            // the worker thread. A timeout does not fail here, so the caller's assertions report
            // it.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Null if no dialog appeared in time, so the caller's use of it fails.
     */
    AlertDialog awaitDialog() throws InterruptedException {
        awaitAnswer();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog) {
        // These tests dismiss each dialog through its negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's effects, such as finishing the activity, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedPermissionEndsTheAppAndGrantedGoesOn() {
        StartupActivity startup = start(false);
        // The action bar is expected to be hidden on the start screen.
        assertFalse(startup.getSupportActionBar().isShowing());
        // 0 is granted and -1 denied; one denied permission is enough to end the app.
        startup.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                new int[]{0, -1});
        assertTrue(startup.isFinishing());

        StartupActivity interrupted = start(false);
        // Empty arrays, as when the request is interrupted, also end the app.
        interrupted.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());

        // With both permissions granted, the start moves on to the agreement screen.
        openAgreement(start(true));
    }

    @Test
    public void authorizedOpensMainAtOnce() {
        // Already authorized, so the main screen opens with no agreement and no server request.
        StartupActivity.authorized = true;
        StartupActivity startup = start(false);
        assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void agreementOkStaysDisabledUntilChecked() {
        UserDataPolicyAgreementActivity agreement = openAgreement(start(true));
        Button ok = agreement.findViewById(R.id.okButton);
        CheckBox box = agreement.findViewById(R.id.agreeCheckBox);
        // OK follows the checkbox both ways.
        assertFalse(ok.isEnabled());
        box.setChecked(true);
        assertTrue(ok.isEnabled());
        box.setChecked(false);
        assertFalse(ok.isEnabled());
    }

    @Test
    public void agreementBackEndsTheApp() {
        StartupActivity startup = start(true);
        UserDataPolicyAgreementActivity agreement = openAgreement(startup);
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the agreement returns result code 2, and passing it on finishes the start.
        assertEquals(2, shadowOf(agreement).getResultCode());
        shadowOf(startup).receiveResult(shadowOf(startup).peekNextStartedActivityForResult().intent, 2, null);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void agreedContractOpensMainAndLaterStartSkipsAgreement() throws Exception {
        // Status 1 is the one that authorizes.
        server.setStatus(NUMBER, 1);
        StartupActivity startup = start(true);
        agree(startup);
        awaitAnswer();
        assertTrue(StartupActivity.authorized);
        assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // Clearing the flag makes the second start ask the server again. It no longer calls agree,
        // so the agreement from the first run must have been kept.
        StartupActivity.authorized = false;
        StartupActivity later = start(true);
        awaitAnswer();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWhileAuthorizingStopsMain() throws Exception {
        server.setStatus(NUMBER, 1);
        StartupActivity startup = start(true);
        agree(startup);
        // Back is pressed after agreeing but before the answer arrives. The answer still sets
        // authorized, yet the main screen is not opened.
        startup.onBackPressed();
        awaitAnswer();
        assertTrue(StartupActivity.authorized);
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void noContractEndEndsTheApp() throws Exception {
        // No setStatus here, so the server answers 0.
        StartupActivity startup = start(true);
        agree(startup);
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.no_contract_title), shadowOf(dialog).getTitle().toString());
        click(dialog);
        assertTrue(startup.isFinishing());
        // Ending from the no-contract dialog leaves authorized false.
        assertFalse(StartupActivity.authorized);
    }

    @Test
    public void status2ShowsItsOwnDialog() throws Exception {
        // Status 2 gets a message of its own, unlike 0.
        server.setStatus(NUMBER, 2);
        agree(start(true));
        assertEquals(app.getString(R.string.no_contract2_message), shadowOf(awaitDialog()).getMessage().toString());
    }

    @Test
    public void unreachableServerShowsErrorAndOkEndsTheApp() throws Exception {
        // Stopped before the start, so the request fails to connect, and the test expects the
        // failed-connection message.
        server.stop();
        StartupActivity startup = start(true);
        agree(startup);
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());
        click(dialog);
        assertTrue(startup.isFinishing());
    }
}
