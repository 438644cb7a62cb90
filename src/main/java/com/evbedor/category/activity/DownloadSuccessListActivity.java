/*
 * Shows the downloaded programs of one category, read from DownloadDbAdapter on worker threads and
 * handed to the main thread through handler, which refills the shared programs list that
 * DownloadSuccessAdapter draws. Each resume reloads the stored rows as they are, while an
 * updateBroadcastAction broadcast runs updateInfoThread, which checks every media file on disk and
 * writes corrected statuses back before showing them. A popup menu switches edit mode, which shows
 * row checkboxes and the bottom bar, and flips the date order kept under "isSortSequence", which
 * both loaders read. Deleting removes checked entries on a worker thread, then sends the same
 * broadcast so the list reloads.
 */
package com.evbedor.category.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.db.ReadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.utils.manager.ItemsManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as its own click listener for the title, menu, popup items and delete button, and as the
 * item click listener of the list.
 */
public class DownloadSuccessListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	@ViewInject(R.id.title_goback)
	private ImageView titleGoBack;
	@ViewInject(R.id.listView)
	private ListView deepListView;
	@ViewInject(R.id.fullscreen_loading)
	ProgressBar fullscreen_loading;
	/**
	 * Null until the first handler message, and getCount reports 0 for null. After that the same
	 * object is cleared and refilled in place, so the adapter always reads this one reference.
	 */
	ArrayList<ProgramDetail> programs;
	
	@ViewInject(R.id.menu)
	private RelativeLayout menu;
	
	@ViewInject(R.id.title)
	private TextView deep_title;
	
	@ViewInject(R.id.bottom_all)
	private RelativeLayout bottom_all;
	
	@ViewInject(R.id.all)
	private CheckBox all;
	
	@ViewInject(R.id.delete)
	private TextView delete;
	
	@ViewInject(R.id.program_layout)
	private RelativeLayout program_layout;
	
	
	DownloadSuccessAdapter adapter;
	
	private PopupWindow popupWindow;
	
	/**
	 * Created while the activity is built on the main thread, so its callback runs there and may
	 * touch views. A message with what 1 replaces the list with msg.obj; any other what empties
	 * it, which is how both loaders report an empty or null query.
	 */
	public Handler handler = new Handler(new Handler.Callback() { // 用来接收异步程序的返回数据

		@Override
		public boolean handleMessage(Message msg) {
			
			fullscreen_loading.setVisibility(View.GONE);

			if (programs == null) {
				programs = new ArrayList<ProgramDetail>();
			}

			if (msg.what == 1) {
				programs.clear();
				programs.addAll((ArrayList<ProgramDetail>)msg.obj);
			}
			else{
				programs.clear();
			}
			adapter.notifyDataSetChanged();

			return true;
		}
	});
	
	/**
	 * -1 when the intent carries no "category_id", and then program_layout is hidden; the value is
	 * passed as is to both database queries.
	 */
	private int categoryId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_success);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLoadManager.updateBroadcastAction);
		// Paired with unregisterReceiver in onDestroy, so broadcasts reach this screen for its
		// whole life.
		registerReceiver(receiver, intentFilter);
		
		// Every @ViewInject field is null until this call, so the view work that follows must stay
		// after it.
		ViewUtils.inject(this);
		categoryId = getIntent().getIntExtra("category_id",-1);
		String title = getIntent().getStringExtra("title");
		if(categoryId == -1){
			program_layout.setVisibility(View.GONE);
		}
		else{
			program_layout.setVisibility(View.VISIBLE);
		}
		
		deep_title.setText(title);
		
		adapter = new DownloadSuccessAdapter();
		deepListView.setAdapter(adapter);
		
		menu.setOnClickListener(this);
		
		program_layout.setOnClickListener(this);
		
		titleGoBack.setOnClickListener(this);
		
		delete.setOnClickListener(this);
		
		// Select all writes isCheck on each loaded entry and then invalidates the list, so every
		// visible row checkbox is redrawn from the new flags.
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for(ProgramDetail p: programs){
					p.isCheck = isChecked;
				}
				
				if(adapter!=null){
					adapter.notifyDataSetInvalidated();
				}
				
			}
		});
		deepListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the detail screen show up.
		fullscreen_loading.setVisibility(View.VISIBLE);
		new LoadInfoThread().start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes programs directly because getItem returns null; the player list is
		// refreshed from the current programs before the detail screen opens.
		app.serviceManager.refreshMusicList(ArticleManager.filterPrograms(programs));
		ArticleManager.startDetail(this, programs.get(position));
	}

	/**
	 * 校验已下载文件并更新状态后重新加载
	 */
	public ArrayList<ProgramDetail> loadPrograms(){
		// A stored true gives " asc" (oldest first), and false or no value gives " desc".
		String dateOrder = SPUtil.get("isSortSequence", false) ? " asc" : " desc";
		ArrayList<ProgramDetail> list = DownloadDbAdapter.getInstance(this).queryAppsByCategory(categoryId, dateOrder);
		// Returns null for a null or empty query result, which updateInfoThread turns into an
		// empty message.
		if(list != null && list.size() > 0){
			for(ProgramDetail detail : list){
				// An entry with mType 1 has no media file: it keeps its stored status and progress,
				// and the scan goes on with the next entry.
				if(detail.mType == 1){
					continue;
				}
				File file = new File(detail.getSavedFilePath());
				if(file.exists()){
					float length = file.length();
					detail.setDownloadProgress(length);
					// SUCCESS is kept only when the size on disk equals getTotalBytes
					// exactly. Both sides are floats, so very large sizes can compare equal when
					// their byte counts differ slightly.
					if(length == Float.valueOf(detail.getTotalBytes()).floatValue()){
						detail.setAppStatus(ProgramDetail.SUCCESS);
					}
					else{
						LogUtil.log("TAG", "length : " + length);
						LogUtil.log("TAG", "Float.valueOf(entity.getTotalBytes()) : " + Float.valueOf(detail.getTotalBytes()));
						// A shorter file drops SUCCESS back to DOWNLOADING. Any other status is left
						// alone, so a download still running keeps its own state.
						if(detail.getAppStatus() == ProgramDetail.SUCCESS){
							detail.setAppStatus(ProgramDetail.DOWNLOADING);
						}
					}
				}
				else{
					// When the file is gone the progress resets to zero, and SUCCESS becomes
					// REDOWNLOAD. Other statuses stay as they were.
					detail.setDownloadProgress(0.0F);
					if(detail.getAppStatus() == ProgramDetail.SUCCESS){
						detail.setAppStatus(ProgramDetail.REDOWNLOAD);
					}
				}
				// Each checked entry is written back, so the database holds the corrected statuses.
				DownloadDbAdapter.getInstance(this).saveApp(detail);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Unlike LoadInfoThread, this path runs loadPrograms, so it checks files on disk and saves
	 * statuses before the list is shown.
	 */
	public class updateInfoThread extends Thread{
		@Override
		public void run() {
			ArrayList<ProgramDetail> programs = loadPrograms();
			if(programs !=null && programs.size() > 0){
				//发送消息,通知ui组件显示内容
				Message msg=handler.obtainMessage();
				msg.obj=programs;
				msg.what=1;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
	/**
	 * Any matching broadcast starts a new updateInfoThread, including the one sent at the end of
	 * deleteSelected.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(DownLoadManager.updateBroadcastAction)){
				new updateInfoThread().start();
			}
			
		}
	};
	private TextView editMenuItem;
	private TextView sortMenuItem;
	/**
	 * True hides row checkboxes and the bottom bar; false is edit mode.
	 */
	private boolean normalMode = true;;
	@Override
	public void onClick(View v) {
		// Views are matched by identity. editMenuItem and sortMenuItem stay null until the popup
		// is first built, so those branches match nothing before that.
		if(v==menu){
			showPopupMenu();
		}
		else if(v == editMenuItem){
			if(normalMode){
				normalMode = false;
				bottom_all.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				editMenuItem.setText("取消");
			}
			else{
				normalMode = true;
				bottom_all.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				editMenuItem.setText("编辑");
			}
			popupWindow.dismiss();
		}
		else if(v == sortMenuItem){
			// The list in memory is reversed instead of queried again, and the flag is flipped so
			// the next load sorts the same way. The label is chosen from the flag's value before
			// the flip.
			reverseList();
			boolean isSeq = SPUtil.get("isSortSequence", false);
			if(isSeq){
				sortMenuItem.setText("排序(日期倒序)");
			}else{
				sortMenuItem.setText("排序(日期顺序)");
			}
			SPUtil.put("isSortSequence", !isSeq);
			
			popupWindow.dismiss();
			
		}
		else if(v == titleGoBack){
			finish();
		}
		else if(v == delete){
			deleteSelected();
			normalMode = true;
			editMenuItem.setText("编辑");
			bottom_all.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 反转列表顺序
	 */
	private void reverseList(){
		// The reversal happens on a new thread and the redraw is posted back to the main thread,
		// since adapter notifications must run there.
		new Thread(){
			@Override
			public void run() {
				Collections.reverse(programs);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	
	/**
	 * 显示菜单
	 */
	private void showPopupMenu(){
		// Skips showing a window while the activity is finishing.
		if(!isFinishing()){
			View contentView;
			// The popup and its menu items are built on first use and reused on later calls.
			if (popupWindow == null) {
				contentView = View.inflate(this, R.layout.pop_menu, null);
				initPopupMenu(contentView);
				popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0));
				popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
				
				popupWindow.setOutsideTouchable(false);
			}
			// Measuring with UNSPECIFIED specs gives the content its natural size before it has
			// ever been laid out.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
		            View.MeasureSpec.UNSPECIFIED);
		    int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
		            View.MeasureSpec.UNSPECIFIED);
			popupWindow.getContentView().measure(widthSpec, heightSpec);
		    // The measured width aligns the popup's right edge with the menu button.
		    int width = popupWindow.getContentView().getMeasuredWidth();
			
			// Example: a menu 100 px wide and a popup 160 px wide give an x offset of 100 - 160 =
			// -60, so the popup extends left from the button.
			popupWindow.showAsDropDown(menu,menu.getWidth()-width,0 );
		}
	}
	
	/**
	 * 初始化菜单
	 */
	private void initPopupMenu(View contentView){
		
		editMenuItem = (TextView) contentView.findViewById(R.id.menu_edit);
		sortMenuItem = (TextView) contentView.findViewById(R.id.menu_soft);
		editMenuItem.setOnClickListener(this);
		sortMenuItem.setOnClickListener(this);
	}
	
	
	
	/**
	 * Caches a row's child views in a SparseArray stored as the row's tag, keyed by view id. The
	 * first lookup of an id calls findViewById; later lookups on the same recycled row return the
	 * cached view.
	 */
	private static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <D extends View> D findCachedView(View view, int id) {
			SparseArray<View> holder = (SparseArray<View>) view.getTag();
			if (holder == null) {
				holder = new SparseArray<View>();
				view.setTag(holder);
			}

			View childView = holder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				holder.put(id, childView);
			}
			return (D) childView;
		}
	}
	
	public class DownloadSuccessAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return programs == null ? 0 : programs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0; callers read programs by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a fresh row is inflated; a recycled row keeps its tag, so its ViewHolder cache
			// stays valid.
			if (convertView == null) {
				convertView = View.inflate(DownloadSuccessListActivity.this, R.layout.deep_list_item, null);
			}
			
			ImageView image = ViewHolder.findCachedView(convertView, R.id.image);
			TextView title = ViewHolder.findCachedView(convertView, R.id.title);
            TextView time = ViewHolder.findCachedView(convertView, R.id.time);
            TextView clickNum = ViewHolder.findCachedView(convertView, R.id.click_num);
            TextView tokinaga = ViewHolder.findCachedView(convertView, R.id.tokinaga);
            TextView tv_size = ViewHolder.findCachedView(convertView, R.id.size);
            CheckBox checkBox = ViewHolder.findCachedView(convertView, R.id.checkBox);
			
            final ProgramDetail detail = programs.get(position);
			if (!TextUtils.isEmpty(detail.mThumb)&&detail.mThumb.startsWith("http://")) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(detail.mThumb, image);
			}
			else {
				image.setVisibility(View.GONE);
			}
			
			// The title colour depends on the read state and on whether the night theme is active,
			// giving four combinations.
			if (ReadDbAdapter.getInstance(DownloadSuccessListActivity.this).isRead(detail.mId)) {
				if (currentTheme == R.style.ThemeNight) {
					title.setTextColor(0xff666666);
				} else {
					title.setTextColor(0xff999999);
				}
			} else {
				if (currentTheme == R.style.ThemeNight) {
					title.setTextColor(0xffa6a6a6);
				} else {
					title.setTextColor(0xff000000);
				}
			}
			title.setText(detail.mTitle);
			time.setText(detail.mUpdatetime);
			if (TextUtils.isEmpty(detail.mHit)) {
				clickNum.setVisibility(View.GONE);
			} else {
				clickNum.setText(detail.mHit);
				clickNum.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(detail.mMp3len)) {
				tokinaga.setVisibility(View.GONE);
			} else {
				tokinaga.setText(detail.mMp3len);
				tokinaga.setVisibility(View.VISIBLE);
			}
			
			// The size is hidden for the values "10000000" and "0", and also when the value does
			// not parse as a long.
			if("10000000".equals(detail.getTotalBytes())||"0".equals(detail.getTotalBytes())){
				tv_size.setVisibility(View.GONE);
			}
			else{
				tv_size.setVisibility(View.VISIBLE);
				try {
					tv_size.setText(Formatter.formatFileSize(
								getApplicationContext(), Long.parseLong(detail.getTotalBytes())));
				} catch (Exception e) {
					tv_size.setVisibility(View.GONE);
				}
			}
			checkBox.setChecked(detail.isCheck);
			checkBox.setTag(detail);
			// The listener finds its entry through the button's tag, so a recycled row updates the
			// entry it is now bound to.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ProgramDetail)buttonView.getTag()).isCheck = isChecked;
					
				}
			});
			
			// Driven by normalMode; onClick calls notifyDataSetChanged after each switch so
			// visible rows redraw.
			if(normalMode){
				checkBox.setVisibility(View.GONE);
			}
			else{
				checkBox.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	
	/**
	 * 从数据库加载数据
	 */
	private class LoadInfoThread extends Thread{
		
		/**
		 * Reads the stored statuses as saved, with no file checks; onResume uses this path.
		 */
		@Override
		public void run() {
			String dateOrder = SPUtil.get("isSortSequence", false) ? " asc" : " desc";
			ArrayList<ProgramDetail>  programs = DownloadDbAdapter.getInstance(getApplication()).queryAppsByCategory(categoryId, dateOrder);
			if(programs !=null && programs.size() > 0){
				//发送消息,通知ui组件显示内容
				Message msg=handler.obtainMessage();
				msg.obj=programs;
				msg.what=1;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * 删除选中的项目
	 */
	public void deleteSelected(){
		
		// A copy taken here: a reload on the main thread may clear and refill the shown list
		// while the worker goes over it.
		final ArrayList<ProgramDetail> shown = new ArrayList<ProgramDetail>(programs);
		// The check flags are read from the copy, so entries ticked before the delete tap are the
		// ones removed.
		new Thread(){
			@Override
			public void run() {
				// Goes over the copy off the main thread. The broadcast afterwards triggers
				// updateInfoThread, which reloads the list and clears deleted rows from view.
				for(ProgramDetail p : shown){
					if(p.isCheck){
						ItemsManager.getInstance().deleteDetail(
								DownloadSuccessListActivity.this, p);
					}
				}
				Intent intent = new Intent();
				intent.setAction(DownLoadManager.updateBroadcastAction);
				sendBroadcast(intent);
			}
		}.start();
		
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens or closes the popup and consumes the event by returning true; every
		// other key goes to the base class.
		boolean flag = true;
		if(keyCode ==KeyEvent.KEYCODE_MENU){

			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			else{
				showPopupMenu();
			}
		}
		else{
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
