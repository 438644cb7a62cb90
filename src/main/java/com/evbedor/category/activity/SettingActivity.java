/*
 * Shows the settings screen: switches whose state is stored through SPUtil under fixed keys, rows
 * that open sub-settings screens, and summaries of the study reminder time, image cache size and
 * chosen word difficulty. onCreate injects the annotated views, then loads and wires the toggles
 * and the row clicks. The summaries are recomputed in onResume, each time the screen comes back
 * into view. Going back from the title bar or with the back key starts MainActivity with index 2
 * when AppManager has no live instance of it.
 */
package com.evbedor.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evbedor.category.AppManager;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.FileUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.widget.ToggleButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.save_local) private View saveLocalView;
	@ViewInject(R.id.download_word) private View downloadWordView;
	@ViewInject(R.id.setting_word) private View settingWordView;
	@ViewInject(R.id.setting_result) private TextView resultText;
	@ViewInject(R.id.stu_alert) private View studyAlertView;
	@ViewInject(R.id.memory) private View memoryView;
	@ViewInject(R.id.stu_tip) private TextView studyTipText;
	@ViewInject(R.id.memory_size) private TextView memorySizeText;
	@ViewInject(R.id.iv_night_mode) private ToggleButton nightModeToggle;
	@ViewInject(R.id.iv_play_light) private ToggleButton playLightToggle;
	@ViewInject(R.id.iv_auto_play) private ToggleButton autoPlayToggle;
	@ViewInject(R.id.iv_auto_play_dict) private ToggleButton autoPlayDictToggle;
	@ViewInject(R.id.iv_shake_phone) private ToggleButton shakePhoneToggle;
	@ViewInject(R.id.tb_wifi_download) private ToggleButton wifiDownloadToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run after setContentView and before initToggles and bindClickListeners, which use
		// the injected fields.
		ViewUtils.inject(this);
		initToggles();
		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The time is shown only when a minute is stored, and single digits are padded: hour "7"
		// and minute "5" display as "07:05".
		if (!"".equals(SPUtil.getString("study_TIME_settingmin",
				""))) {
			String min = SPUtil.getString("study_TIME_settingmin",
					"");
			String hour = SPUtil.getString("study_TIME_settinghour",
					"");
			if (hour.length() == 1)
				hour = "0" + hour;
			if (min.length() == 1)
				min = "0" + min;
			studyTipText.setText(hour + ":" + min);
		}
		// calculateSize adds into this field, so it is reset before each recount; without this
		// every onResume would add onto the previous total.
		cacheSize = 0;
		try {
			// If fetching the disk cache directory or summing it throws, the trace is printed and
			// the label shows whatever was summed before the failure.
			calculateSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		memorySizeText.setText(FileUtils.formatSize(cacheSize));
		String level = SPUtil
				.getString("word_difficulty_desc", "");
		// With no stored difficulty the text is cleared and new_icon is drawn on the left;
		// otherwise the description is shown with no drawable.
		if (TextUtils.isEmpty(level)) {
			resultText.setText("");
			resultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_icon, 0, 0, 0);
		} else {
			resultText.setText(level);
			resultText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void bindClickListeners() {
		studyAlertView.setOnClickListener(this);
		settingWordView.setOnClickListener(this);
		memoryView.setOnClickListener(this);
		saveLocalView.setOnClickListener(this);
		downloadWordView.setOnClickListener(this);
	}

	/**
	 * 初始化开关
	 */
	private void initToggles() {

		((TextView) findViewById(R.id.title_content)).setText("设置");
		findViewById(R.id.title_goback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When MainActivity is not tracked or is finishing, the click goes through
						// onKeyDown so that MainActivity gets started; otherwise this screen just
						// finishes.
						Activity activity = AppManager
								.getActivity(MainActivity.class);
						if (activity == null || activity.isFinishing()) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else {
							finish();
						}
					}
				});

		// Defaults when nothing is stored yet: every switch on except shake-phone.
		boolean autoPlay = SPUtil.getBoolean("setting_autu_play",
				true);
		boolean autoPlayDict = SPUtil.getBoolean(
				"setting_autu_play_dict", true);
		boolean shakePhone = SPUtil.getBoolean("setting_shake_phone",
				false);
		boolean playLight = SPUtil.getBoolean("setting_play_light",
				true);
		boolean wifiDownload = SPUtil.getBoolean("setting_wifi_download",
				true);
		playLightToggle.setToggle(playLight);
		autoPlayToggle.setToggle(autoPlay);
		autoPlayDictToggle.setToggle(autoPlayDict);
		shakePhoneToggle.setToggle(shakePhone);
		wifiDownloadToggle.setToggle(wifiDownload);

		// Each listener writes the new state at once, so there is no separate save step; this one
		// also acquires mWakeLock when turned on and releases it when turned off.
		playLightToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.putBoolean("setting_play_light", on);
				if(!on){
					mWakeLock.release();
				} else {
					mWakeLock.acquire();
				}
			}
		});
		
		autoPlayToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.putBoolean("setting_autu_play", on);
			}
		});
		
		autoPlayDictToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.putBoolean("setting_autu_play_dict", on);
			}
		});
		
		shakePhoneToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.putBoolean("setting_shake_phone", on);
			}
		});
		
		wifiDownloadToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.putBoolean("setting_wifi_download", on);
			}
		});
	}

	private long cacheSize;

	/**
	 * 递归累加缓存目录大小
	 */
	private void calculateSize(File cache) {
		// listFiles returns null for a non-directory or on an I/O error, and such an entry is
		// skipped; subdirectories are summed recursively into the same field before the entry's
		// own length is added.
		if (cache.listFiles() != null) {
			for (File f : cache.listFiles()) {
				if (f.isDirectory())
					calculateSize(f);
				cacheSize += f.length();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Activity activity = AppManager
					.getActivity(MainActivity.class);
			// The back key is consumed only in this case, starting MainActivity with index 2 and
			// finishing with the left-in/right-out animation; otherwise default back handling
			// applies.
			if (activity == null || activity.isFinishing()) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
				finishNoAnim();
				overridePendingTransition(R.anim.lewan_view_left_in,
                        R.anim.lewan_view_right_out);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every row, and the clicked view picks the target class; the
		// word-difficulty row also passes isSetting=true.
		Intent intent = new Intent();
		if(v == studyAlertView){
			intent.setClass(this, SettingStudyTipActivity.class);
		}else if (v == memoryView) {
			intent.setClass(this, SettingCacheActivity.class);
		}else if(v == settingWordView){
			intent.putExtra("isSetting", true);
            intent.setClass(this,WordDifficultyActivity.class);
        }else if(v == saveLocalView){
            intent.setClass(this,SettingSaveLocalActivity.class);
        }else if(v == downloadWordView){
			intent.setClass(this,SettingDownloadActivity.class);
		}
        startActivity(intent);
	}

}
