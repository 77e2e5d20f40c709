/*
 * Builds a two-tab screen, Videos and Images, inside a Switcher, each tab a RecyclerFragment
 * backed by its own FilesViewAdapter. The adapters are filled by scanning a fixed statuses folder
 * under external storage. onCreateView runs bindViews, populateProps and bindEvents in that order,
 * because the listeners need the fragments that populateProps creates. The folder is rescanned in
 * onResume, on a pull to refresh and after a delete. Selection buttons reach this class as tag
 * strings and become select-all, save or delete actions on the tab's adapter.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valletix.statussaver.R;
import com.valletix.statussaver.adapters.FilesViewAdapter;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;
import com.valletix.statussaver.widgets.ButtonWithIcon;
import com.valletix.statussaver.widgets.Switcher;

import java.io.File;
import java.util.ArrayList;

/**
 * Parent of the two list tabs; it owns their adapters and performs the file actions they request.
 */
public class StatusCurrentFragment extends Fragment {

    private Switcher switcher;
    private RecyclerFragment videosFragment;
    private RecyclerFragment imagesFragment;
    private FilesViewAdapter videosAdapter;
    private FilesViewAdapter imagesAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_switcher, container, false);
        try {
            // Runs once after the first layout and removes itself at once so later layouts do not
            // repeat it. It requires the parent fragment to be a StatusFragment and sets its pager
            // to keep 2 offscreen pages.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getParentFragment()!=null){
                        ((StatusFragment)getParentFragment()).getViewPager().setOffscreenPageLimit(2);
                    }
                    Helper.getInstance().cancelProgressDialog();
                }
            });
            bindViews(v);
            populateProps();
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        return v;
    }

    @Override
    public void onResume() {
        // Rescans before super.onResume so files added or removed while paused appear. The null
        // checks cover a failed onCreateView that never built the adapters.
        try {
            if (imagesAdapter != null) {
                imagesAdapter.setFilesList(fetchImages());
            }
            if (videosAdapter != null) {
                videosAdapter.setFilesList(fetchVideos());
            }
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        super.onResume();
    }

    private void bindEvents() {
        imagesFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    imagesAdapter.setFilesList(fetchImages());
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }

            @Override
            public void onSelectionButtonClicked(String triggeredFrom) {
                try {
                    // Example: with 4 files and 4 selected, the button clears the selection; with
                    // 2 of 4 selected it selects all 4.
                    if (triggeredFrom.equals("SELECT_ALL")) {
                        if (imagesAdapter.allSelected()) {
                            imagesAdapter.unSelectAll();
                        } else {
                            imagesAdapter.selectAll();
                        }
                    } else if (triggeredFrom.equals("SAVE_SELECTED")) {
                        // Copies each selected file through Helper to the external storage root
                        // plus the local_path string; the listed files are left unchanged.
                        for (FileModel model : imagesAdapter.getSelected()) {
                            String sourceFile = model.getFile().getAbsolutePath();
                            String destinationPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.local_path);
                            Helper.getInstance().saveFileToLocal(getActivity(), sourceFile, destinationPath);
                        }
                    } else if (triggeredFrom.equals("DELETE_SELECTED")) {
                        for (FileModel model : imagesAdapter.getSelected()) {
                            String sourceFile = model.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), sourceFile);
                        }
                        // Deletes each selected file, then rescans so the list no longer shows
                        // them.
                        imagesAdapter.setFilesList(fetchImages());
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        videosFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    videosAdapter.setFilesList(fetchVideos());
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }

            @Override
            public void onSelectionButtonClicked(String triggeredFrom) {
                try {
                    // Same actions as the images tab, applied to the video adapter and the video
                    // scan.
                    if (triggeredFrom.equals("SELECT_ALL")) {
                        if (videosAdapter.allSelected()) {
                            videosAdapter.unSelectAll();
                        } else {
                            videosAdapter.selectAll();
                        }
                    } else if (triggeredFrom.equals("SAVE_SELECTED")) {
                        for (FileModel model : videosAdapter.getSelected()) {
                            String sourceFile = model.getFile().getAbsolutePath();
                            String destinationPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.local_path);
                            Helper.getInstance().saveFileToLocal(getActivity(), sourceFile, destinationPath);
                        }
                    } else if (triggeredFrom.equals("DELETE_SELECTED")) {
                        for (FileModel model : videosAdapter.getSelected()) {
                            String sourceFile = model.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), sourceFile);
                        }
                        videosAdapter.setFilesList(fetchVideos());
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        // Lets selection mode in either tab hide and restore the Videos and Images buttons through
        // CallbackHelper.
        CallbackHelper.getInstance().register(new CallbackHelper.Callback() {
            @Override
            public void setSwitcherButtonsVisibility(int visibility) {
                try {
                    switcher.setSwitcherButtonsVisibility(visibility);
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

    }

    private void bindViews(View v) {
        switcher = v.findViewById(R.id.switcher);
    }

    private void populateProps() {
        // Both scans run here before the fragments exist, so their open-button step is skipped
        // this time.
        videosAdapter = new FilesViewAdapter(getContext(), R.layout.item_video, fetchVideos());
        imagesAdapter = new FilesViewAdapter(getContext(), R.layout.item_image, fetchImages());
        // The same list instance is given to both adapters.
        ArrayList<String> playerButtons = new ArrayList<>();
        playerButtons.add("btnSave");
        videosAdapter.setListPlayerButtons(playerButtons);
        imagesAdapter.setListPlayerButtons(playerButtons);
        videosFragment = new RecyclerFragment(videosAdapter);
        imagesFragment = new RecyclerFragment(imagesAdapter);
        videosFragment.setShowWaButton(true);
        imagesFragment.setShowWaButton(true);
        // selectionButtons is called once per fragment, so each tab gets its own button views; one
        // view cannot sit in two layouts.
        videosFragment.setSelectionButtons(selectionButtons());
        imagesFragment.setSelectionButtons(selectionButtons());
        // The child fragment manager nests both tabs in this fragment's lifecycle.
        switcher.setFragmentManager(getChildFragmentManager());
        switcher.populateButtons("Videos", "Images");
        switcher.populateFragments(videosFragment, imagesFragment);
    }

    private List<FileModel> fetchVideos() {
        List<FileModel> videos = new List<>();
        File statusDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp/Media/.Statuses");
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        File[] allFiles = statusDir.listFiles();

        if (allFiles != null) {
            for (File file : allFiles) {
                // Only names ending exactly in .mp4 are kept, and the match is case-sensitive.
                // Example: a.mp4, b.jpg and c.txt give one video, a.mp4.
                if (file.getName().endsWith(".mp4")) {
                    videos.add(new FileModel(file).setVideoFile(true));
                }
            }
        }

        // Shows the tab's open-app button when the scan finds nothing and hides it otherwise.
        if (videosFragment != null) {
            if (videos.size() == 0) videosFragment.setBtnOpenWAVisibility(View.VISIBLE);
            else videosFragment.setBtnOpenWAVisibility(View.GONE);
        }

        return videos;
    }

    private List<FileModel> fetchImages() {
        List<FileModel> images = new List<>();
        File statusDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp/Media/.Statuses");
        File[] allFiles = statusDir.listFiles();

        if (allFiles != null) {
            for (File file : allFiles) {
                // Same scan as fetchVideos, keeping only names ending in .jpg.
                if (file.getName().endsWith(".jpg")) {
                    images.add(new FileModel(file).setImageFile(true));
                }
            }
        }

        if (imagesFragment != null) {
            if (images.size() == 0) imagesFragment.setBtnOpenWAVisibility(View.VISIBLE);
            else imagesFragment.setBtnOpenWAVisibility(View.GONE);
        }

        return images;
    }

    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> buttons = new List<>();
        // The tags must match the strings compared in onSelectionButtonClicked, or a click does
        // nothing.
        buttons.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        buttons.add(createImageButton(R.drawable.ic_download, "Save", "SAVE_SELECTED"));
        buttons.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return buttons;
    }

    private ButtonWithIcon createImageButton(int drawableRes, String text, String tag) {
        ButtonWithIcon button = new ButtonWithIcon(getContext(), drawableRes, text, tag);
        // Width 0 with weight 1, so the three buttons split the selection bar's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1
        );
        button.setLayoutParams(params);
        return button;
    }

}
