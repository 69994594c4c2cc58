/*
 * Shows images full screen in a pager, one ImageDetailFragment per URL, where the URLs arrive as
 * intent extras "image0" up to one less than "count". onCreate builds the URL list and sets the
 * adapter, then opens the requested page, preferring a position saved in the instance state. The
 * page-counter text is updated on every page change even though the indicator is hidden.
 */
package com.talrero.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrero.custom.HackyViewPager;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.List;

public class ChatPicShowActivity extends FragmentActivity {
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    List<String> imags = new ArrayList<String>();  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jzj_circle_pic);
        // Starting page chosen by the caller; it defaults to 0.
        pagerPosition = getIntent().getIntExtra("position", 0);
		// 获取图片地址列表
		Intent intent = getIntent();
		int count = intent.getIntExtra("count", 0);
		Bundle bundle = intent.getExtras();
		// With a count of 0 the loop never reads the bundle; a missing key adds null for that
		// page.
		for (int i = 0; i < count; i++) {
			String imageUrl = bundle.getString("image" + i);
			imags.add(imageUrl);
		}
     // 抓取对象
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imags);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
        // The format gets a 1-based page number and the total, so it starts at page 1 of the
        // count.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position+1, mPager.getAdapter().getCount());
                indicator.setText(text);
			}
        });
        // A saved position overrides the one from the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }
     
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the page being shown so a recreated activity opens on it again.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
     
    /**
     * Creates a fragment for each position on demand and keeps only the saved state of pages that
     * have left the screen.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
 
        public List<String> fileList;
 
        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }
 
        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fileList == null ? 0 : fileList.size();
        }
 
        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }
 
    }
 
}
