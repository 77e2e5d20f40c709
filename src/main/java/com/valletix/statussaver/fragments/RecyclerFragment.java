/*
 * Shows the files of a FilesViewAdapter in a three-column grid or a vertical list, with pull to
 * refresh and a selection mode. The owner builds it with an adapter and sets the listener, the
 * open-app button flag and the selection buttons. Selection buttons must be set before
 * onCreateView, since they are only placed there. When the adapter reports that selection started,
 * the fragment hides the app bar, tabs, nav view and switcher buttons, grows its own selection
 * bars and registers a back handler. The close button or a back press reverses all of this. Each
 * callback catches exceptions and shows them as an error toast.
 */
package com.valletix.statussaver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valletix.statussaver.R;
import com.valletix.statussaver.activities.MainActivity;
import com.valletix.statussaver.adapters.FilesViewAdapter;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.utils.BackPressHelper;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;
import com.valletix.statussaver.utils.ResizeAnimation;
import com.valletix.statussaver.widgets.ButtonWithIcon;

/**
 * Child screen that displays one adapter and turns its selection callbacks into changes to the
 * surrounding layout.
 */
public class RecyclerFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Stays null when the framework rebuilds the fragment through the no-argument constructor, so
     * such a fragment has no adapter and no adapter callbacks.
     */
    private FilesViewAdapter adapter = null;
    private EventListener eventListener;
    /**
     * Read only in bindViews, so it must come through the constructor; false gives the grid, true
     * the vertical list.
     */
    private boolean setLinearLayout = false;
    /**
     * The open-app button is shown only when this is true and the adapter reports an empty list.
     */
    private boolean showWaButton = false;
    private Button btnOpenWA;
    /**
     * Created in bindEvents, registered when selection starts, and unregistered on close, on back
     * press or in onDestroy.
     */
    private BackPressHelper.BackPress backPress;
    /**
     * Owned by the caller; setupSelectionButtons moves these views into layoutSelection.
     */
    private List<ButtonWithIcon> selectionButtons;
    private LinearLayout layoutSelection;
    private LinearLayout layoutCloseSelection;
    private ImageButton ibCloseSelection;
    private TextView tvSelectedCount;

    public RecyclerFragment() {
    }
    /**
     * Keeps the default grid layout.
     */
    public RecyclerFragment(FilesViewAdapter adapter) {
        this.adapter = adapter;
    }

    public RecyclerFragment(FilesViewAdapter adapter,boolean setLinearLayout) {
        this.adapter = adapter;
        this.setLinearLayout = setLinearLayout;
    }

    public interface EventListener {
        void onSwipeRefresh();

        default void onSelectionButtonClicked(String triggeredFrom){ }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recycler, container, false);
        try {
            bindViews(v);
            bindEvents();
            setupSelectionButtons();
        }catch (Exception e){
            Helper.getInstance().makeErrorToast(e);
        }
        return v;
    }

    /**
     * A fragment destroyed in selection mode (its activity rebuilt or gone) takes its back handler
     * with it, so the next back press reaches the activity and not this dead fragment. A fragment
     * whose view a pager only detaches keeps it, and back still leaves its selection mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backPress != null)
            BackPressHelper.getInstance().unregister(backPress);
    }

    /**
     * Replaces the field and refreshes the new adapter; a null argument throws here. It does not
     * hand the adapter to the RecyclerView or attach the selection listener, which only happens
     * while the view is created.
     */
    public void setAdapter(FilesViewAdapter adapter) {
        this.adapter = adapter;
        this.adapter.notifyDataSetChanged();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setShowWaButton(boolean showWaButton) {
        this.showWaButton = showWaButton;
    }

    public void setSelectionButtons(List<ButtonWithIcon> selectionButtons) {
        this.selectionButtons = selectionButtons;
    }

    private void bindViews(View v) {
        btnOpenWA = v.findViewById(R.id.btn_open_wa);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);
        recyclerView = v.findViewById(R.id.recycler);
        tvSelectedCount = v.findViewById(R.id.tv_selected_count);
        layoutSelection = v.findViewById(R.id.layout_selection);
        layoutCloseSelection = v.findViewById(R.id.layout_close_selection);
        ibCloseSelection = v.findViewById(R.id.ib_close_selection);
        if(!setLinearLayout) {
            // Three columns per row; fixed size is set only for the grid.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setHasFixedSize(true);
        }
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(adapter);
    }

    private void bindEvents() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The owner's listener runs first so it can reload the adapter's data before the
                // redraw is queued.
                try {
                    if(eventListener !=null) {
                        eventListener.onSwipeRefresh();
                    }
                    // Posting defers the redraw to the view's message queue, after the current
                    // refresh callback returns.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }catch (Exception e){
                                Helper.getInstance().makeErrorToast(e);
                            }
                        }
                    });
                    // The spinner stops at once and does not wait for the posted redraw.
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        if(adapter!=null) {
            // Installed only when an adapter exists at view creation; an adapter set later gets no
            // selection callbacks from this fragment.
            adapter.setEventListener(new FilesViewAdapter.EventListener() {
                @Override
                public void onSelectionModeEnabled() {
                    try {
                        enableSelectionMode();
                    }catch (Exception e){
                        Helper.getInstance().makeErrorToast(e);
                    }
                }

                @Override
                public void onSelectionCountChanged(String total) {
                    try {
                        if (tvSelectedCount != null) {
                            tvSelectedCount.setText(total);
                        }
                    }catch (Exception e){
                        Helper.getInstance().makeErrorToast(e);
                    }
                }

                @Override
                public void onDataSetChanged(List<FileModel> data) {
                    try {
                        // Example: with the flag on and 0 files the button shows; with 3 files, or
                        // with the flag off, it is hidden.
                        if (showWaButton && data.size() == 0) btnOpenWA.setVisibility(View.VISIBLE);
                        else btnOpenWA.setVisibility(View.GONE);
                    }catch (Exception e){
                        Helper.getInstance().makeErrorToast(e);
                    }
                }

            });
            // The list may have been read before this view existed, so the button follows it now.
            adapter.notifyDataSetChanged();
        }

        btnOpenWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Launches the app with the hard-coded package name only after Helper reports
                    // it installed, otherwise shows a toast.
                    if (Helper.getInstance().isAppInstalled("com.whatsapp")) {
                        Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                        startActivity(launchIntent);
                    } else {
                        Helper.getInstance().makeToast("WhatsApp is not installed.");
                    }

                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        ibCloseSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    disableSelectionMode();
                }catch (Exception e){
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        // Returns true whether or not leaving selection mode threw; the priority value is passed
        // to BackPressHelper.
        backPress = new BackPressHelper.BackPress() {
            @Override
            public boolean onBackPressed() {
                try {
                    disableSelectionMode();
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
                return true;
            }

            @Override
            public int getBackPriority() {
                return 2000;
            }
        };
    }

    /**
     * Safe to call before the view exists; it does nothing until bindViews has found the button.
     */
    public void setBtnOpenWAVisibility(int visibility) {
        if(btnOpenWA!=null){
            btnOpenWA.setVisibility(visibility);
        }
    }

    private void setupSelectionButtons(){
        if (selectionButtons!=null && layoutSelection != null) {
            // Clears earlier children so recreating the view does not add the buttons twice.
            layoutSelection.removeAllViews();
            for (ButtonWithIcon btn : selectionButtons) {
                // A view can have only one parent, so each button is detached from the layout of
                // an earlier view before addView, which would otherwise throw.
                if(btn.getParent()!=null){
                    ((ViewGroup) btn.getParent()).removeView(btn);
                }
                layoutSelection.addView(btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes the button's tag string, which the owner matches to decide
                            // the action; a button with no tag throws here and the toast reports
                            // it.
                            if (eventListener != null)
                                eventListener.onSelectionButtonClicked(btn.getTag().toString());

                        }catch (Exception e){
                            Helper.getInstance().makeErrorToast(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires the host activity to be MainActivity, since the cast throws otherwise.
     */
    private void enableSelectionMode() {
        // Registering here lets the next back press leave selection mode instead of reaching the
        // activity.
        if(backPress!=null)
            BackPressHelper.getInstance().register(backPress);
        ((MainActivity) requireActivity()).setAppBarVisibility(View.GONE);
        CallbackHelper.getInstance().setTabVisibility(View.GONE);
        CallbackHelper.getInstance().setNavViewVisibility(View.GONE);
        CallbackHelper.getInstance().setSwitcherButtonsVisibility(View.GONE);
        setSelectionVisibility(View.VISIBLE);
        setCloseSelectionVisibility(View.VISIBLE);
        // Disable swipe refresh
        swipeRefreshLayout.setEnabled(false);
        // The adapter switches into selection mode on the next pass of the message queue, after
        // the layout changes above.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null) {
                        adapter.setSelectionModeEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

    }

    /**
     * Mirrors enableSelectionMode. Unregistering comes first so later back presses reach the
     * activity again.
     */
    private void disableSelectionMode() {
        if(backPress!=null)
            BackPressHelper.getInstance().unregister(backPress);
        setSelectionVisibility(View.GONE);
        setCloseSelectionVisibility(View.GONE);
        ((MainActivity) requireActivity()).setAppBarVisibility(View.VISIBLE);
        CallbackHelper.getInstance().setTabVisibility(View.VISIBLE);
        CallbackHelper.getInstance().setNavViewVisibility(View.VISIBLE);
        CallbackHelper.getInstance().setSwitcherButtonsVisibility(View.VISIBLE);
        // Pull to refresh was turned off during selection and is allowed again.
        swipeRefreshLayout.setEnabled(true);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null) {
                        adapter.setSelectionModeEnabled(false);
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    /**
     * Showing passes a 50 dp height and hiding passes 0, each with the bar's current height, to a
     * 300 ms ResizeAnimation, and also sets the status bar colour. Other visibility values, such
     * as INVISIBLE, do nothing.
     */
    private void setCloseSelectionVisibility(int visibility) {
        if (layoutCloseSelection != null) {
            if (visibility == View.VISIBLE){
                ResizeAnimation animation = new ResizeAnimation(
                        layoutCloseSelection,
                        DisplayUtil.getInstance().dp2px(50),
                        layoutCloseSelection.getHeight()
                );
                animation.setDuration(300);
                layoutCloseSelection.startAnimation(animation);
                ((MainActivity) requireActivity()).setStatusBarColor(R.color.light_grey);
            }
            else if (visibility == View.GONE) {
                ResizeAnimation animation = new ResizeAnimation(
                        layoutCloseSelection,
                        0,
                        layoutCloseSelection.getHeight()
                );
                animation.setDuration(300);
                layoutCloseSelection.startAnimation(animation);
                ((MainActivity)requireActivity()).setStatusBarColor(R.color.colorPrimaryDark);
            }
        }
    }

    /**
     * Same scheme as the close bar with 60 dp, but leaves the status bar colour alone.
     */
    private void setSelectionVisibility(int visibility) {
        if (layoutSelection != null) {
            if (visibility == View.VISIBLE){
                ResizeAnimation animation = new ResizeAnimation(
                        layoutSelection,
                        DisplayUtil.getInstance().dp2px(60),
                        layoutSelection.getHeight()
                );
                animation.setDuration(300);
                layoutSelection.startAnimation(animation);
            }
            else if (visibility == View.GONE) {
                ResizeAnimation animation = new ResizeAnimation(
                        layoutSelection,
                        0,
                        layoutSelection.getHeight()
                );
                animation.setDuration(300);
                layoutSelection.startAnimation(animation);
            }
        }
    }

}
