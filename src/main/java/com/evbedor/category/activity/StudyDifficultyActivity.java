/*
 * Lets the user pick a study difficulty from a list, then moves on to MainActivity. Rows come from
 * the local database through loadData; when the table is empty, fetchFromServer downloads them,
 * saves them, and calls loadData again. A tap stores the row index in selectedPosition, and
 * StudyAdapter reads it while drawing rows to mark the chosen one. The next button sends the index
 * to the server, saves it in preferences and opens MainActivity. The back key asks for
 * confirmation instead of leaving at once.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.entity.StudyDifficultyEntity;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StudyDifficultyActivity extends BaseActivity implements ISimpleDialogListener {
    /**
     * Read from preferences with an empty default and sent as the userid parameter of the tag
     * request.
     */
    String userId;
    DbUtils database;
    private ArrayList<StudyDifficultyEntity> dataList = new ArrayList<>();

    StudyAdapter adapter;
    /**
     * -1 means nothing is chosen yet, which the next button rejects; otherwise it is the tapped
     * row's index, compared against each row's position in bindView.
     */
    int selectedPosition = -1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The whole list is redrawn so that bindView clears the mark on the old row and sets
            // it on the new one.
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_difficulty);

        userId = SPUtil.getString("set_user_id", "");
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new StudyAdapter(this,dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        TextView title_content = (TextView) findViewById(R.id.title_content);
        title_content.setText("选择学习难度");
        View title_goback = findViewById(R.id.title_goback);
        title_goback.setVisibility(View.GONE);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a choice, the user stays on this screen with a prompt.
                if (selectedPosition == -1){
                    showToast("请您选择学习难度等级");
                }else{
                    HttpUtils httpUtils = new HttpUtils();
                    // The tag is the row index as text; for example, tapping the third row sends
                    // tag=2.
                    String url = String.format("http://mobtxt.example/uc/menutag.json?userid=%s&tag=%s", userId,selectedPosition + "");
                    // No callback is given, so the reply is ignored and navigation goes ahead
                    // without waiting for it.
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, null);//发送空请求

                    // The same index is stored under two keys, and the guide flag is set, all
                    // before MainActivity is started.
                    SPUtil.put("study_difficulty", selectedPosition);//存入选择学习难度的index
                    SPUtil.put("category_menu",selectedPosition); // 需要默认选中的菜单index
                    SPUtil.put("is_guide", true);//设置是否是选择页面的状态

                    Intent intent = new Intent(StudyDifficultyActivity.this, MainActivity.class);
                    startActivity(intent);
					finishNoAnim();
                }
            }
        });

        // The database must be created here, before loadData, because loadData queries it straight
        // away.
        database = DbUtils.create(this.getApplicationContext());
        loadData();
	}

    /**
     * Called again after a download is saved; a failed save or an empty reply is not fetched again.
     */
    final void loadData() {
        List<StudyDifficultyEntity> studies = null;
        try {
            // On a DbException, studies stays null and is treated the same as an empty table.
            studies = database.findAll(StudyDifficultyEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (studies == null || studies.size() == 0) {
            // Only an empty or unreadable table leads to a download; a table with stored rows is
            // never refreshed from the server here.
            fetchFromServer();
            
        } else {
            // Rows are appended, not replacing the list; the only second call happens after a
            // fetch, which only runs when nothing was added, so rows are not doubled.
            dataList.addAll(studies);
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchFromServer() {
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://mob.example/app/new/menutag/intro.json", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                closeProgressDialog();
                // The code picks the message: for example, 503 gives the server-error toast, 0
                // gives the no-network toast, and 404 falls through to the other-error toast with
                // its code.
                int exceptionCode = e.getExceptionCode();
                if (exceptionCode >= 500) {
                    showToast("服务器异常,错误码" + exceptionCode);

                } else if (exceptionCode == 0) {
                    showToast("无网络,检查您的网络设置");

                } else {
                    showToast("其他异常,未知 , 错误码 :" + exceptionCode);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();
                Type type = new TypeToken<ArrayList<StudyDifficultyEntity>>() {
                }.getType();
                ArrayList<StudyDifficultyEntity> data = null;
                try {
                    // If parsing fails, data stays null and nothing is loaded afterwards.
                    data = (ArrayList<StudyDifficultyEntity>) JsonFactory.fromJson(responseInfo.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A failed save sets data to null, which skips the reload below.
                    database.saveOrUpdateAll(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    data = null;
                }
                // Reload from the database rather than use the parsed list directly, so the rows
                // shown are always the stored ones; with none stored, loading would fetch again.
                if (data != null && data.size() > 0) {
                    loadData();
                }
            }
        });
    }


	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// The switch reads the key code from the event rather than from the keyCode parameter.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK :
				// The confirmation dialog reports back to this activity; its positive button
				// reaches onPositiveButtonClicked, which finishes the screen.
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(StudyDifficultyActivity.this,
						getSupportFragmentManager()).setTitle("确定要离开吗?").setMessage(
						"难度选择是为了更加优质的为您提供所需要的内容");
				builder = builder.setPositiveButtonText("确定离开").setNegativeButtonText("取消").setRequestCode(42);
				builder.setTag("custom-tag").setCancelable(false).show();
				// Returning true consumes the back key, so the activity stays open until the
				// dialog's positive button is pressed.
				value = true;
				break;
			default :
				value = super.onKeyDown(keyCode, event);
				break;
		}
		return value;
	}

    /**
     * An inner class, so bindView can read the activity's selectedPosition directly.
     */
    class StudyAdapter extends MyBaseAdapter<StudyDifficultyEntity> {

        public StudyAdapter(Context context, ArrayList<StudyDifficultyEntity> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_study;
        }


        @Override
        protected void bindView(View convertView, StudyDifficultyEntity entity,int pos) {
            TextView title = (TextView) ViewHolder.findView(convertView, R.id.title);
            TextView desc = (TextView) ViewHolder.findView(convertView, R.id.desc);
            ImageView ischeck = (ImageView) ViewHolder.findView(convertView, R.id.ischeck);
            title.setText(entity.menu);
            desc.setText(entity.intro);

            // Both branches set visibility and background, because row views are reused and would
            // otherwise keep the mark of a row drawn earlier.
            if (selectedPosition == pos) {
                ischeck.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(0XFFFFDDAD);
            } else {
                ischeck.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
