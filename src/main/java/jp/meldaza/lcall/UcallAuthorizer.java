package jp.meldaza.lcall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.meldaza.lcall.net.UcallClient;
import jp.meldaza.lcall.util.Utils;

/**
 * Turns a phone number status into one onFinishAuthorizing call. Status 1 reports true. Errors and
 * the no-contract statuses show a dialog whose only button reports false.
 */
public class UcallAuthorizer implements UcallClient.OnGotPhoneNumberStatusListener {
    private static final String TAG = "L-CALL";

    Context context;
    OnFinishAuthorizingListener listener;

    public UcallAuthorizer(Context context) {
        this.context = context;
    }

    public interface OnFinishAuthorizingListener {
        void onFinishAuthorizing(boolean authorized);
    }
    
    public void start(UcallAuthorizer.OnFinishAuthorizingListener listener) {
        this.listener = listener;
        new UcallClient(context).getPhoneNumberStatus(this);
    }

    @Override
    public void onGotPhoneNumberStatus(int status, Exception e) {
    	if (e != null) {
    		showError(e);
    		
    	} else {
    		// Status 0 and 2 get different no-contract messages. Any other status shows nothing
    		// and calls no listener.
    		switch (status) {
                case 0:
                	noContract();
                    break;
                case 1:
                	listener.onFinishAuthorizing(true);
                    break;
                case 2:
                	noContract2();
                    break;
    		}
    	}
    }

    void showError(Exception e) {
        // Not cancelable, so the button is the only way to close the dialog and the false result
        // is always reported.
        new AlertDialog.Builder(context)
        	.setTitle(R.string.error)
        	.setMessage(Utils.getWebAPIErrorMessage(context, e))
        	.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	listener.onFinishAuthorizing(false);
                }
			})
			.setCancelable(false)
        .show();
    }

    void noContract() {
        new AlertDialog.Builder(context)
    	.setTitle(R.string.no_contract_title)
    	.setMessage(R.string.no_contract_message)
    	.setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	listener.onFinishAuthorizing(false);
	        }
		})
		.setCancelable(false)
        .show();
    }

    void noContract2() {
        new AlertDialog.Builder(context)
    	.setTitle(R.string.no_contract2_title)
    	.setMessage(R.string.no_contract2_message)
    	.setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	listener.onFinishAuthorizing(false);
	        }
		})
		.setCancelable(false)
        .show();
    }
}
