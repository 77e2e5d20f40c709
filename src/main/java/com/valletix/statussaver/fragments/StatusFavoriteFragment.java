/*
 * Shows favorite statuses in two tabs, videos and images, each a RecyclerFragment over its own
 * FilesViewAdapter placed in the layout's Switcher. Favorites come from RoomHelper.getFavorites
 * asynchronously. The fetch methods keep only stored paths whose file still exists with an .mp4 or
 * .jpg name, and they push the result into the matching adapter from the query callback. Each
 * tab's selection bar can toggle select-all, remove the selected items from favorites or delete
 * their files, and each of those last two actions ends with a new fetch. A callback registered
 * with CallbackHelper lets other code set the switcher buttons' visibility.
 */
package com.valletix.statussaver.fragments;

import android.os.Bundle;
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

public class StatusFavoriteFragment extends Fragment {

    /**
     * Both adapters are created in populateProps. They stay null if onCreateView threw before that
     * point, which is why onResume checks them.
     */
    private FilesViewAdapter videosAdapter, imagesAdapter;
    /**
     * Tab titles read from string resources and used as the switcher button labels.
     */
    private String VIDEOS, IMAGES;

    private Switcher switcher;
    /**
     * Each wraps one adapter. Their listeners are set in bindEvents, so populateProps must have
     * created them first.
     */
    private RecyclerFragment videosFragment, imagesFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The steps run in a fixed order: bindViews finds the switcher that populateProps fills,
        // and populateProps creates the RecyclerFragments whose listeners bindEvents sets. Any
        // exception is shown as a toast and the inflated root is still returned, possibly only
        // partly set up.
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
        // Refreshes both tabs each time the fragment comes back to the foreground. The list set
        // here is still empty; the fetch callback later fills that same list and sets it on the
        // adapter again once the favorites arrive.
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

        // The video and image listeners follow the same scheme, and the button values compared in
        // them are the ones given in selectionButtons.
        videosFragment.setEventListener(new RecyclerFragment.EventListener() {
            @Override
            public void onSwipeRefresh() {
                // fetchVideos also updates the adapter from its own callback, so the empty list
                // set now is filled and set again when the query completes.
                videosAdapter.setFilesList(fetchVideos());
            }

            @Override
            public void onSelectionButtonClicked(String value) {
                try {
                    // Works as a toggle: if every item is already selected the selection is
                    // cleared, otherwise all items are selected.
                    if (value.equals("SELECT_ALL")) {
                        if (videosAdapter.allSelected())
                            videosAdapter.unSelectAll();
                        else videosAdapter.selectAll();
                    } else if (value.equals("UNFAVORITE_SELECTED")) {
                        // Each selected path is removed through its own asynchronous delete, and
                        // this batch's own counter tracks how many are still pending.
                        List<FileModel> selectedFiles = videosAdapter.getSelected();
                        CounterHelper counter = CounterHelper.getInstance();
                        // Each batch gets its own counter, raised by the batch size. With an
                        // empty selection it is not raised and no callbacks run, so no refresh
                        // follows.
                        counter.increaseBy(selectedFiles.size());
                        for (FileModel fileModel : selectedFiles) {
                            RoomHelper.getInstance()
                                    .deleteFavoriteByPath(getActivity(),
                                            fileModel.getFile().getAbsolutePath(),
                                            new TaskCompleted() {
                                                @Override
                                                public void TaskSuccessful(Object response) {
                                                    try {
                                                        counter.decrease();
                                                        // Only the callback that brings the count to zero
                                                        // refetches. The return value of fetchVideos is not
                                                        // needed because its callback updates the adapter
                                                        // itself.
                                                        if (counter.getCounter() == 0) {
                                                            fetchVideos();
                                                        }
                                                    } catch (Exception e) {
                                                        Helper.getInstance().makeErrorToast(e);
                                                    }
                                                }
                                            });
                        }
                    } else if (value.equals("DELETE_SELECTED")) {
                        // Deletes the files themselves through Helper. fetchVideos skips paths
                        // whose file no longer exists, so the deleted items drop out of the list
                        // on the next fetch.
                        List<FileModel> selectedFiles = videosAdapter.getSelected();
                        for (FileModel fileModel : selectedFiles) {
                            String filePathToDelete = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), filePathToDelete);
                        }
                        // The returned list is unused here because the fetch callback sets the
                        // adapter's list when the query returns.
                        fetchVideos();
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        // Mirrors the video listener for the image tab, with fetchImages as the refresh; this
        // swipe refresh also catches errors and shows them as a toast.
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
            public void onSelectionButtonClicked(String value) {
                try {
                    if (value.equals("SELECT_ALL")) {
                        if (imagesAdapter.allSelected())
                            imagesAdapter.unSelectAll();
                        else imagesAdapter.selectAll();
                    } else if (value.equals("UNFAVORITE_SELECTED")) {
                        List<FileModel> selectedFiles = imagesAdapter.getSelected();
                        CounterHelper counter = CounterHelper.getInstance();
                        // Same pending count as the video tab. Each batch gets its own
                        // CounterHelper, so overlapping batches keep separate counts.
                        counter.increaseBy(selectedFiles.size());
                        for (FileModel fileModel : selectedFiles) {
                            RoomHelper.getInstance()
                                    .deleteFavoriteByPath(getActivity(),
                                            fileModel.getFile().getAbsolutePath(),
                                            new TaskCompleted() {
                                                @Override
                                                public void TaskSuccessful(Object response) {
                                                    try {
                                                        counter.decrease();
                                                        // Refetches once the last pending removal counted
                                                        // for this batch reports success.
                                                        if (counter.getCounter() == 0) {
                                                            fetchImages();
                                                        }
                                                    } catch (Exception e) {
                                                        Helper.getInstance().makeErrorToast(e);
                                                    }
                                                }
                                            });
                        }
                    } else if (value.equals("DELETE_SELECTED")) {
                        List<FileModel> selectedFiles = imagesAdapter.getSelected();
                        for (FileModel fileModel : selectedFiles) {
                            String filePathToDelete = fileModel.getFile().getAbsolutePath();
                            Helper.getInstance().deleteFile(getActivity(), filePathToDelete);
                        }
                        // When its query returns, fetchImages leaves out the files deleted just
                        // above, because they no longer exist on disk.
                        fetchImages();
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        // Lets code elsewhere set the visibility of the switcher's tab buttons. The switcher field
        // is read when the callback fires, not when it is registered.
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

        // Adapters start with empty lists, and the fetch calls below fill them once the favorites
        // query returns. The adapters must be assigned before those calls because the callbacks
        // write to these fields.
        videosAdapter = new FilesViewAdapter(getContext(), R.layout.item_video, new List<>());
        imagesAdapter = new FilesViewAdapter(getContext(), R.layout.item_image, new List<>());

        fetchImages();
        fetchVideos();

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

        // The switcher gets the child fragment manager before the fragments are handed to it.
        // Titles and fragments are passed in the same order: videos first, images second.
        switcher.setFragmentManager(getChildFragmentManager());
        switcher.populateButtons(VIDEOS, IMAGES);
        switcher.populateFragments(videosFragment, imagesFragment);
    }

    /**
     * Starts an asynchronous favorites query and returns its result list at once, while it is
     * still empty. When the query succeeds, the callback adds each favorite whose file exists and
     * whose name ends with .mp4, then sets that list on videosAdapter. A null response leaves the
     * adapter unchanged. Example: stored paths a.mp4 (present), b.jpg and c.mp4 (deleted) yield
     * one video item.
     */
    private List<FileModel> fetchVideos() {
        List<FileModel> videoList = new List<>();

        RoomHelper.getInstance().getFavorites(null, new TaskCompleted() {
            @Override
            public void TaskSuccessful(Object response) {
                if (response != null) {
                    try {
                        // The response is cast without a check. A response of another type throws
                        // here and is shown as a toast.
                        for (FavoriteEntity entity : (List<FavoriteEntity>) response) {
                            File file = new File(entity.getPath());
                            if (file.exists() && file.getName().endsWith(".mp4")) {
                                FileModel fileModel = new FileModel(file).setVideoFile(true);
                                videoList.add(fileModel);
                            }
                        }
                        videosAdapter.setFilesList(videoList);
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            }
        });

        return videoList;
    }

    /**
     * Same flow as fetchVideos, but it keeps existing files whose name ends with .jpg, marks them
     * as images and updates imagesAdapter.
     */
    private List<FileModel> fetchImages() {
        List<FileModel> imageList = new List<>();

        RoomHelper.getInstance().getFavorites(null, new TaskCompleted() {
            @Override
            public void TaskSuccessful(Object response) {
                if (response != null) {
                    try {
                        for (FavoriteEntity entity : (List<FavoriteEntity>) response) {
                            File file = new File(entity.getPath());
                            if (file.exists() && file.getName().endsWith(".jpg")) {
                                FileModel fileModel = new FileModel(file).setImageFile(true);
                                imageList.add(fileModel);
                            }
                        }
                        imagesAdapter.setFilesList(imageList);
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            }
        });

        return imageList;
    }

    /**
     * Builds three new buttons on each call. Their values match the strings compared in the
     * listeners set in bindEvents.
     */
    private List<ButtonWithIcon> selectionButtons() {
        List<ButtonWithIcon> selectionButtons = new List<>();
        selectionButtons.add(createImageButton(R.drawable.ic_check, "Select", "SELECT_ALL"));
        selectionButtons.add(createImageButton(R.drawable.ic_unfavorite, "Remove Favorite", "UNFAVORITE_SELECTED"));
        selectionButtons.add(createImageButton(R.drawable.ic_delete, "Delete", "DELETE_SELECTED"));
        return selectionButtons;
    }

    /**
     * A width of 0 with weight 1 makes the buttons share the bar's width equally in a horizontal
     * LinearLayout, one third each for three buttons.
     */
    private ButtonWithIcon createImageButton(int resId, String buttonText, String value) {
        ButtonWithIcon viewButton = new ButtonWithIcon(getContext(), resId, buttonText, value);
        viewButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return viewButton;
    }

}
