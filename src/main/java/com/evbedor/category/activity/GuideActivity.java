/*
 * Shows a three-page introduction in a ViewPager with a row of indicator dots, and offers sign-in
 * or a guest login. When it is created, it closes every other activity through AppManager. The
 * page listener updates currentPage and enables only the dot of the page on screen; onKeyDown
 * reads that same field to make Back on the last page go one page back. Each page is a
 * GuideFragment that keeps its picture id in its saved state when it is re-created. The guest
 * login builds a token from the device ID, the Wi-Fi MAC address or a random UUID and passes it to
 * the base class login.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.evbedor.category.AppManager;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.DensityUtil;

import java.util.UUID;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    private ViewPager pager;
    private LinearLayout indicatorLayout;
    /**
     * One entry per page; the length of this array sets both the page count and the number of
     * dots.
     */
    private int[] guideImages = {R.drawable.new_guide_1, R.drawable.new_guide_2, R.drawable.new_guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_index);
        initIndicators();
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The first dot starts enabled because the pager opens on page 0, which is also the
        // starting value of currentPage.
        indicatorLayout.getChildAt(0).setEnabled(true);
        initAppManager();
    }

    private void initAppManager() {
        AppManager.getInstance().finishAllExcept(this);
    }

    private void initIndicators() {
        int size = DensityUtil.dip2px(this, 10);
        int leftMargin = DensityUtil.dip2px(this, 30);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Each dot is 10 dp square with a 30 dp left margin, and all dots share this one params
        // object.
        params.setMargins(leftMargin, 5, 0, 5);
        for (int i = 0; i < guideImages.length; i++) {
            View pointImageView = new View(this);
            pointImageView.setBackgroundResource(R.drawable.poing_backgound_select);

            pointImageView.setLayoutParams(params);
            // All dots start disabled; only the dot for the page on screen is enabled later.
            pointImageView.setEnabled(false);
            indicatorLayout.addView(pointImageView);
        }
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private int currentPage = 0;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //不断改变页面的时候，不断改变指示点的形态
            indicatorLayout.getChildAt(currentPage).setEnabled(false);
            // The old dot is turned off before the new one is turned on, so just one dot is lit;
            // currentPage must stay in step for the next page change and for onKeyDown.
            indicatorLayout.getChildAt(position).setEnabled(true);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Left empty, so the adapter does not detach a page's fragment when that page moves out of
         * range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each position and sets its picture id before the fragment
            // is added.
            GuideFragment fragment = new GuideFragment();
            fragment.setImage(guideImages[position]);
            return fragment;
        }
    }

    public static class GuideFragment extends Fragment {

        private int imageRes;
        private ImageView imageView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.layout_guide1, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // A page the system re-creates (a turn of the screen) gets its picture from its saved state.
            if (savedInstanceState != null) {
                imageRes = savedInstanceState.getInt("imageRes");
            }
            imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(imageRes);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("imageRes", imageRes);
        }

        public void setImage(int imageRes) {
            this.imageRes = imageRes;
            // Before the view exists only the id is stored, and onViewCreated applies it later.
            if (imageView != null) {
                imageView.setImageResource(imageRes);
            }
        }
    }

    public void onClick(View v) {
        // Dispatches by view id: the sign-in button opens LoginActivity and the guest button runs
        // touristLogin.
        switch (v.getId()) {
            case R.id.login_and_register://登录/注册
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                break;
            case R.id.tourist_login://游客登录
                touristLogin();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:// 返回键
                /**
                 * 如果当前Viewpager显示的是第三个页面时，返回上一页而不是退出程序
                 */
                if (currentPage == 2) {
                    try {
                        // Goes to the previous page instead of leaving, so page 2 becomes page 1,
                        // and the Back event counts as handled.
                        int prevIndex = pager.getCurrentItem() - 1;
                        pager.setCurrentItem(prevIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isConsume = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    private void touristLogin() {
        String str = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService
                    (Context.TELEPHONY_SERVICE);
            // The token is tried in this order: device ID, then Wi-Fi MAC address, then a random
            // UUID; any exception also gives a random UUID.
            str = tm.getDeviceId();
            if (TextUtils.isEmpty(str)) {
                WifiManager mWifiManager = (WifiManager) getSystemService
                        (Context.WIFI_SERVICE);
                WifiInfo info = mWifiManager.getConnectionInfo();
                str = info.getMacAddress();
                if (TextUtils.isEmpty(str)) {
                    str = UUID.randomUUID().toString();
                }
            }

        } catch (Exception e) {
            str = UUID.randomUUID().toString();
        }
        // The request body carries the token and a type of 2, and the login method of BaseActivity
        // handles it.
        JsonObject js = new JsonObject();
        js.addProperty("token", str);
        js.addProperty("type", 2);
        login(js);
    }

}
