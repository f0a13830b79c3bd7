package com.vpapps.onlinemp3;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.AlbumsFragment2;

import com.EDM.TikTok.TopMusic.R;

/**
 * Device music: the device's albums (AlbumsFragment2) as the one page of a ViewPager.
 */
public class OfflineMusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        getSupportActionBar().setTitle(getString(R.string.device_music));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = findViewById(R.id.vp_offline);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            private Fragment page;
            private boolean told = false;

            @Override
            public Fragment getItem(int position) {
                return AlbumsFragment2.newInstance(position);
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                page = (Fragment) object;
            }

            /**
             * The pager marks the page visible before the page has its view, and AlbumsFragment2
             * loads only when it has one, so it is told once more when the view is there.
             */
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                if (!told && page != null && page.getView() != null) {
                    told = true;
                    page.setUserVisibleHint(true);
                }
            }
        });
    }
}
