/*
 * Hosts the app's main screen: a ViewPager whose pages come from HomePagerAdapter, driven by a
 * bottom navigation bar. Choosing a nav item stops any media playback and moves the pager to that
 * item's page. A CallbackHelper callback lets other screens collapse or restore the nav bar with a
 * height animation.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valletix.statussaver.R;
import com.valletix.statussaver.adapters.HomePagerAdapter;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.MediaPlayerHelper;
import com.valletix.statussaver.utils.ResizeAnimation;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeFragment extends Fragment {

    private BottomNavigationView navView;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // populateProps must come first, because bindEvents attaches listeners to navView, which
        // populateProps looks up.
        try {
            populateProps(root);
            bindEvents();
        } catch (Exception exception) {
            Helper.getInstance().makeErrorToast(exception);
        }
        return root;
    }


    private void populateProps(View root) {
        navView = root.findViewById(R.id.bottom_nav_view);
        viewPager = root.findViewById(R.id.bottom_nav_host_view_pager);
        // ViewPager does not accept a limit below 1 and uses 1 instead, so neighbouring pages are
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);
        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(homePagerAdapter);
    }

    /**
     * Exposes the pager so other code can change which page is shown or adjust its settings.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }


    private void bindEvents() {
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                try {
                    // Playback is stopped before every page switch, even when the same item is
                    // chosen again.
                    MediaPlayerHelper.getInstance().stop();
                    // Each menu item maps to a fixed pager index (status 0, gallery 1, direct 2),
                    // which must match the page order in HomePagerAdapter. Other item ids leave
                    // the page unchanged.
                    switch (item.getItemId()) {
                        case R.id.nav_status: {
                            viewPager.setCurrentItem(0);
                            break;
                        }
                        case R.id.nav_gallery: {
                            viewPager.setCurrentItem(1);
                            break;
                        }
                        case R.id.nav_wa_direct: {
                            viewPager.setCurrentItem(2);
                            break;
                        }
                    }
                } catch (Exception exception) {
                    Helper.getInstance().makeErrorToast(exception);
                }
                // Returning true, even after an error, tells BottomNavigationView to show the
                // tapped item as selected.
                return true;
            }
        });

        CallbackHelper.getInstance().register(new CallbackHelper.Callback() {

            @Override
            public void setNavViewVisibility(int visibility) {
                try {
                    // Both branches animate from the bar's current height: to 50 dp for VISIBLE,
                    // or to 0 for GONE. Any other value, such as INVISIBLE, is ignored.
                    if (navView != null)
                        if (visibility == View.VISIBLE) {
                            ResizeAnimation resizeAnimation = new ResizeAnimation(navView, DisplayUtil.getInstance().dp2px(50.0F), navView.getHeight());
                            resizeAnimation.setDuration(300);
                            navView.startAnimation(resizeAnimation);
                        } else if (visibility == View.GONE) {
                            ResizeAnimation resizeAnimation = new ResizeAnimation(navView, 0, navView.getHeight());
                            resizeAnimation.setDuration(300);
                            navView.startAnimation(resizeAnimation);
                        }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }
}
