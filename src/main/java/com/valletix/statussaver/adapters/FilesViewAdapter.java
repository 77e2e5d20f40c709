/*
 * Binds a list of FileModel entries to RecyclerView rows and drives multi-select, in-list audio
 * playback and opening of files. Each row gets a thumbnail or icon for its media kind. Thumbnails
 * come from one shared Picasso instance, and videos are routed through VideoRequestHandler by a
 * "video:" URI. Selected, playing and paused flags live on each FileModel, so clicks change the
 * model and then refresh the rows through notifyDataChanged. An optional EventListener hears about
 * data changes, about entering selection mode and about the "Selected n of m" status. Audio goes
 * through the shared MediaPlayerHelper, whose completion callback calls stopAll.
 */
package com.valletix.statussaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valletix.statussaver.R;
import com.valletix.statussaver.activities.PlayerActivity;
import com.valletix.statussaver.interfaces.TaskCompleted;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;
import com.valletix.statussaver.utils.MediaPlayerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FilesViewAdapter extends RecyclerView.Adapter<FilesViewAdapter.ViewHolder> {

    /**
     * Layout resource inflated for every row; ViewHolder compares it with item_video and
     * item_audio_doc to decide which optional views to look up.
     */
    private int itemLayout;
    private List<FileModel> filesList;
    /**
     * When true, rows show checkboxes and a tap toggles selection instead of opening the file; it
     * is set by a long press or by setSelectionModeEnabled.
     */
    private Boolean selectionModeEnabled = false;
    private EventListener eventListener;
    private Context context;
    private static VideoRequestHandler videoRequestHandler;
    private static Picasso picassoInstance;
    /**
     * Button names passed to PlayerActivity as the "visibleButtons" extra; while null, that extra
     * is not added.
     */
    private ArrayList<String> listPlayerButtons;

    public FilesViewAdapter(Context context, int itemLayout, List<FileModel> filesList) {
        try {

            this.context = context;
            this.itemLayout = itemLayout;
            this.filesList = filesList;
            // A dedicated Picasso instance is built once and shared by every adapter, so the
            // "video:" scheme reaches VideoRequestHandler without a new loader and its threads per
            // list. It uses the application context so it does not hold the activity.
            if (picassoInstance == null) {
                videoRequestHandler = new VideoRequestHandler();
                picassoInstance = new Picasso.Builder(this.context.getApplicationContext()).addRequestHandler(videoRequestHandler).build();
            }

            // A null list becomes an empty one, so getItemCount and the loops over filesList need
            // no null check.
            if (this.filesList == null)
                this.filesList = new List<>();

        } catch (Exception ex) {
            Helper.getInstance().makeErrorToast(ex);
        }
    }

    public void setListPlayerButtons(ArrayList<String> listPlayerButtons) {
        this.listPlayerButtons = listPlayerButtons;
    }

    public List<FileModel> getFilesList() {
        return filesList;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;

        // notifyDataSetChanged triggers onChanged, so every full refresh hands the current list to
        // the listener.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                try {
                    if (eventListener != null)
                        eventListener.onDataSetChanged(filesList);
                } catch (Exception ex) {
                    Helper.getInstance().makeErrorToast(ex);
                }
            }
        });
    }

    public void setSelectionModeEnabled(Boolean selectionModeEnabled) {
        this.selectionModeEnabled = selectionModeEnabled;

        // Leaving selection mode clears every item's selected flag, so the next selection starts
        // with nothing selected.
        if (!selectionModeEnabled)
            for (FileModel fileModel : filesList)
                fileModel.setSelected(false);

        notifyDataChanged();
    }

    public void setFilesList(List<FileModel> filesList) {

        if (this.filesList == null)
            this.filesList = new List<>();

        // The existing list object is cleared and refilled rather than replaced, so a reference
        // got earlier from getFilesList sees the new contents.
        this.filesList.clear();

        this.filesList.addAll(filesList);

        notifyDataChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same itemLayout given to the constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(context.getResources().getLayout(itemLayout), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            final FileModel fileModel = filesList.get(position);
            File file = fileModel.getFile();

            // The kind checks run in the order video, image, audio, document; a file that matches
            // none gets no thumbnail load here.
            if (fileModel.isVideoFile()) {
                picassoInstance.load("video:" + file.getPath()).into(holder.ivThumbnail);
                if (holder.tvVideoDuration != null) {
                    // This reads the file's metadata on the main thread on every bind. A duration
                    // that can't be read is left blank and the rest of the row is still bound.
                    try {
                        String duration = getVideoDuration(file);
                        holder.tvVideoDuration.setText(duration);
                    } catch (Exception ex) {
                        holder.tvVideoDuration.setText("");
                    }
                }
            } else if (fileModel.isImageFile())
                picassoInstance.load(file).into(holder.ivThumbnail);
            else if (fileModel.isAudioFile()) {
                // An audio row shows a pause icon while its item is playing and a play icon
                // otherwise, so the icon flips on the refresh that follows each tap.
                if (fileModel.isPlaying())
                    picassoInstance.load(R.drawable.ic_pause_foreground).placeholder(R.drawable.ic_pause_foreground).into(holder.ivThumbnail);
                else
                    picassoInstance.load(R.drawable.ic_play_foreground).placeholder(R.drawable.ic_play_foreground).into(holder.ivThumbnail);

                if (holder.tvFileName != null)
                    holder.tvFileName.setText(fileModel.getFile().getName());
            } else if (fileModel.isDocFile()) {
                picassoInstance.load(R.drawable.ic_doc_foreground).placeholder(R.drawable.ic_doc_foreground).into(holder.ivThumbnail);

                if (holder.tvFileName != null)
                    holder.tvFileName.setText(fileModel.getFile().getName());
            }

            if (selectionModeEnabled) {
                holder.cbSelect.setVisibility(View.VISIBLE);
                if (fileModel.isSelected())
                    holder.cbSelect.setChecked(true);
                else
                    holder.cbSelect.setChecked(false);
            } else {
                // Outside selection mode the checkbox is hidden and the item's flag is cleared,
                // then the count is reported, so the listener receives a status on each such bind.
                holder.cbSelect.setVisibility(View.GONE);
                holder.cbSelect.setChecked(false);
                fileModel.setSelected(false);
                selectionCountChanged();
            }

            // Listeners are set again on every bind because a recycled holder shows other
            // positions; each closure captures the fileModel of this bind.
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        CheckBox cb = (CheckBox) view;
                        if (cb.isChecked()) {
                            fileModel.setSelected(true);
                        } else {
                            fileModel.setSelected(false);
                        }

                        selectionCountChanged();
                    } catch (Exception ex) {
                        Helper.getInstance().makeErrorToast(ex);
                    }
                }
            });

            // A long press turns on selection mode with the pressed item selected, tells the
            // listener, and refreshes every row so all checkboxes appear. Returning true consumes
            // the press, so the ordinary click does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        selectionModeEnabled = true;
                        fileModel.setSelected(true);

                        if (eventListener != null)
                            eventListener.onSelectionModeEnabled();

                        selectionCountChanged();
                        notifyDataChanged();
                    } catch (Exception ex) {
                        Helper.getInstance().makeErrorToast(ex);
                    }
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // In selection mode a tap toggles both the model and this holder's
                        // checkbox directly, without a full refresh.
                        if (selectionModeEnabled) {
                            if (fileModel.isSelected()) {
                                fileModel.setSelected(false);
                                holder.cbSelect.setChecked(false);
                            } else {
                                fileModel.setSelected(true);
                                holder.cbSelect.setChecked(true);
                            }

                            selectionCountChanged();
                        } else {
                            // Only names ending exactly in ".mp4" or ".jpg" (case-sensitive) open
                            // PlayerActivity; any other name falls to the audio and document
                            // checks below.
                            if (fileModel.getFile().getName().endsWith(".mp4") || fileModel.getFile().getName().endsWith(".jpg")) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                // "path" carries the tapped file and "filePaths" every absolute
                                // path in list order, so the player gets the whole list along with
                                // the chosen item.
                                intent.putExtra("path", fileModel.getFile().getAbsolutePath());

                                if (filesList != null) {
                                    ArrayList<String> fileNames = new ArrayList<>();
                                    for (FileModel fileModel : filesList)
                                        fileNames.add(fileModel.getFile().getAbsolutePath());

                                    intent.putExtra("filePaths", fileNames);
                                }

                                if (listPlayerButtons != null) {
                                    intent.putExtra("visibleButtons", listPlayerButtons);
                                }

                                context.startActivity(intent);
                            } else if (fileModel.isAudioFile()) {
                                // Audio taps cycle through three states. An idle item stops all
                                // playback, loads itself as the source and plays; a playing item
                                // pauses; a paused item resumes. For example, tapping B while A
                                // plays first resets A through stopAll, then starts B.
                                if (!(fileModel.isPlaying() || fileModel.isPaused())) {
                                    stopAll();
                                    MediaPlayerHelper.getInstance().setSource(fileModel.getFile().getAbsolutePath());
                                    // When the track ends, stopAll clears every item's flags and
                                    // refreshes, so the icon goes back to play.
                                    MediaPlayerHelper.getInstance().setOnCompletion(new TaskCompleted() {
                                        @Override
                                        public void TaskSuccessful(Object object) {
                                            try {
                                                stopAll();
                                            } catch (Exception ex) {
                                                Helper.getInstance().makeErrorToast(ex);
                                            }
                                        }
                                    });
                                    MediaPlayerHelper.getInstance().play();
                                    fileModel.setPlaying(true);
                                } else {
                                    if (fileModel.isPlaying()) {
                                        MediaPlayerHelper.getInstance().pause();
                                        fileModel.setPlaying(false);
                                        fileModel.setPaused(true);
                                    } else if (fileModel.isPaused()) {
                                        MediaPlayerHelper.getInstance().play();
                                        fileModel.setPlaying(true);
                                        fileModel.setPaused(false);
                                    }
                                }
                                // Refresh so the play and pause icons match the new flags.
                                notifyDataChanged();
                            } else if (fileModel.isDocFile()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);

                                Uri mimeUri = Uri.fromFile(fileModel.getFile());

                                intent.setData(mimeUri);

                                Intent chooser = Intent.createChooser(intent, "Choose an application to open with:" );
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                context.startActivity(chooser);
                            }
                        }

                    } catch (Exception ex) {
                        Helper.getInstance().makeErrorToast(ex);
                    }
                }
            });

        } catch (Exception ex) {
            Helper.getInstance().makeErrorToast(ex);
        }
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    /**
     * Formats the duration as mm:ss from the whole minutes and the seconds left over. For example,
     * 125000 ms gives 2 minutes and 125 seconds, and 125 - 120 leaves 5, so "02:05". Minutes are
     * not capped at 59, so 3725000 ms shows "62:05". Locale.US keeps the digits ASCII.
     */
    private String getVideoDuration(File file) throws IOException {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, Uri.fromFile(file));
            // extractMetadata can return null, and then parseLong throws. The retriever is still
            // released.
            long duration = Long.parseLong(metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION));

            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            String videoTime = String.format(Locale.US, "%02d:%02d", minutes, seconds - TimeUnit.MINUTES.toSeconds(minutes));

            return videoTime;
        } finally {
            metadataRetriever.release();
        }
    }

    /**
     * Counts the selected items with the list's where filter and sends, for example, "Selected 3
     * of 10" to the listener; without a listener nothing happens.
     */
    private void selectionCountChanged() {
        String status;
        int totalCount = filesList.size();
        int selectedCount = filesList.where(FileModel::isSelected).size();
        status = "Selected " + selectedCount + " of " + totalCount;

        if (eventListener != null)
            eventListener.onSelectionCountChanged(status);
    }

    /**
     * Clears playing and paused on every item, stops the shared player and refreshes, so every
     * audio row shows the play icon; it also serves as the playback completion callback.
     */
    public void stopAll() {
        for (FileModel fileModel : filesList) {
            fileModel.setPaused(false);
            fileModel.setPlaying(false);
        }

        MediaPlayerHelper.getInstance().stop();
        notifyDataChanged();
    }

    /**
     * Builds a new list of the selected items in list order; adding to or removing from it leaves
     * the adapter's list unchanged.
     */
    public List<FileModel> getSelected() {
        List<FileModel> selectedFiles = new List<>();

        for (FileModel file : filesList)
            if (file.isSelected())
                selectedFiles.add(file);

        return selectedFiles;
    }

    /**
     * selectAll and unSelectAll both report the new count and then refresh the rows; neither
     * changes selectionModeEnabled.
     */
    public void selectAll() {
        for (FileModel file : filesList)
            file.setSelected(true);

        selectionCountChanged();
        notifyDataChanged();
    }

    public void unSelectAll() {
        for (FileModel file : filesList)
            file.setSelected(false);

        selectionCountChanged();
        notifyDataChanged();
    }

    /**
     * True when firstOrDefault finds no unselected item.
     */
    public boolean allSelected() {
        FileModel notSelected = filesList.firstOrDefault(p -> !p.isSelected());
        return notSelected == null;
    }

    /**
     * Only views present in the chosen layout are looked up: the duration views for item_video and
     * the file name for item_audio_doc. The others stay null, which is why onBindViewHolder checks
     * them. ivThumbnail and cbSelect are used without a check, so every layout needs both.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        TextView tvVideoDuration, tvFileName;
        CheckBox cbSelect;
        LinearLayout layoutVideoDuration;

        View itemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            cbSelect = itemView.findViewById(R.id.cb_select);

            this.itemView = itemView;

            if (itemLayout == R.layout.item_video) {
                tvVideoDuration = itemView.findViewById(R.id.tv_video_duration);
                layoutVideoDuration = itemView.findViewById(R.id.layout_video_duration);
            }

            if (itemLayout == R.layout.item_audio_doc)
                tvFileName = itemView.findViewById(R.id.tv_file_name);
        }
    }

    /**
     * Only onSelectionModeEnabled must be implemented; the data and count callbacks default to
     * doing nothing.
     */
    public interface EventListener {
        default void onDataSetChanged(List<FileModel> filesList) {

        }

        void onSelectionModeEnabled();

        default void onSelectionCountChanged(String status) {

        }
    }

    /**
     * The refresh is posted to Helper's handler instead of being called inline, so it runs after
     * the current click, callback or loop has returned. Exceptions from notifyDataSetChanged are
     * caught inside the posted task.
     */
    private void notifyDataChanged() {
        Helper.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    notifyDataSetChanged();
                } catch (Exception ex) {
                    Helper.getInstance().makeErrorToast(ex);
                }
            }
        });
    }

    /**
     * Picasso handler for URIs with the "video" scheme, which onBindViewHolder builds as "video:"
     * followed by the file path.
     */
    public static class VideoRequestHandler extends RequestHandler {

        public String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int networkPolicy) throws IOException {
            // For an absolute file path, the URI's path part is that file path, so it goes
            // straight to ThumbnailUtils for a mini-kind frame. The result is reported as loaded
            // from disk.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
