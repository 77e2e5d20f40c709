/*
 * Files are placed under .Statuses or StatusSaver, the app is started, and each check reads the
 * single RecyclerView on screen. page() climbs from that list to the view holding the
 * selected-count label, which gives access to the page's close button and refresh layout.
 * Favorites are read and written through RoomHelper callbacks, and await polls until the result is
 * there. Refresh is triggered by calling SwipeRefreshLayout's listener through reflection.
 */
package com.valletix.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.valletix.statussaver.adapters.FilesViewAdapter;
import com.valletix.statussaver.activities.PlayerActivity;
import com.valletix.statussaver.database.FavoriteEntity;
import com.valletix.statussaver.database.RoomHelper;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.widgets.Switcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The Status tabs (Current, Saved, Favorite) and their selection mode, through MainActivity. */
public class StatusTest extends AppTestBase {

    private static final String STATUSES = "WhatsApp/Media/.Statuses/";
    private static final String SAVED = "StatusSaver/";

    /** A video status whose duration Robolectric's retriever can answer, as a row needs. */
    private static File video(String path) throws Exception {
        File video = file(path);
        // A duration of 125000 ms is 125 s, shown on the row as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        return video;
    }

    private RecyclerView recycler() {
        List<RecyclerView> lists = onScreen(RecyclerView.class);
        // Exactly one list must be on screen, so the helpers never act on a list from another
        // page.
        assertEquals(1, lists.size());
        return lists.get(0);
    }

    private int rows() {
        return recycler().getAdapter().getItemCount();
    }

    private View page() {
        View view = recycler();
        while (view.findViewById(R.id.tv_selected_count) == null) view = (View) view.getParent();
        return view;
    }

    private String selectedCount() {
        return ((TextView) page().findViewById(R.id.tv_selected_count)).getText().toString();
    }

    private void longPress(int row) {
        // getChildAt counts views laid out on screen, not adapter positions.
        recycler().getChildAt(row).performLongClick();
        idle();
    }

    private void tap(int row) {
        recycler().getChildAt(row).performClick();
        idle();
    }

    /** Checkbox per row: null when hidden, else whether it is checked. */
    private List<Boolean> checkboxes() {
        List<Boolean> states = new ArrayList<>();
        RecyclerView recycler = recycler();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            CheckBox box = recycler.getChildAt(i).findViewById(R.id.cb_select);
            // A hidden box gives null, so a list of nulls means selection mode is off.
            states.add(box.getVisibility() == View.VISIBLE ? box.isChecked() : null);
        }
        return states;
    }

    private void swipeRefresh() throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // directly does what a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page().findViewById(R.id.swipe_refresh))).onRefresh();
        idle();
    }

    private void statusTab(int index) {
        onScreen(TabLayout.class).get(0).getTabAt(index).select();
        idle();
    }

    @SuppressWarnings("unchecked")
    private List<String> favorites() {
        AtomicReference<List<String>> paths = new AtomicReference<>();
        // The response is cast to FavoriteEntity rows and their paths are sorted. The list is
        // passed back through an AtomicReference, and await waits until it is set.
        RoomHelper.getInstance().getFavorites(null, response -> {
            List<String> found = new ArrayList<>();
            for (FavoriteEntity entity : (List<FavoriteEntity>) response) found.add(entity.getPath());
            Collections.sort(found);
            paths.set(found);
        });
        await(() -> paths.get() != null);
        return paths.get();
    }

    private void addFavorites(File... files) {
        for (File file : files) {
            FavoriteEntity entity = new FavoriteEntity();
            entity.setPath(file.getAbsolutePath());
            // Insert callbacks are ignored; the inserts count as done once favorites() returns as
            // many paths as were given.
            RoomHelper.getInstance().insertFavorite(null, entity, response -> { });
        }
        await(() -> favorites().size() == files.length);
    }

    private static String path(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) paths.add(file.getAbsolutePath());
        // Sorted to match favorites(), so the two lists can be compared as strings.
        Collections.sort(paths);
        return paths.toString();
    }

    private static long picassoDispatchers() {
        // Counts live threads named Picasso-Dispatcher across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void currentListsVideosAndImagesOfStatusesAndRefreshes() throws Exception {
        // Only a.mp4 is listed: notes.txt has another type, c.jpg lies outside .Statuses, and
        // b.png is expected to stay out of the Images list.
        video(STATUSES + "a.mp4");
        file(STATUSES + "notes.txt");
        file(STATUSES + "b.png");
        file("WhatsApp/Media/c.jpg");
        long dispatchers = picassoDispatchers();
        startMain();
        // The lists share one image loader: its threads are not started again for every list.
        assertTrue(picassoDispatchers() - dispatchers <= 1);
        assertEquals(1, rows());
        assertTrue(textsOnScreen().contains("02:05"));
        // The "Open WhatsApp" prompt appears only while the list is empty.
        assertFalse(textsOnScreen().contains("Open WhatsApp"));

        clickText("Images");
        assertEquals(0, rows());
        assertTrue(textsOnScreen().contains("Open WhatsApp"));

        // d.jpg is created after the list loaded, so it shows up only after the refresh.
        file(STATUSES + "d.jpg");
        swipeRefresh();
        assertEquals(1, rows());
        assertFalse(textsOnScreen().contains("Open WhatsApp"));

        clickText("Videos");
        assertEquals(1, rows());
        assertTrue(textsOnScreen().contains("02:05"));
    }

    @Test
    public void selectionModeTogglesItemsAllAndNoneAndCloses() throws Exception {
        video(STATUSES + "a.mp4");
        video(STATUSES + "b.mp4");
        startMain();
        // A long press starts selection mode with that row checked, and the Videos/Images switch
        // text disappears while it lasts.
        longPress(0);
        assertEquals("Selected 1 of 2", selectedCount());
        assertEquals(Arrays.asList(true, false), checkboxes());
        assertFalse(textsOnScreen().contains("Videos"));

        tap(1);
        assertEquals("Selected 2 of 2", selectedCount());
        tap(0);
        assertEquals("Selected 1 of 2", selectedCount());
        // Clicking the row's own checkbox unchecks the row just as tapping the row does.
        recycler().getChildAt(1).findViewById(R.id.cb_select).performClick();
        idle();
        assertEquals("Selected 0 of 2", selectedCount());
        assertEquals(Arrays.asList(false, false), checkboxes());

        // "Select" checks every row when not all are checked, and clears every row when all are.
        clickText("Select");
        assertEquals("Selected 2 of 2", selectedCount());
        assertEquals(Arrays.asList(true, true), checkboxes());
        clickText("Select");
        assertEquals("Selected 0 of 2", selectedCount());
        assertEquals(Arrays.asList(false, false), checkboxes());

        clickText("Select");
        // Closing hides the checkboxes, brings back the switch and enables it; a new long press
        // then starts with only its own row checked.
        page().findViewById(R.id.ib_close_selection).performClick();
        idle();
        assertEquals(Arrays.asList(null, null), checkboxes());
        assertTrue(textsOnScreen().contains("Videos"));
        assertTrue(onScreen(Switcher.class).get(0).isEnabled());
        longPress(1);
        assertEquals("Selected 1 of 2", selectedCount());
        assertEquals(Arrays.asList(false, true), checkboxes());
    }

    @Test
    public void backInSelectionModeLeavesItBeforeAskingToRate() throws Exception {
        video(STATUSES + "a.mp4");
        startMain();
        longPress(0);
        // The first Back only leaves selection mode, with no dialog and no finishing; the second
        // one shows the rate dialog.
        activity.onBackPressed();
        idle();
        assertEquals(Collections.singletonList(null), checkboxes());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAfterTheScreenIsRebuiltInSelectionModeAsksToRate() throws Exception {
        video(STATUSES + "a.mp4");
        startMain();
        longPress(0);
        // controller.get() returns the rebuilt activity, so activity is reassigned before Back.
        // After the rebuild, Back goes straight to the rate dialog, and no toast is shown.
        controller.recreate();
        activity = controller.get();
        idle();
        activity.onBackPressed();
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveCopiesTheSelectedStatusIntoTheSaveFolder() throws Exception {
        File status = file(STATUSES + "a.jpg");
        startMain();
        clickText("Images");
        longPress(0);
        clickText("Save");
        // The save folder is R.string.local_path under external storage and afterwards holds only
        // the saved copy.
        File saveFolder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.local_path));
        assertEquals(Collections.singletonList("a.jpg"), Arrays.asList(saveFolder.list()));
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(new File(saveFolder, "a.jpg").toPath()));
        assertEquals("Saved to " + saveFolder.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTabFavoritesTheSelectionOnceAndDeletes() throws Exception {
        File one = file(SAVED + "one.jpg");
        File two = file(SAVED + "two.jpg");
        file(SAVED + "three.png");
        video(SAVED + "four.mp4");
        startMain();
        statusTab(1);
        // Saved tab: Videos lists four.mp4, and Images lists one.jpg and two.jpg, while three.png
        // stays out.
        assertEquals(1, rows());
        clickText("Images");
        assertEquals(2, rows());
        // Viewing a status first: the player keeps its place in a counter that no batch shares.
        tap(1);
        // The player is built from the intent the tap started and left open while the batch runs.
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        longPress(0);
        tap(1);
        // Both selected paths are stored as favorites, yet exactly one "Done!" toast is shown for
        // the whole batch.
        clickText("Favorite");
        assertEquals(path(one, two), favorites().toString());
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());

        clickText("Delete");
        // Delete removes both files from disk and empties the list.
        assertFalse(one.exists() || two.exists());
        assertEquals(0, rows());
    }

    @Test
    public void favoriteTabListsExistingFavoritesRemovesThemOnceAndDeletes() throws Exception {
        File one = file("Pictures/one.jpg");
        File two = file("Pictures/two.jpg");
        File three = file("Pictures/three.jpg");
        File gone = new File(one.getParentFile(), "gone.jpg");
        // gone.jpg is never created: it is stored as a favorite but not listed, so the list holds
        // three rows.
        addFavorites(one, two, three, gone);
        startMain();
        statusTab(2);
        clickText("Images");
        await(() -> rows() == 3);

        // Counts full data-change notifications; it is reset after the selection so that only the
        // removal is counted.
        int[] reloads = {0};
        recycler().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        List<File> shown = new ArrayList<>();
        for (FileModel model : ((FilesViewAdapter) recycler().getAdapter()).getFilesList())
            shown.add(model.getFile());
        longPress(0);
        tap(1);
        reloads[0] = 0;
        clickText("Remove Favorite");
        await(() -> favorites().size() == 2);
        // Rows 0 and 1 lose their favorites; shown.get(2) and the unlisted gone.jpg keep theirs,
        // and the list is reloaded exactly once.
        assertEquals(path(shown.get(2), gone), favorites().toString());
        await(() -> rows() == 1);
        assertEquals(1, reloads[0]);

        // The row left, shown.get(2), is selected and deleted; files whose favorite was removed
        // stay on disk.
        tap(0);
        clickText("Delete");
        assertFalse(shown.get(2).exists());
        await(() -> rows() == 0);
        assertTrue(shown.get(0).exists() && shown.get(1).exists());
    }
}
