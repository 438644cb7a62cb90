/*
 * Shows the file names of VideoPlayerActivity's static playlist and hands one choice back to the
 * caller through setResult. A tapped row returns its position under "CHOOSE", and the play button
 * returns the trimmed typed address under "CHOOSE_URL". Both paths set RESULT_OK and finish, so a
 * result carries exactly one of the two extras.
 */
package com.evbedor.category.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;

import java.util.ArrayList;

/**
 * 选择视频: picks an entry of VideoPlayerActivity's playlist (result extra "CHOOSE", its index)
 * or a typed address to play (result extra "CHOOSE_URL").
 */
public class VideoChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_choose);

        // Names are added in playlist order, so a row's position is also the entry's index in
        // VideoPlayerActivity.playlist, and the caller can index the list with it directly.
        ArrayList<String> names = new ArrayList<String>();
        for (VideoPlayerActivity.MovieInfo info : VideoPlayerActivity.playlist) {
            names.add(info.fileName);
        }
        ListView listView = (ListView) findViewById(R.id.video_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("CHOOSE", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        final EditText urlEdit = (EditText) findViewById(R.id.video_url);
        findViewById(R.id.video_url_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString().trim();
                // An empty or all-blank address only shows a toast; the screen stays open and no
                // result is set.
                if (TextUtils.isEmpty(url)) {
                    showToast("请输入视频地址");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("CHOOSE_URL", url);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
