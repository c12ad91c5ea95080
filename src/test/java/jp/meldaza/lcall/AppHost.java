package jp.meldaza.lcall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contract.ContractServer;

/**
 * Not a test: starts the app under Robolectric, its host here, as Android starts it, with the
 * stand-in contract server from stubs/ running, and prints the screen that the start opens.
 * The user is taken to have granted the permissions that the start asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContractServer server = new ContractServer(Uri.parse(app.getString(R.string.server_url)).getPort());
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + startup.getLocalClassName() + "; it opened " + shadowOf(startup).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
