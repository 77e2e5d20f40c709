/*
 * Lists WhatsApp images on external storage in two tabs, sent and received, that the user can
 * refresh, select and delete. populateProps builds one FilesViewAdapter per folder scan and wraps
 * each in a RecyclerFragment shown through the Switcher; bindEvents then wires those fragments'
 * swipe and button events back to the adapters. Each refresh, delete or resume rebuilds the list
 * by scanning the disk again rather than editing the adapter in place. A callback registered with
 * CallbackHelper lets other screens show or hide the switcher's tab buttons.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GalleryImageFragment extends Fragment {

    /**
     * Each RecyclerFragment wraps the adapter of the same name and is one page of the switcher.
     */
    private RecyclerFragment sentFragment;
    private RecyclerFragment receivedFragment;

    private FilesViewAdapter sentAdapter;
    private FilesViewAdapter receivedAdapter;


    /**
     * Obtained from the inflated layout in populateProps; the CallbackHelper callback uses it
     * later.
     */
    private Switcher switcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_switcher, container, false);
        // populateProps must run before bindEvents, because the listeners are set on the fragments
        // and adapters it creates. On any exception a toast is shown and the view is still
        // returned, possibly only partly set up.
        try {
            populateProps(root);
            bindEvents();
        } catch (Exception exception) {
            Helper.getInstance().makeErrorToast(exception);
        }
        return root;
    }

    @Override
    public void onResume() {
        // The null checks cover a populateProps that threw before creating the adapters.
        // Rescanning here picks up files added or removed while the screen was not visible.
        try {
            if (receivedAdapter != null)
                receivedAdapter.setFilesList(fetchReceivedImages());
            if (sentAdapter != null)
                sentAdapter.setFilesList(fetchSentImages());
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
                    receivedAdapter.setFilesList(fetchReceivedImages());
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
                        receivedAdapter.setFilesList(fetchReceivedImages());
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
                    sentAdapter.setFilesList(fetchSentImages());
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
                        sentAdapter.setFilesList(fetchSentImages());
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

        // Both adapters start with a fresh scan, so the tabs are filled before the first onResume.
        sentAdapter = new FilesViewAdapter(getContext(), R.layout.item_image, fetchSentImages());
        receivedAdapter = new FilesViewAdapter(getContext(), R.layout.item_image, fetchReceivedImages());

        // Both adapters receive the same empty list object, not two separate lists.
        ArrayList<String> list = new ArrayList<>();
        sentAdapter.setListPlayerButtons(list);
        receivedAdapter.setListPlayerButtons(list);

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
     * Scans only the top level of the sent folder; subfolders are not entered.
     */
    private List<FileModel> fetchSentImages() {
        List<FileModel> fileModelList = new List<>();

        String sdcard = Environment.getExternalStorageDirectory().toString();
        String sentWhatsappUrl = sdcard + File.separator + "WhatsApp/Media/WhatsApp Images/Sent";
        File filesDir = new File(sentWhatsappUrl);

        // listFiles returns null when the folder does not exist, is not a directory or cannot be
        // read, so the result is then an empty list rather than an error.
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a file named "a.JPG" is left out; the
                // order follows listFiles and is not sorted.
                if (file.getName().endsWith(".jpg")) {
                    fileModelList.add(new FileModel(file).setImageFile(true));
                }
            }
        }

        return fileModelList;
    }


    /**
     * Collects .jpg files at the top of the images folder plus those one level down in its
     * "Private" folder.
     */
    private List<FileModel> fetchReceivedImages() {
        List<FileModel> fileModelList = new List<>();

        String sdcard = Environment.getExternalStorageDirectory().toString();
        String receivedWhatsappUrl = sdcard + File.separator + "WhatsApp/Media/WhatsApp Images";
        File filesDir = new File(receivedWhatsappUrl);

        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Because every subfolder except "Private" is skipped, the "Sent" folder is never
                // scanned here and sent images do not appear in the received tab.
                if (file.isDirectory()) {
                    // only the "Private" subdirectory is scanned
                    if (file.getName().equals("Private")) {
                        File privateFileDir = new File(file.getAbsolutePath());
                        File[] privateFiles = privateFileDir.listFiles();
                        if (privateFiles != null) {
                            for (File privateFile : privateFiles) {
                                if (privateFile.getName().endsWith(".jpg")) {
                                    fileModelList.add(new FileModel(privateFile).setImageFile(true));
                                }
                            }
                        }
                    }
                } else {
                    if (file.getName().endsWith(".jpg")) {
                        fileModelList.add(new FileModel(file).setImageFile(true));
                    }
                }
            }
        }

        return fileModelList;
    }

    /**
     * The identifiers are the strings the listeners compare in onSelectionButtonClicked; changing
     * one here without the other makes that button do nothing.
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
        // Width 0 with weight 1 lets the buttons share a horizontal row equally, so the two
        // buttons each take half.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        buttonWithIcon.setLayoutParams(params);
        return buttonWithIcon;
    }
}
