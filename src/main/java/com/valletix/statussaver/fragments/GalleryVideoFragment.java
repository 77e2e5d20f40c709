/*
 * Lists WhatsApp videos on external storage in two tabs, sent and received, that the user can
 * refresh, select and delete. populateProps builds one FilesViewAdapter per folder scan and wraps
 * each in a RecyclerFragment shown through the Switcher; bindEvents then wires those fragments'
 * events back to the adapters. Every refresh, delete or resume rescans the disk rather than
 * editing the adapter's list. After the first layout pass, the view also raises the parent
 * GalleryFragment's pager offscreen limit and closes the shared progress dialog. A CallbackHelper
 * callback lets other screens show or hide the switcher's tab buttons.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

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

public class GalleryVideoFragment extends Fragment {

    /**
     * Each RecyclerFragment wraps the adapter of the same name and is one page of the switcher.
     */
    private RecyclerFragment sentFragment;
    private RecyclerFragment receivedFragment;

    private FilesViewAdapter sentAdapter;
    private FilesViewAdapter receivedAdapter;

    private Switcher switcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_switcher, container, false);
        // populateProps must run before bindEvents, because the listeners are set on objects it
        // creates. On any exception a toast is shown and the view is still returned.
        try {
            // The listener fires once the view has been laid out, which is after onCreateView
            // returns, so the dialog closes only when this page is actually on screen.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // It removes itself first so the body runs only on the first layout pass, not
                    // on every later relayout.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // This only has an effect when the fragment is nested; the cast assumes the
                    // parent is a GalleryFragment.
                    if (getParentFragment() != null) {
                        GalleryFragment galleryFragment = (GalleryFragment) getParentFragment();
                        // With a limit of 3, the gallery pager keeps up to three pages on each
                        // side of the current one alive instead of rebuilding them.
                        galleryFragment.getViewPager().setOffscreenPageLimit(3);
                    }
                    Helper.getInstance().cancelProgressDialog();
                }
            });
            populateProps(root);
            bindEvents();
        } catch (Exception exception) {
            Helper.getInstance().makeErrorToast(exception);
        }
        return root;
    }

    @Override
    public void onResume() {
        try {
            // The null checks cover a populateProps that threw before creating the adapters.
            // Rescanning picks up files added or removed while the screen was not visible.
            if (receivedAdapter != null)
                receivedAdapter.setFilesList(fetchReceivedVideos());
            if (sentAdapter != null)
                sentAdapter.setFilesList(fetchSentVideos());
        } catch (Exception exception) {
            Helper.getInstance().makeErrorToast(exception);
        }
        super.onResume();
    }

    private void bindEvents() {
        // Events from the received tab act only on receivedAdapter and rescan only the received
        // folder.
        receivedFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    receivedAdapter.setFilesList(fetchReceivedVideos());
                } catch (Exception exception) {
                    Helper.getInstance().makeErrorToast(exception);
                }
            }

            @Override
            public void onSelectionButtonClicked(String identifier) {
                try {
                    // The select button toggles: if every item is already selected it clears the
                    // selection, otherwise it selects all.
                    if (identifier.equals("SELECT_ALL")) {
                        if (receivedAdapter.allSelected())
                            receivedAdapter.unSelectAll();
                        else
                            receivedAdapter.selectAll();
                    } else if (identifier.equals("DELETE_SELECTED")) {
                        // Files are deleted one by one by path. The list is then rebuilt from
                        // disk, so any file that failed to delete still appears.
                        for (FileModel fileModel : receivedAdapter.getSelected()) {
                            String path = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), path);
                        }
                        receivedAdapter.setFilesList(fetchReceivedVideos());
                    }
                } catch (Exception exception) {
                    Helper.getInstance().makeErrorToast(exception);
                }
            }
        });

        // Mirrors the received listener but works on sentAdapter and the sent folder.
        sentFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    sentAdapter.setFilesList(fetchSentVideos());
                } catch (Exception exception) {
                    Helper.getInstance().makeErrorToast(exception);
                }
            }

            @Override
            public void onSelectionButtonClicked(String identifier) {
                try {
                    if (identifier.equals("SELECT_ALL")) {
                        if (sentAdapter.allSelected())
                            sentAdapter.unSelectAll();
                        else
                            sentAdapter.selectAll();
                    } else if (identifier.equals("DELETE_SELECTED")) {
                        for (FileModel fileModel : sentAdapter.getSelected()) {
                            String path = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), path);
                        }
                        sentAdapter.setFilesList(fetchSentVideos());
                    }
                } catch (Exception exception) {
                    Helper.getInstance().makeErrorToast(exception);
                }
            }

        });

        // Forwards visibility requests from elsewhere in the app to the switcher's tab buttons.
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


    private void populateProps(View root) {
        switcher = root.findViewById(R.id.switcher);

        // The item_video row layout is used for both tabs, and both adapters start with a fresh
        // scan.
        sentAdapter = new FilesViewAdapter(getContext(), R.layout.item_video, fetchSentVideos());
        receivedAdapter = new FilesViewAdapter(getContext(), R.layout.item_video, fetchReceivedVideos());

        // Both adapters receive the same empty list object, not two separate lists.
        ArrayList<String> listPlayerButtons = new ArrayList<>();
        sentAdapter.setListPlayerButtons(listPlayerButtons);
        receivedAdapter.setListPlayerButtons(listPlayerButtons);

        sentFragment = new RecyclerFragment(sentAdapter);
        receivedFragment = new RecyclerFragment(receivedAdapter);

        // selectionButtons is called once per fragment so each gets its own button views, since an
        // Android View can have only one parent.
        sentFragment.setSelectionButtons(selectionButtons());
        receivedFragment.setSelectionButtons(selectionButtons());

        switcher.setFragmentManager(getChildFragmentManager());
        // The labels pair with populateFragments by position: "Sent" goes with sentFragment and
        // "Received" with receivedFragment.
        switcher.populateButtons("Sent", "Received");
        switcher.populateFragments(sentFragment, receivedFragment);
    }


    /**
     * Scans only the top level of the sent video folder; subfolders are not entered.
     */
    private List<FileModel> fetchSentVideos() {
        List<FileModel> fileModelList = new List<>();

        String sdcard = Environment.getExternalStorageDirectory().toString();
        String sentWhatsappUrl = sdcard + File.separator + "WhatsApp/Media/WhatsApp Video/Sent";
        File filesDir = new File(sentWhatsappUrl);

        // listFiles returns null when the folder is missing, is not a directory or cannot be read,
        // so the result is then an empty list.
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a file named "clip.MP4" is left out, as
                // are other video formats; the order follows listFiles.
                if (file.getName().endsWith(".mp4")) {
                    fileModelList.add(new FileModel(file).setVideoFile(true));
                }
            }
        }

        return fileModelList;
    }


    /**
     * Collects .mp4 files at the top of the video folder plus those one level down in its
     * "Private" folder.
     */
    private List<FileModel> fetchReceivedVideos() {
        List<FileModel> fileModelList = new List<>();

        String sdcard = Environment.getExternalStorageDirectory().toString();
        String receivedWhatsappUrl = sdcard + File.separator + "WhatsApp/Media/WhatsApp Video";
        File filesDir = new File(receivedWhatsappUrl);

        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Every subfolder except "Private" is skipped, so the "Sent" folder is never read
                // here and sent videos do not show up in the received tab.
                if (file.isDirectory()) {
                    // only the "Private" subdirectory is scanned
                    if (file.getName().equals("Private")) {
                        File privateFileDir = new File(file.getAbsolutePath());
                        File[] privateFiles = privateFileDir.listFiles();
                        if (privateFiles != null) {
                            for (File privateFile : privateFiles) {
                                if (privateFile.getName().endsWith(".mp4")) {
                                    fileModelList.add(new FileModel(privateFile).setVideoFile(true));
                                }
                            }
                        }
                    }
                } else {
                    if (file.getName().endsWith(".mp4")) {
                        fileModelList.add(new FileModel(file).setVideoFile(true));
                    }
                }
            }
        }

        return fileModelList;
    }

    /**
     * The identifiers are the strings the listeners compare in onSelectionButtonClicked, so both
     * places must change together.
     */
    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> list = new List<>();
        list.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        list.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return list;
    }


    /**
     * method to create the itemViews with the specified parameters.
     *
     * @param iconId:    resource id for the poster of the click-button.
     * @param label:     label value of the clickButton
     * @param identifier
     */
    private ButtonWithIcon createImageButton(int iconId, String label, String identifier) {
        ButtonWithIcon buttonWithIcon = new ButtonWithIcon(getContext(), iconId, label, identifier);
        // Width 0 with weight 1 splits a horizontal row equally, so the two buttons take half
        // each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        buttonWithIcon.setLayoutParams(params);
        return buttonWithIcon;
    }
}
