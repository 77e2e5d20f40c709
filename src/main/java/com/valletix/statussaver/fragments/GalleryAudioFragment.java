/*
 * Lists audio files found under two fixed folders on external storage as two switchable lists,
 * "Sent" and "Received", each shown in its own RecyclerFragment with select-all and delete
 * buttons. onCreateView builds the adapters, child fragments and Switcher in populateProps, then
 * bindEvents attaches the listeners that stop playback and rescan the disk. Every refresh, whether
 * from resume, a tab switch, a swipe or a deletion, calls a fetch method again and hands the new
 * list to the matching adapter, so each adapter shows the folder as it was at the last scan.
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

public class GalleryAudioFragment extends Fragment {

    private Switcher switcher;

    /**
     * The adapters and list fragments are assigned in populateProps and stay null until
     * onCreateView has run that far.
     */
    private FilesViewAdapter sentAdapter;
    private FilesViewAdapter receivedAdapter;

    private RecyclerFragment sentFragment;
    private RecyclerFragment receivedFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_switcher, container, false);
        // bindEvents shares this try with populateProps, so if building the views throws, no
        // listeners are attached and the error only appears as a toast.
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
        // Rescans both folders on resume; the null checks cover a call made before populateProps
        // assigned the adapters, or after it threw partway.
        try {
            if (receivedAdapter != null) {
                receivedAdapter.setFilesList(fetchReceivedAudios());
            }
            if (sentAdapter != null) {
                sentAdapter.setFilesList(fetchSentAudios());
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
                // Playback stops before either list is rebuilt, so audio started from one list
                // does not keep playing after the user switches.
                MediaPlayerHelper.getInstance().stop();
                // These strings must match the names given to populateButtons; any other name only
                // stops playback.
                if (buttonName.equals("Sent")) {
                    sentAdapter.setFilesList(fetchSentAudios());
                } else if (buttonName.equals("Received")) {
                    receivedAdapter.setFilesList(fetchReceivedAudios());
                }
            }
        });
        receivedFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    MediaPlayerHelper.getInstance().stop();
                    receivedAdapter.setFilesList(fetchReceivedAudios());
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }

            @Override
            public void onSelectionButtonClicked(String name) {
                try {
                    // The names compared here are the tags set in selectionButtons. SELECT_ALL
                    // toggles: when every item is already selected it clears the selection,
                    // otherwise it selects all.
                    if (name.equals("SELECT_ALL")) {
                        if (receivedAdapter.allSelected()) {
                            receivedAdapter.unSelectAll();
                        } else {
                            receivedAdapter.selectAll();
                        }
                    } else if (name.equals("DELETE_SELECTED")) {
                        // Each selected file is deleted by its path, then the whole folder is
                        // rescanned rather than rows being removed one at a time, so the list
                        // shows what is actually left on disk. If a deletion throws, the loop
                        // stops, the rescan is skipped and a toast shows the error.
                        for (FileModel fileModel : receivedAdapter.getSelected()) {
                            String path = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), path);
                        }
                        receivedAdapter.setFilesList(fetchReceivedAudios());
                    }

                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        // Same behaviour as the received listener, bound to the sent adapter and the Sent folder.
        sentFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                try {
                    MediaPlayerHelper.getInstance().stop();
                    sentAdapter.setFilesList(fetchSentAudios());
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
                        sentAdapter.setFilesList(fetchSentAudios());
                    }

                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
        // Lets code that goes through CallbackHelper show or hide the Sent/Received buttons of
        // this switcher.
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

        // Both lists use the same row layout and are filled with a first scan as they are created.
        sentAdapter = new FilesViewAdapter(getContext(), R.layout.item_audio_doc, fetchSentAudios());
        receivedAdapter = new FilesViewAdapter(getContext(), R.layout.item_audio_doc, fetchReceivedAudios());

        sentFragment = new RecyclerFragment(sentAdapter, true);
        receivedFragment = new RecyclerFragment(receivedAdapter, true);

        // selectionButtons is called once for each fragment so that each gets its own button
        // views, because one Android view cannot be added to two parents.
        sentFragment.setSelectionButtons(selectionButtons());
        receivedFragment.setSelectionButtons(selectionButtons());

        // The child fragment manager is used because the two list fragments are nested inside this
        // fragment.
        switcher.setFragmentManager(getChildFragmentManager());
        switcher.populateButtons("Sent", "Received");
        switcher.populateFragments(sentFragment, receivedFragment);
    }

    private List<FileModel> fetchSentAudios() {
        List<FileModel> list = new List<>();
        // Only the top level of the Sent folder is read, and entries are not checked for being
        // directories here.
        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "WhatsApp/Media/WhatsApp Audio/Sent";
        File directory = new File(path);
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list rather than an exception.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot are hidden entries and are left out.
                if (!file.getName().startsWith(".")) {
                    list.add(new FileModel(file).setAudioFile(true));
                }
            }
        }
        return list;
    }

    /**
     * Collects plain files from the top of the audio folder plus the files one level inside its
     * Private subfolder; every other subfolder, including Sent, is skipped, so sent items do not
     * appear here. For example, entries a, Sent/b and Private/c yield a and c.
     */
    private List<FileModel> fetchReceivedAudios() {
        List<FileModel> list = new List<>();
        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "WhatsApp/Media/WhatsApp Audio";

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
                                    list.add(new FileModel(privateFile).setAudioFile(true));
                                }
                            }
                        }
                    }
                } else {
                    if (!file.getName().startsWith(".")) {
                        list.add(new FileModel(file).setAudioFile(true));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The tags SELECT_ALL and DELETE_SELECTED are the names the selection listeners in bindEvents
     * compare against.
     */
    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> list = new List<>();
        list.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        list.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return list;
    }

    private ButtonWithIcon createImageButton(int resId, String text, String tag) {
        ButtonWithIcon button = new ButtonWithIcon(getContext(), resId, text, tag);
        // Width 0 with weight 1 makes buttons in a horizontal LinearLayout split the width
        // equally, so each of the two buttons here gets half.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        button.setLayoutParams(layoutParams);
        return button;
    }

}
