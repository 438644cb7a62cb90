/*
 * 离线下载 screen: a titled frame with a back button that hosts the offline-download list fragment in
 * download_container.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.fragment.DownLoadListFragment;

/**
 * 离线下载: hosts the offline-download list (DownLoadListFragment).
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ((TextView) findViewById(R.id.title_content)).setText("离线下载");
        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_container, new DownLoadListFragment()).commit();
        }
    }
}
