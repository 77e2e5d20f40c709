/*
 * Supplies four gallery tabs to a FragmentPagerAdapter: video, image, audio and document, in that
 * order. Each fragment is created once in the constructor and kept in a public field, and getItem
 * hands back those same instances.
 */
package com.valletix.statussaver.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valletix.statussaver.R;
import com.valletix.statussaver.fragments.GalleryAudioFragment;
import com.valletix.statussaver.fragments.GalleryDocFragment;
import com.valletix.statussaver.fragments.GalleryImageFragment;
import com.valletix.statussaver.fragments.GalleryVideoFragment;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    /**
     * The title order must match the case order in getItem, and the array length is the page
     * count. getPageTitle indexes the array directly, so a position outside 0 to 3 throws.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.video, R.string.image, R.string.audio, R.string.doc};
    private final Context context;
    public GalleryVideoFragment galleryVideoFragment;
    public GalleryImageFragment galleryImageFragment;
    public GalleryAudioFragment galleryAudioFragment;
    public GalleryDocFragment galleryDocFragment;

    public GalleryPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the fragment of the visible page reaches the resumed state; the
        // other pages stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        galleryAudioFragment = new GalleryAudioFragment();
        galleryDocFragment = new GalleryDocFragment();
        galleryImageFragment = new GalleryImageFragment();
        galleryVideoFragment = new GalleryVideoFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return galleryVideoFragment;
            case 1:
                return galleryImageFragment;
            case 2:
                return galleryAudioFragment;
            case 3:
                return galleryDocFragment;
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
