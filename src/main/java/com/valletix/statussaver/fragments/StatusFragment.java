/*
 * Hosts the status tabs: a ViewPager filled by StatusPagerAdapter through the child fragment
 * manager and linked to a TabLayout. After the first layout pass it raises the parent pager's
 * offscreen page limit and closes the progress dialog. It also registers a CallbackHelper callback
 * that animates the app bar's height to show or hide the tabs.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valletix.statussaver.R;
import com.valletix.statussaver.adapters.StatusPagerAdapter;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.ResizeAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class StatusFragment extends Fragment {

    private AppBarLayout appBarLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        try {
            // Runs once, because the listener removes itself on the first layout pass. It requires
            // that the parent fragment, when there is one, is a HomeFragment, and it makes that
            // pager keep two pages on each side of the current one alive.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getParentFragment() != null) {
                        ((HomeFragment) getParentFragment()).getViewPager().setOffscreenPageLimit(2);
                    }
                    Helper.getInstance().cancelProgressDialog();
                }
            });
            StatusPagerAdapter statusPagerAdapter = new StatusPagerAdapter(getActivity(), getChildFragmentManager());
            viewPager = root.findViewById(R.id.view_pager);
            viewPager.setAdapter(statusPagerAdapter);
            TabLayout tabLayout = root.findViewById(R.id.tab_layout);
            // Tab titles come from the pager adapter once the TabLayout is linked to the pager.
            tabLayout.setupWithViewPager(viewPager);
            bindViews(root);
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        return root;
    }

    /**
     * Returns null if onCreateView has not run or threw before the pager was found.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    private void bindViews(View root) {
        appBarLayout = root.findViewById(R.id.tab_app_bar);
    }

    private void bindEvents() {
        CallbackHelper.getInstance().register(new CallbackHelper.Callback() {
            @Override
            public void setTabVisibility(int visibility) {
                // Does nothing if the app bar was not found. VISIBLE resizes the bar between its
                // current height and 50 dp, and GONE between its current height and 0, each over
                // 300 ms. Other values such as INVISIBLE are ignored.
                if (appBarLayout != null) {
                    if (visibility == View.VISIBLE) {
                        ResizeAnimation resizeAnimation = new ResizeAnimation(appBarLayout,
                                DisplayUtil.getInstance().dp2px(50),
                                appBarLayout.getHeight());
                        resizeAnimation.setDuration(300);
                        appBarLayout.startAnimation(resizeAnimation);
                    } else if (visibility == View.GONE) {
                        ResizeAnimation resizeAnimation = new ResizeAnimation(appBarLayout,
                                0,
                                appBarLayout.getHeight());
                        resizeAnimation.setDuration(300);
                        appBarLayout.startAnimation(resizeAnimation);
                    }

                }
            }
        });
    }

}
