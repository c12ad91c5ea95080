/*
 * Shows the main screen: a tab bar with two items, a text view that shows the title of the
 * selected tab, and an options menu whose one handled item opens the user data policy screen
 * through UserDataPolicyAgreementHelper. The tab bar calls back onTabSelected, which reads the
 * title of the item at the new index.
 */
package jp.meldaza.lcall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements UcallTab.OnTabSelectedListener {
    UcallTab tab;
    TextView content;
    UserDataPolicyAgreementHelper agreementHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        agreementHelper = new UserDataPolicyAgreementHelper(this);

        content = findViewById(R.id.content);
        tab = findViewById(R.id.tab);
        // Items are indexed in the order added, so 0 is history and 1 is contacts; onTabSelected
        // relies on this order to pick the title.
        tab.addItem(R.string.tab_history, R.drawable.ic_history, R.drawable.ic_history_selected);
        tab.addItem(R.string.tab_contacts, R.drawable.ic_contacts, R.drawable.ic_contacts_selected);
        tab.setOnTabSelectedListener(this);
        // The first item is selected until a tab is tapped.
        content.setText(R.string.tab_history);
    }

    @Override
    public void onTabSelected(int index, int oldIndex) {
        content.setText(tab.items.get(index).title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through to the superclass.
        if (item.getItemId() == R.id.action_user_data_policy) {
            agreementHelper.showActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
