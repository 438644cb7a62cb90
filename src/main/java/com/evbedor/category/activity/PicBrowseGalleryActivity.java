/*
 * 图片浏览 screen: pages through the image URLs passed in extra "pic_urls", starting at extra "index"
 * (default 0), with an "n/total" label kept in step with the selected page. Each page is a
 * full-size ImageView that loads its URL through the shared image loader and closes the screen on
 * tap.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 图片浏览: the pictures of an article (extra "pic_urls"), one a page, opened at extra "index";
 * a tap closes it.
 */
public class PicBrowseGalleryActivity extends BaseActivity {
    private ArrayList<String> picUrls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_browse);
        // The list drives both the adapter's page count and the label's total.
        picUrls = getIntent().getStringArrayListExtra("pic_urls");
        indexView = (TextView) findViewById(R.id.pic_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pic_pager);
        pager.setAdapter(new PicAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        // Set directly as well, since at index 0 the pager selects no new page and the listener
        // would not fire.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Position is zero-based, so the third of five pictures, position 2, shows "3/5".
        indexView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, picUrls.size()));
    }

    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PicBrowseGalleryActivity.this);
            // FIT_CENTER shows the whole picture, scaled to fit without cropping.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(picUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
