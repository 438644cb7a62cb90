/*
 * Shows a search screen that first lists stored search keywords in a grid, then runs an article
 * search against a remote service and hands the results to a fragment. The keyword history is read
 * from SearchHistoryDbAdapter on a worker thread and delivered as a message to the handler, which
 * is the only code that assigns the history list and switches the history views. The keyboard
 * search action, the cancel/search button and a tap on a history cell all lead into search().
 * search() hides the history and hot panels, shows the loading view and posts the request. Its
 * callback passes the list to showResults(), which creates the result fragment once and reuses it
 * on later searches.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.db.SearchHistoryDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.fragment.SearchArticleFragment;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;

import java.util.ArrayList;

/**
 * 搜索文章界面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener{

	EditText searchInput;
	Button cancelButton;
	View clearButton;
	
	GridView historyGrid;
	View beLayout;
	private View hotLayout;
	private LinearLayout searchLayout;
	/**
	 * Backs the history grid; it is built while history is still null and gets its keywords later
	 * through setItems when the handler receives MSG_RESULT.
	 */
	HistoryGridAdapter historyAdapter;
	
	View loadingView,noDataView;
	
	/**
	 * Message codes posted to the handler: MSG_RESULT carries the keyword list in obj, MSG_EMPTY
	 * carries nothing.
	 */
	public static final int MSG_RESULT = 5;
	public static final int MSG_EMPTY = 6;
	
	/**
	 * Built with the Looper of the thread that creates the activity, so messages sent from the
	 * worker threads in loadHistory and the clear listener are handled there, where the views can
	 * be changed.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Both outcomes end the loading state, so the spinner is hidden and the history panel
			// shown before the switch picks grid or no-data text.
			loadingView.setVisibility(View.GONE);
			beLayout.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case MSG_RESULT:
				historyGrid.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				// The list from the worker thread becomes the field the grid's click listener
				// indexes into, so tapping position p searches history.get(p).
				history = (ArrayList<String>) msg.obj;
				historyAdapter.setItems(history);
				break;
			case MSG_EMPTY:
				// Reached both for an empty or null database read and after the history is
				// cleared.
				historyGrid.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		// The handler hides this again when either message arrives from loadHistory.
		loadingView.setVisibility(View.VISIBLE);
		loadHistory();
	}
	
	/**
	 * 加载历史记录
	 */
	private void loadHistory(){
		new Thread(){
			public void run() {
				// The database read runs off the main thread; a null list and an empty list are
				// both reported as MSG_EMPTY.
				ArrayList<String> keywords = 
						SearchHistoryDbAdapter.getInstance(getApplicationContext()).getKeywords();
				if(keywords != null && keywords.size() > 0){
					Message msg = handler.obtainMessage();
					msg.what = MSG_RESULT;
					msg.obj = keywords;
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(MSG_EMPTY);
				}
			};
		}.start();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		loadingView = findViewById(R.id.loading);
		noDataView = findViewById(R.id.tv_nodata);
		beLayout = findViewById(R.id.ll_search_be);
		hotLayout = findViewById(R.id.ll_search_hot);
		searchInput = (EditText)findViewById(R.id.search_et_input);
		clearButton = findViewById(R.id.clear_edit);
		cancelButton = (Button)findViewById(R.id.search_bt_cancel);
		View clearView = findViewById(R.id.tv_clear);
		
		historyGrid = (GridView)findViewById(R.id.searchHistory);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		
		searchInput.setOnEditorActionListener(this);
		historyAdapter = new HistoryGridAdapter(this, history);
		historyGrid.setAdapter(historyAdapter);
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				search(history.get(position));
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button doubles as cancel and search: with empty text it reads "取消" and the
				// clear icon is hidden (INVISIBLE keeps its space in the layout); with any text it
				// reads "搜索" and the icon is shown.
				if(TextUtils.isEmpty(s)){
					cancelButton.setText("取消");
					clearButton.setVisibility(View.INVISIBLE);
				}else {
					cancelButton.setText("搜索");
					clearButton.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				// Matches the label: empty input closes the screen, otherwise the raw text is
				// stored in history before searching, so a keyword of only spaces is not empty
				// here and is searched.
				if(TextUtils.isEmpty(keyword)){
					finish();
				}else {
					SearchHistoryDbAdapter.getInstance(getApplicationContext()).addKeyword(keyword);
					search(keyword);
				}
			}
		});
		
		clearView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing runs on a worker thread and then reuses MSG_EMPTY to switch the screen
				// to the no-data state.
				new Thread(){
					public void run() {
						SearchHistoryDbAdapter.getInstance(getApplicationContext()).clearHistory();
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				}.start();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged above, which hides this button again and
				// resets the label to "取消".
				searchInput.setText("");
			}
		});
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard(){
		((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	/**
	 * Created by the first showResults call and kept for every later search.
	 */
	SearchArticleFragment articleFragment = null;
	
	/**
	 * 搜索文章
	 */
	final void search(final String keyword){
		
		// Everything except the spinner is hidden here; onFinish hides the spinner, and
		// showResults makes search_layout visible again.
		hideKeyboard();
		loadingView.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		beLayout.setVisibility(View.GONE);
		hotLayout.setVisibility(View.GONE);
		
		// 默认分类，优先读取清单中的 catId
		int catId = 124;
		// Any failure reading the manifest metadata, such as a missing bundle or key, keeps the
		// default category 124.
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			catId = appInfo.metaData.getInt("catId", catId);
		} catch (Exception e) {
			
		}
		// With keyword "abc" and the default category the body is Catids 124, KeyWord "abc",
		// PageIndex 1, PageSize 45, Sort "updatetime desc"; only page 1 is requested.
		JsonObject params = new JsonObject();
		params.addProperty("Catids", catId);
		params.addProperty("KeyWord", keyword);
		params.addProperty("PageIndex", 1);
		params.addProperty("PageSize", 45);
		params.addProperty("Sort", "updatetime desc");
		JVolleyUtils.getInstance().send("v9_news_searcharticle", params, new RequestCallBack<ArrayList<ProgramDetail>>() {

			@Override
			public void onSuccess(ResponseInfo<ArrayList<ProgramDetail>> responseInfo) {
				// After the toast, a null or empty result still goes on to showResults, so the
				// fragment receives that same list.
				if(responseInfo.result == null || responseInfo.result.size() == 0){
					showToast("无数据了");
				}
				showResults(responseInfo.result,keyword);
			}

			@Override
			public void onFinish(boolean IsSuccess) {
				// Hides the spinner whatever the success flag is.
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 显示文章
	 */
	final void showResults(ArrayList<ProgramDetail> searchResults,String keyword) {
		// On the first call the fragment gets its keyword and results before the transaction
		// places it into search_layout; later calls set them on the same instance with no
		// transaction.
		if(articleFragment == null){
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			articleFragment = new SearchArticleFragment();
			articleFragment.keyword = keyword;
			articleFragment.setSearchResults(searchResults);
			transaction.replace(R.id.search_layout, articleFragment);
			transaction.commit();
			searchLayout.setVisibility(View.VISIBLE);
		}else {
			articleFragment.keyword = keyword;
			articleFragment.setSearchResults(searchResults);
			searchLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action is handled; returning false leaves further handling of the
		// action to the framework.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			String inputContent = searchInput.getText().toString();
			if(TextUtils.isEmpty(inputContent)){
				showToast("请输入搜索关键字");
			}else {
				SearchHistoryDbAdapter.getInstance(getApplicationContext()).addKeyword(inputContent);
				search(inputContent);
			}
		}
		return false;
	}
	/**
	 * Written by the handler and read by the grid's click listener; null until the first
	 * MSG_RESULT.
	 */
	ArrayList<String> history = null;
	
	/**
	 * Lays history keywords out in the grid, drawing each cell in bindView(View, int) instead of bindView(View, String, int).
	 */
	public class HistoryGridAdapter extends MyBaseAdapter<String> {

		public HistoryGridAdapter(Context context, ArrayList<String> items) {
			super(context, items);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.item_text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is passed and inflates item_text only for new cells;
			// binding always goes through the two-argument bindView below.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(getLayoutResId(),
						parent, false);
			}
			bindView(view,position);
			return view;
		}

		/**
		 * Left empty because getView calls the private two-argument bindView instead.
		 */
		@Override
		protected void bindView(View view, String item, int position) {

		}
		
		private void bindView(View view,int position){
			// Position 2 gives (2+1)%3 == 0, so its divider is hidden, while position 3 gives 1
			// and shows it; both branches set visibility because a recycled cell keeps whatever
			// state it had before.
			TextView txDesc = ViewHolder.findView(view, R.id.tv_p_title);
			View divider = ViewHolder.findView(view, R.id.divider);
			// 每行三个，行末不显示分隔线
			if((position+1) % 3 == 0){
				divider.setVisibility(View.GONE);
			}else {
				divider.setVisibility(View.VISIBLE);
			}
			String desc = getItem(position);
			txDesc.setText(desc);
		}

	}
	
}
