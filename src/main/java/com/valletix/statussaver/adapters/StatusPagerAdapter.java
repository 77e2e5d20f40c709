/*
 * Supplies three status tabs to a FragmentPagerAdapter: current, saved and favorite. The fragments
 * are built once in the constructor and reused by getItem.
 */
package com.valletix.statussaver.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valletix.statussaver.R;
import com.valletix.statussaver.fragments.StatusCurrentFragment;
import com.valletix.statussaver.fragments.StatusFavoriteFragment;
import com.valletix.statussaver.fragments.StatusSavedFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {

    /**
     * getPageTitle resolves these string resources through the context. The order must match
     * getItem's cases, and the array length sets getCount.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.current, R.string.saved,R.string.favorite};
    private final Context context;
    private StatusCurrentFragment statusCurrentFragment;
    private StatusSavedFragment statusSavedFragment;
    private StatusFavoriteFragment statusFavoriteFragment;

    public StatusPagerAdapter(Context context, FragmentManager fm) {
        // Only the visible tab's fragment is resumed; the others are held at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        statusCurrentFragment = new StatusCurrentFragment();
        statusSavedFragment = new StatusSavedFragment();
        statusFavoriteFragment = new StatusFavoriteFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return statusCurrentFragment;
            case 1:
                return statusSavedFragment;
            case 2:
                return statusFavoriteFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
