/*
 * Supplies three home tabs to a FragmentPagerAdapter: status, gallery and direct. Each fragment is
 * created once in the constructor, and getItem returns that same instance.
 */
package com.valletix.statussaver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valletix.statussaver.fragments.GalleryFragment;
import com.valletix.statussaver.fragments.StatusFragment;
import com.valletix.statussaver.fragments.WADirectFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are literal strings rather than resources. Their order matches getItem's cases, and
     * the array length sets getCount.
     */
    private static final String[] TAB_TITLES = new String[]{"Status", "Gallery", "Direct"};
    private final Context context;
    private StatusFragment statusFragment;
    private GalleryFragment galleryFragment;
    private WADirectFragment waDirectFragment;

    public HomePagerAdapter(Context context, FragmentManager fm) {
        // Only the page on screen is resumed; the others stay at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        statusFragment = new StatusFragment();
        galleryFragment = new GalleryFragment();
        waDirectFragment = new WADirectFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return statusFragment;
            case 1:
                return galleryFragment;
            case 2:
                return waDirectFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
