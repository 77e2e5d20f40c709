/*
 * Hosts the gallery tabs: a ViewPager fed by GalleryPagerAdapter and tied to a TabLayout, plus an
 * app bar that other code can grow or shrink through CallbackHelper. Every page change stops audio
 * playback, and selecting index 2 makes the adapter's galleryAudioFragment rescan its folders.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valletix.statussaver.R;
import com.valletix.statussaver.adapters.GalleryPagerAdapter;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.MediaPlayerHelper;
import com.valletix.statussaver.utils.ResizeAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class GalleryFragment extends Fragment {

    private ViewPager viewPager;
    private AppBarLayout appBarLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        try {
            final GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(getActivity(), getChildFragmentManager());
            viewPager = rootView.findViewById(R.id.view_pager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    MediaPlayerHelper.getInstance().stop();
                    // Index 2 is the third page; calling onResume directly reloads that fragment's
                    // lists every time the page is selected, not only on a lifecycle resume.
                    if (position == 2) {
                        galleryPagerAdapter.galleryAudioFragment.onResume();
                    }
                }
            });
            viewPager.setAdapter(galleryPagerAdapter);
            TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
            bindViews(rootView);
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        return rootView;
    }

    /**
     * Returns null if onCreateView has not run or threw before the pager was found.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.tab_app_bar);
    }

    private void bindEvents() {
        CallbackHelper.getInstance().register(new CallbackHelper.Callback() {
            @Override
            public void setTabVisibility(int visibility) {
                // appBarLayout stays null when an earlier step in onCreateView threw and bindViews
                // never ran.
                if (appBarLayout != null) {
                    // VISIBLE and GONE each start a 300 ms ResizeAnimation given the bar's current
                    // height and a size of 50 dp converted to pixels or 0; INVISIBLE or any other
                    // value leaves the bar untouched.
                    if (visibility == View.VISIBLE) {
                        ResizeAnimation a = new ResizeAnimation(appBarLayout, DisplayUtil.getInstance().dp2px(50), appBarLayout.getHeight());
                        a.setDuration(300);
                        appBarLayout.startAnimation(a);
                    } else if (visibility == View.GONE) {
                        ResizeAnimation a = new ResizeAnimation(appBarLayout, 0, appBarLayout.getHeight());
                        a.setDuration(300);
                        appBarLayout.startAnimation(a);
                    }
                }
            }
        });
    }

}
