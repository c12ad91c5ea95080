package jp.meldaza.lcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Keeps the agreement flag in private preferences. The owning activity must pass its
 * onActivityResult calls to handleActivityResult.
 */
class UserDataPolicyAgreementHelper {
    interface OnAgreementResultListener {
        void onAgreementResult(boolean isAgreed);
    }

    /**
     * Only results with this request code are handled. Any other code is ignored.
     */
    private static final int REQUEST_CODE = 99;

    private Context context;
    private Activity activity;
    OnAgreementResultListener listener;

    UserDataPolicyAgreementHelper(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    boolean isAgreed() {
        SharedPreferences sp = context.getSharedPreferences("UserDataPolicyAgreement", Context.MODE_PRIVATE);
        return sp.getBoolean("is_agreed", false);
    }

    private void setIsAgreed(boolean isAgreed) {
        SharedPreferences.Editor e = context.getSharedPreferences("UserDataPolicyAgreement", Context.MODE_PRIVATE).edit();
        e.putBoolean("is_agreed", isAgreed);
        e.apply();
        e.commit();
    }

    void startAgreement(OnAgreementResultListener listener) {
        this.listener = listener;

        // If already agreed, the listener is called at once and no screen is shown.
        if (isAgreed()) {
            callOnAgreementResult(true);

        } else {
            Intent intent = new Intent(context, UserDataPolicyAgreementActivity.class);
            intent.putExtra("is_need_agreement", true);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only RESULT_OK stores the agreement. Result codes other than OK and 2, such as a
                // plain cancel, call no listener.
                if (resultCode == Activity.RESULT_OK) {
                    setIsAgreed(true);
                    callOnAgreementResult(true);
                } else if (resultCode == 2) {
                    // Set by UserDataPolicyAgreementActivity when the user backs out.
                    callOnAgreementResult(false);
                }
                break;
        }
    }

    private void callOnAgreementResult(boolean isAgreed) {
        if (listener != null) listener.onAgreementResult(isAgreed);
    }

    /**
     * View-only: no result is awaited and the stored flag does not change.
     */
    void showActivity() {
        Intent intent = new Intent(context, UserDataPolicyAgreementActivity.class);
        intent.putExtra("is_need_agreement", false);
        activity.startActivity(intent);
    }
}
