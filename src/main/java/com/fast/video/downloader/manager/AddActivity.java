/*
 * Collects a download's URL and file name, prefilled from the launching intent's MyIntents.url and
 * MyIntents.name extras. On OK it checks them and sends them to AppService as a start request with
 * MyIntents.serviceAction. onCreate binds the two fields that addDownload reads, so it must run
 * first. Cancel finishes without starting anything.
 */
package com.fast.video.downloader.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;

/**
 * Adds a download: the URL and file name come from the intent (a web view download, a copied
 * link) or are typed by hand, and OK hands them to AppService.
 */
public class AddActivity extends AppCompatActivity {

    private EditText urlView;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        urlView = (EditText) findViewById(R.id.add_url);
        nameView = (EditText) findViewById(R.id.add_name);
        // A missing extra gives null, which leaves the field empty for the user to fill in.
        urlView.setText(getIntent().getStringExtra(MyIntents.url));
        nameView.setText(getIntent().getStringExtra(MyIntents.name));

        findViewById(R.id.add_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDownload();
            }
        });
        findViewById(R.id.add_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Both values are trimmed before the checks, so a name of only spaces counts as empty. The URL
     * check runs first, so with both bad only the invalid-URL toast shows. Either failure returns
     * with the screen still open so the input can be corrected.
     */
    private void addDownload() {
        String url = urlView.getText().toString().trim();
        String name = nameView.getText().toString().trim();
        if (!Util.isValidUrl(url)) {
            Toast.makeText(this, R.string.add_invalid_url, Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AppService.class);
        intent.setAction(MyIntents.serviceAction);
        intent.putExtra(MyIntents.url, url);
        intent.putExtra(MyIntents.name, name);
        startService(intent);
        // The screen closes only once the request has been sent; a failed check never reaches
        // here.
        finish();
    }
}
