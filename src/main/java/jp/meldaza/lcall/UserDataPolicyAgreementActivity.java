package jp.meldaza.lcall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class UserDataPolicyAgreementActivity extends AppCompatActivity {
    Button agreeButton = null;
    boolean isNeedAgreement = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_policy_agreement);

        Intent intent = getIntent();
        // A missing extra means agreement is required. Only an explicit false opens the view-only
        // mode.
        isNeedAgreement = intent.getBooleanExtra("is_need_agreement", true);

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is what the helper treats as agreement.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        // Stays disabled until the checkbox is checked, and is disabled again when it is
        // unchecked.
        okButton.setEnabled(false);
        agreeButton = okButton;

        CheckBox agreeCheckBox = findViewById(R.id.agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeButton.setEnabled(isChecked);
            }
        });

        // View-only mode hides the checkbox and its label, enables OK and adds an up button. No
        // agreement result is set except by OK.
        if (!isNeedAgreement) {
            agreeCheckBox.setVisibility(View.GONE);
            findViewById(R.id.needAgreeLabel).setVisibility(View.GONE);
            okButton.setText(android.R.string.ok);
            okButton.setEnabled(true);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isNeedAgreement && keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 2 tells the caller the user left without agreeing.
            setResult(2);
        }
        return super.onKeyDown(keyCode, event);
    }
}
