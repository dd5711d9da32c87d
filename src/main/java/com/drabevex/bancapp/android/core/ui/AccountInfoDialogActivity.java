/*
 * Shows a screen titled from the launching intent's "title" extra, with a list of four fixed text
 * rows built through an ArrayAdapter that uses the item_account_info layout for each row.
 */
package com.drabevex.bancapp.android.core.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabevex.bancapp.android.R;

/**
 * Dialog Activity that shows information about the bank account
 */

public class AccountInfoDialogActivity extends AppCompatActivity {

    /**
     * The rows appear in array order and are set once in onCreate; nothing here changes them
     * later.
     */
    private String[] info = {"BSB here", "Account# here", "An attribute here", "Another attribute"};
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinfodialog);

        String title = getIntent().getStringExtra("title");
        setTitle(title);

        //setup list adapter
        ArrayAdapter<String> infoAdapter = new ArrayAdapter<String>(this, R.layout.item_account_info, info);
        ListView listView = (ListView)findViewById(R.id.info_list);
        listView.setAdapter(infoAdapter);
    }
}
