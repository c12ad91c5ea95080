package jp.meldaza.lcall.util;

import android.content.Context;

import java.io.IOException;

import jp.meldaza.lcall.R;

public class Utils {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A failed connection (any IOException) gets its own message; any other error, such as an
     * answer that can not be read, gets the other.
     */
    public static String getWebAPIErrorMessage(Context context, Exception e) {
        if (e instanceof IOException) {
            return context.getString(R.string.error_connection);
        }
        return context.getString(R.string.error_response);
    }
}
