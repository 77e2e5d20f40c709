/*
 * Lists document files found under two fixed folders on external storage as two switchable lists,
 * "Sent" and "Received", each held in a RecyclerFragment that offers select-all and delete
 * buttons. onCreateView first builds adapters, child fragments and the Switcher in populateProps,
 * then bindEvents wires the listeners. Resume, switching tabs, swiping to refresh and deleting
 * each rescan the matching folder and pass the fresh list to its adapter, so the shown lists
 * follow the files on disk at the last scan.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valletix.statussaver.utils.MediaPlayerHelper;
import com.valletix.statussaver.widgets.ButtonWithIcon;
import com.valletix.statussaver.widgets.Switcher;

import java.io.File;

public class GalleryDocFragment extends Fragment {

    private Switcher switcher;

    /**
     * Assigned in populateProps; they remain null if onCreateView has not reached that point.
     */
    private FilesViewAdapter sentAdapter;
    private FilesViewAdapter receivedAdapter;

    private RecyclerFragment sentFragment;
    private RecyclerFragment receivedFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_switcher, container, false);
        // A failure in populateProps also skips bindEvents, leaving the views without listeners
        // and reporting the error only as a toast.
        try {
            populateProps(rootView);
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // The null checks guard a resume that happens before the adapters were created or after
        // populateProps threw partway.
        try {
            if (receivedAdapter != null) {
                receivedAdapter.setFilesList(fetchReceivedDocuments());
            }
            if (sentAdapter != null) {
                sentAdapter.setFilesList(fetchSentDocuments());
            }
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        super.onResume();
    }

    private void bindEvents() {
        switcher.setButtonClicked(new Switcher.ButtonClicked() {
            @Override
            public void OnClick(String buttonName) {
                // Any playing audio is stopped first so it does not outlive the list switch.
                MediaPlayerHelper.getInstance().stop();
                // Must match the names passed to populateButtons; an unknown name only stops
                // playback.
                if (buttonName.equals("Sent")) {
                    sentAdapter.setFilesList(fetchSentDocuments());
                } else if (buttonName.equals("Received")) {
                    receivedAdapter.setFilesList(fetchReceivedDocuments());
                }
            }
        });
        receivedFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    MediaPlayerHelper.getInstance().stop();
                    receivedAdapter.setFilesList(fetchReceivedDocuments());
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }

            @Override
            public void onSelectionButtonClicked(String name) {
                try {
                    // Compares against the button tags from selectionButtons. Select-all acts as a
                    // toggle: a fully selected list is cleared, any other state becomes fully
                    // selected.
                    if (name.equals("SELECT_ALL")) {
                        if (receivedAdapter.allSelected()) {
                            receivedAdapter.unSelectAll();
                        } else {
                            receivedAdapter.selectAll();
                        }
                    } else if (name.equals("DELETE_SELECTED")) {
                        // Files are deleted one by one by absolute path and the folder is then
                        // scanned again, so rows vanish only for files that are really gone. An
                        // exception in the loop ends it early, skips the rescan and shows a toast.
                        for (FileModel fileModel : receivedAdapter.getSelected()) {
                            String path = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), path);
                        }
                        receivedAdapter.setFilesList(fetchReceivedDocuments());
                    }

                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        // Mirrors the received listener but uses the sent adapter and the Sent folder.
        sentFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    MediaPlayerHelper.getInstance().stop();
                    sentAdapter.setFilesList(fetchSentDocuments());
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }

            @Override
            public void onSelectionButtonClicked(String name) {
                try {
                    if (name.equals("SELECT_ALL")) {
                        if (sentAdapter.allSelected()) {
                            sentAdapter.unSelectAll();
                        } else {
                            sentAdapter.selectAll();
                        }
                    } else if (name.equals("DELETE_SELECTED")) {
                        for (FileModel fileModel : sentAdapter.getSelected()) {
                            String path = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), path);
                        }
                        sentAdapter.setFilesList(fetchSentDocuments());
                    }

                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        // Registers a callback through which other code can show or hide this switcher's
        // Sent/Received buttons.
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

    private void populateProps(View rootView) {
        switcher = rootView.findViewById(R.id.switcher);

        // Both adapters share the same row layout and start with a first scan of their folder.
        sentAdapter = new FilesViewAdapter(getContext(), R.layout.item_audio_doc, fetchSentDocuments());
        receivedAdapter = new FilesViewAdapter(getContext(), R.layout.item_audio_doc, fetchReceivedDocuments());

        sentFragment = new RecyclerFragment(sentAdapter, true);
        receivedFragment = new RecyclerFragment(receivedAdapter, true);

        // Each fragment gets its own freshly built buttons, since an Android view can have only
        // one parent.
        sentFragment.setSelectionButtons(selectionButtons());
        receivedFragment.setSelectionButtons(selectionButtons());

        // Uses the child fragment manager because the list fragments live inside this fragment.
        switcher.setFragmentManager(getChildFragmentManager());
        switcher.populateButtons("Sent", "Received");
        switcher.populateFragments(sentFragment, receivedFragment);
    }

    private List<FileModel> fetchSentDocuments() {
        List<FileModel> list = new List<>();
        // Reads only the top level of the Sent folder, with no check on whether an entry is a
        // directory.
        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "WhatsApp/Media/WhatsApp Documents/Sent";
        File directory = new File(path);
        // A missing or unreadable folder makes listFiles return null, and the method then returns
        // an empty list.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Dot-prefixed hidden entries are skipped.
                if (!file.getName().startsWith(".")) {
                    list.add(new FileModel(file).setDocFile(true));
                }
            }
        }
        return list;
    }

    /**
     * Takes plain files at the top of the documents folder and the files one level down inside
     * Private; all other subfolders, Sent among them, are ignored. For example, entries x, Sent/y
     * and Private/z yield x and z.
     */
    private List<FileModel> fetchReceivedDocuments() {
        List<FileModel> list = new List<>();
        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "WhatsApp/Media/WhatsApp Documents";

        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (file.getName().equals("Private")) {
                        File privateDir = new File(file.getAbsolutePath());
                        File[] private_files = privateDir.listFiles();
                        if (private_files != null) {
                            for (File privateFile : private_files) {
                                if (!privateFile.getName().startsWith(".")) {
                                    list.add(new FileModel(privateFile).setDocFile(true));
                                }
                            }
                        }
                    }
                } else {
                    if (!file.getName().startsWith(".")) {
                        list.add(new FileModel(file).setDocFile(true));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Tags SELECT_ALL and DELETE_SELECTED must match the strings checked in the selection
     * listeners.
     */
    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> list = new List<>();
        list.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        list.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return list;
    }

    private ButtonWithIcon createImageButton(int resId, String text, String tag) {
        ButtonWithIcon button = new ButtonWithIcon(getContext(), resId, text, tag);
        // Zero width and weight 1 share a horizontal LinearLayout's width equally, giving each of
        // the two buttons half.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        button.setLayoutParams(layoutParams);
        return button;
    }

}
