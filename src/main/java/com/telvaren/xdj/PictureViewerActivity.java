/*
 * Shows a swipeable full-screen gallery of image URLs taken from the launching intent's "Picture"
 * list, opening at the "POSITION" index. onCreate reads the intent before building views, because
 * both the pager adapter and the "n/total" counter read urlList. Each page is a
 * PictureSlideFragment made on demand by a state pager adapter, and a page-change listener keeps
 * the counter in step with swipes.
 */
package com.telvaren.xdj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PictureViewerActivity extends AppCompatActivity {

    private ArrayList<String> urlList;
    private int position;
    private ViewPager viewPager;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fades this screen in and gives the screen underneath no exit animation.
        overridePendingTransition(R.anim.middle_fade_in, 0);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_picture_viewer);

        initData();
        initView();
    }

    private void initData() {

        urlList = getIntent().getStringArrayListExtra("Picture");
        position = getIntent().getIntExtra("POSITION", 0);

    }

    private void initView() {

        viewPager = findViewById(R.id.viewpager);

        mTextView = findViewById(R.id.tv_position);
        viewPager.setAdapter(new PictureSlidePagerAdapter(getSupportFragmentManager()));
        // Selecting the start page after setting the adapter lets the pager check it against the
        // page count; for example, POSITION 2 in a list of five shows the third image and "3/5".
        viewPager.setCurrentItem(position);

        mTextView.setText((position+1) + "/" +urlList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag this reports the leftmost visible page, so the counter can change
                // mid-swipe rather than only when a page settles.
                mTextView.setText((position+1) + "/" +urlList.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Off-screen pages have their fragments destroyed and only their saved state kept, which keeps
     * memory low for long galleries.
     */
    private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {

        public PictureSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return PictureSlideFragment.newInstance(urlList.get(position));
        }

        @Override
        public int getCount() {
            return urlList.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key closes the viewer, not only Back, and the fade-out set after finish replaces the
        // default exit animation.
        this.finish();
        overridePendingTransition(0, R.anim.middle_fade_out);
        return super.onKeyDown(keyCode, event);
    }

}
