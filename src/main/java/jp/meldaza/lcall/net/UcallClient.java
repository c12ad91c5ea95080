package jp.meldaza.lcall.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.meldaza.lcall.R;

/**
 * Asks the contract server (R.string.server_url) for the status of this phone's number:
 * GET phone_number_status?phone_number=NUMBER answers the status as a plain integer.
 */
public class UcallClient {
    public interface OnGotPhoneNumberStatusListener {
        void onGotPhoneNumberStatus(int status, Exception e);
    }

    Context context;

    public UcallClient(Context context) {
        this.context = context;
    }

    /**
     * The request runs off the main thread; the listener is called on the main thread with the
     * status, or with the exception and status -1.
     */
    public void getPhoneNumberStatus(final OnGotPhoneNumberStatusListener listener) {
        // Looked up before the thread starts, so the worker needs only these captured values.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String serverUrl = context.getString(R.string.server_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when requestStatus throws.
                int status = -1;
                Exception error = null;
                try {
                    status = requestStatus(serverUrl, tm.getLine1Number());
                } catch (Exception e) {
                    error = e;
                }
                final int s = status;
                final Exception e = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGotPhoneNumberStatus(s, e);
                    }
                });
            }
        }).start();
    }

    static int requestStatus(String serverUrl, String phoneNumber) throws Exception {
        // serverUrl is joined as is, so it must end with a slash. A null number is sent as empty,
        // and URLEncoder turns "+81 90" into "%2B81+90".
        URL url = new URL(serverUrl + "phone_number_status?phone_number=" + URLEncoder.encode(phoneNumber == null ? "" : phoneNumber, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Only the first line counts, so a body of " 1\n" gives 1. Text that is not a number
            // throws NumberFormatException, and an empty body makes readLine return null and
            // throws NullPointerException. An error HTTP status makes getInputStream throw
            // IOException. Each of these reaches the listener with -1.
            return Integer.parseInt(reader.readLine().trim());
        } finally {
            // Runs whether reading succeeded or threw.
            conn.disconnect();
        }
    }
}
