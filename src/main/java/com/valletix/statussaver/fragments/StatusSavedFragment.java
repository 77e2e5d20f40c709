/*
 * Shows the app's saved statuses, the files in one folder under external storage, in a videos tab
 * and an images tab built on the layout's Switcher. The fetch methods list the folder
 * synchronously and return complete lists, so callers can set them on the adapters directly. Each
 * tab's selection bar can toggle select-all, add the selected files to the favorites database with
 * a toast once every insert has succeeded, or delete the files and list the folder again. A
 * CallbackHelper callback lets other code set the switcher buttons' visibility.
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
import com.valletix.statussaver.database.FavoriteEntity;
import com.valletix.statussaver.database.RoomHelper;
import com.valletix.statussaver.interfaces.TaskCompleted;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.utils.CallbackHelper;
import com.valletix.statussaver.utils.CounterHelper;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;
import com.valletix.statussaver.widgets.ButtonWithIcon;
import com.valletix.statussaver.widgets.Switcher;

import java.io.File;
import java.util.ArrayList;

public class StatusSavedFragment extends Fragment {

    /**
     * Created in populateProps. They stay null if onCreateView threw before that point, which
     * onResume checks.
     */
    private FilesViewAdapter videosAdapter, imagesAdapter;
    private String VIDEOS, IMAGES;

    private Switcher switcher;
    private RecyclerFragment videosFragment, imagesFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // bindViews must run before populateProps, which configures the switcher, and
        // populateProps before bindEvents, which sets listeners on the fragments it creates.
        // Errors become a toast and the root is still returned.
        View root = inflater.inflate(R.layout.fragment_switcher, container, false);
        try {
            bindViews(root);
            populateProps();
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        return root;
    }

    @Override
    public void onResume() {
        // Lists the folder again on each resume, so files saved or removed while the fragment was
        // away show up.
        try {
            if (imagesAdapter != null)
                imagesAdapter.setFilesList(fetchImages());
            if (videosAdapter != null)
                videosAdapter.setFilesList(fetchVideos());
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        super.onResume();
    }

    private void bindEvents() {

        switcher.setButtonClicked(value -> {
            if (value.equals(VIDEOS)) {

            } else if (value.equals(IMAGES)) {

            }
        });

        // Both tab listeners follow the same scheme, and the compared values are those set in
        // selectionButtons.
        imagesFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                imagesAdapter.setFilesList(fetchImages());
            }

            @Override
            public void onSelectionButtonClicked(String value) {
                try {
                    // A toggle: clears the selection when every item is already selected,
                    // otherwise selects all items.
                    if (value.equals("SELECT_ALL")) {
                        if (imagesAdapter.allSelected())
                            imagesAdapter.unSelectAll();
                        else imagesAdapter.selectAll();
                    } else if (value.equals("FAVORITE_SELECTED")) {
                        // Each selected file gets its own FavoriteEntity holding its absolute
                        // path, inserted asynchronously. The counter is raised by the batch size
                        // before any insert starts, so no callback can bring it to zero early.
                        // With nothing selected, no insert runs and no toast appears.
                        List<FileModel> selectedFiles = imagesAdapter.getSelected();
                        CounterHelper counter = CounterHelper.getInstance();
                        counter.increaseBy(selectedFiles.size());
                        for (FileModel fileModel : selectedFiles) {
                            FavoriteEntity entity = new FavoriteEntity();
                            entity.setPath(fileModel.getFile().getAbsolutePath());
                            RoomHelper.getInstance().insertFavorite(getActivity(), entity, new TaskCompleted() {
                                @Override
                                public void TaskSuccessful(Object response) {
                                    try {
                                        counter.decrease();
                                        // Only the insert that brings the count to zero shows the
                                        // toast. For example, three selected files give one Done!
                                        // after the third success, and an insert that never
                                        // reports success keeps it from appearing.
                                        if (counter.getCounter() == 0) {
                                            Helper.getInstance().makeToast("Done!");
                                        }
                                    } catch (Exception e) {
                                        Helper.getInstance().makeErrorToast(e);
                                    }
                                }
                            });
                        }
                    } else if (value.equals("DELETE_SELECTED")) {
                        // Files are deleted one by one through Helper, then the folder is listed
                        // again. Because that listing is synchronous, the adapter gets the updated
                        // list within this same call.
                        List<FileModel> selectedFiles = imagesAdapter.getSelected();
                        for (FileModel fileModel : selectedFiles) {
                            String filePathToDelete = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), filePathToDelete);
                        }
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
                // Lists the folder again and replaces the adapter's list directly.
                videosAdapter.setFilesList(fetchVideos());
            }

            @Override
            public void onSelectionButtonClicked(String value) {
                try {
                    if (value.equals("SELECT_ALL")) {
                        if (videosAdapter.allSelected())
                            videosAdapter.unSelectAll();
                        else videosAdapter.selectAll();
                    } else if (value.equals("FAVORITE_SELECTED")) {
                        // Same favorite insertion as the image tab, with its own counter for this
                        // batch and the same Done! toast when it reaches zero.
                        List<FileModel> selectedFiles = videosAdapter.getSelected();
                        CounterHelper counter = CounterHelper.getInstance();
                        counter.increaseBy(selectedFiles.size());
                        for (FileModel fileModel : selectedFiles) {
                            FavoriteEntity entity = new FavoriteEntity();
                            entity.setPath(fileModel.getFile().getAbsolutePath());
                            RoomHelper.getInstance().insertFavorite(getActivity(), entity, new TaskCompleted() {
                                @Override
                                public void TaskSuccessful(Object response) {
                                    try {
                                        counter.decrease();
                                        if (counter.getCounter() == 0) {
                                            Helper.getInstance().makeToast("Done!");
                                        }
                                    } catch (Exception e) {
                                        Helper.getInstance().makeErrorToast(e);
                                    }
                                }
                            });
                        }
                    } else if (value.equals("DELETE_SELECTED")) {
                        List<FileModel> selectedFiles = videosAdapter.getSelected();
                        for (FileModel fileModel : selectedFiles) {
                            String filePathToDelete = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), filePathToDelete);
                        }
                        // The synchronous listing no longer contains the deleted files, so the
                        // list updates at once.
                        videosAdapter.setFilesList(fetchVideos());
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        // The switcher field is read when the callback fires, so it reflects this fragment's
        // current layout.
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

    private void bindViews(View root) {
        switcher = root.findViewById(R.id.switcher);
    }

    private void populateProps() {

        VIDEOS = getString(R.string.videos);
        IMAGES = getString(R.string.images);

        // The adapters start with the folder's current contents, since the fetch methods return
        // complete lists rather than filling them later.
        videosAdapter = new FilesViewAdapter(getContext(), R.layout.item_video, fetchVideos());
        imagesAdapter = new FilesViewAdapter(getContext(), R.layout.item_image, fetchImages());

        // One list object is shared by both adapters, so both show the same player buttons.
        ArrayList<String> listPlayerButtons = new ArrayList<>();
        listPlayerButtons.add("btnFavorite");
        videosAdapter.setListPlayerButtons(listPlayerButtons);
        imagesAdapter.setListPlayerButtons(listPlayerButtons);

        videosFragment = new RecyclerFragment(videosAdapter);
        imagesFragment = new RecyclerFragment(imagesAdapter);

        // selectionButtons() is called once per fragment so each bar gets its own button views,
        // since an Android view can have only one parent.
        videosFragment.setSelectionButtons(selectionButtons());
        imagesFragment.setSelectionButtons(selectionButtons());

        // The fragment manager is set before the fragments are passed in. Titles and fragments use
        // the same order: videos, then images.
        switcher.setFragmentManager(getChildFragmentManager());
        switcher.populateButtons(VIDEOS, IMAGES);
        switcher.populateFragments(videosFragment, imagesFragment);
    }

    /**
     * Lists the folder made from the external storage root plus the local_path string, keeping
     * entries whose name ends with .mp4. listFiles returns null when the folder is missing or
     * cannot be read, and that yields an empty list. Only direct children are checked; subfolders
     * are not searched.
     */
    private List<FileModel> fetchVideos() {
        List<FileModel> videoList = new List<>();
        String filePath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.local_path);
        File localDir = new File(filePath);
        File[] files = localDir.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    FileModel fileModel = new FileModel(file).setVideoFile(true);
                    videoList.add(fileModel);
                }
            }
        return videoList;
    }

    private List<FileModel> fetchImages() {
        // Same listing as fetchVideos, but it keeps names ending with .jpg and marks them as image
        // files.
        List<FileModel> imageList = new List<>();
        String filePath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.local_path);
        File localDir = new File(filePath);
        File[] files = localDir.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.getName().endsWith(".jpg")) {
                    FileModel fileModel = new FileModel(file).setImageFile(true);
                    imageList.add(fileModel);
                }
            }
        return imageList;
    }

    /**
     * Builds three new buttons on each call. Their values match the strings compared in the
     * listeners set in bindEvents.
     */
    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> selectionButtons = new List<>();
        selectionButtons.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        selectionButtons.add(createImageButton(R.drawable.ic_favorite, "Favorite", "FAVORITE_SELECTED"));
        selectionButtons.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return selectionButtons;
    }

    /**
     * A width of 0 with weight 1 splits the bar's width equally in a horizontal LinearLayout, one
     * third per button.
     */
    private ButtonWithIcon createImageButton(int resId, String buttonText, String value) {
        ButtonWithIcon viewButton = new ButtonWithIcon(getContext(), resId, buttonText, value);
        viewButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return viewButton;
    }

}
