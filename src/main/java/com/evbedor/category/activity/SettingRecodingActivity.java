/*
 * Shows the current user's browsing history from a local database named from userId, and lets the
 * user clear it. loadHistory reads all stored records on a worker thread and passes them, in
 * reverse of the stored order, to a handler. The handler replaces the shared programs list and
 * refreshes the adapter, or hides the list when nothing was found. Tapping an entry refreshes the
 * playback list and opens its detail, while the menu button sends the ids to the server sync call,
 * then clears the local table and the list.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.ArticleCollectListAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.ArticleManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingRecodingActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_EMPTY = 2;

	ListView listView;
	ArticleCollectListAdapter adapter;
	DbUtils dbUtils;
	/**
	 * Built during construction on the UI thread, so messages from the loader thread are handled
	 * there. programs is changed only in this callback and in onClick, both on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				listView.setVisibility(View.VISIBLE);
				// Copies the contents into the existing programs list instead of replacing it,
				// because the adapter was given that list instance in onCreate.
				List<ProgramDetail> list = (List<ProgramDetail>) msg.obj;
				programs.clear();
				programs.addAll(list);
				break;
			case MSG_EMPTY:
				listView.setVisibility(View.GONE);
				break;
			}
			adapter.notifyDataSetChanged();
			return true;
		}
	});
	ArrayList<ProgramDetail> programs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_history);
		// One database per user: the name is HISTORY_ followed by userId, which keeps each user's
		// records apart.
		dbUtils = DbUtils.create(getApplicationContext(), "HISTORY_" + userId);

		findViewById(R.id.title_goback).setOnClickListener(this);
		findViewById(R.id.menu).setOnClickListener(this);
		((TextView) findViewById(R.id.title_content)).setText("浏览记录");

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ArticleCollectListAdapter(this, programs);
		adapter.showSaveTime = true;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProgramDetail program = programs.get(position);
				if (program == null) {
					showToast("channel == null , 请检查");
				} else {
					// The whole history, filtered by ArticleManager, becomes the playback list
					// before the tapped entry's detail opens.
					app.serviceManager.refreshMusicList(ArticleManager.filterPrograms(programs));
					ArticleManager.startDetail(SettingRecodingActivity.this, program);
				}
			}
		});
		loadHistory();
	}

	private void loadHistory() {
		new Thread() {
			@Override
			public void run() {
				try {
					List<ProgramDetail> list = dbUtils.findAll(Selector.from(ProgramDetail.class));
					if (list != null && list.size() > 0) {
						// Reversed so the last record returned by findAll is shown first.
						Collections.reverse(list);
						Message msg = handler.obtainMessage();
						msg.obj = list;
						msg.what = MSG_LOAD_SUCCESS;
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached for a null or empty result and after any exception, so a failed read
				// shows the empty state.
				handler.sendEmptyMessage(MSG_EMPTY);
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_goback:
			finish();
			break;
		case R.id.menu:
			try {
				// The size check keeps deleteCharAt from running on an empty builder.
				if (programs != null && programs.size() > 0) {
					StringBuilder builder = new StringBuilder();
					for (ProgramDetail entity : programs) {
						builder.append(entity.mId);
						builder.append("|");
					}
					//去掉最后一个|
					builder.deleteCharAt(builder.length() - 1);
					// For ids 3 and 7 the builder holds "3|7|", and after trimming ids is "3|7".
					String ids = builder.toString();
					// The server call comes before the local delete. If it or deleteAll throws,
					// the catch below skips the remaining steps and the list stays on screen.
					UserSyncServerUtils.deleteArticleHistory(userId, ids);
					dbUtils.deleteAll(ProgramDetail.class);
					programs.clear();
					adapter.notifyDataSetChanged();
					showToast("清除记录成功");
					listView.setVisibility(View.GONE);
				} else {
					showToast("没有浏览记录");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
