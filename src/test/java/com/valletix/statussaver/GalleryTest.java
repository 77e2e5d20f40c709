/*
 * Robolectric checks of the Gallery screen. Each check writes files under WhatsApp/Media, starts
 * the app, picks the Gallery bottom-navigation item and one of its tabs, and then reads that tab's
 * list through the FilesViewAdapter's model rows. A Sent listing is expected to show only files
 * directly in the Sent folder. A Received listing is expected to show the folder's top-level files
 * plus those in Private. The checks also cover deleting a selection, audio playback through the
 * player held by MediaPlayerHelper, and opening a document through a chooser.
 */
package com.valletix.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.valletix.statussaver.adapters.FilesViewAdapter;
import com.valletix.statussaver.models.FileModel;
import com.valletix.statussaver.utils.MediaPlayerHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

public class GalleryTest extends AppTestBase {

    /**
     * Path prefix given to file() to create files; stored() resolves the same relative path
     * against the external storage directory.
     */
    private static final String MEDIA = "WhatsApp/Media/";

    /** A file of the gallery; a video also gets the duration its row reads. */
    private File media(String path) throws IOException {
        File file = file(MEDIA + path);
        // Only videos get metadata: a row reads a duration of 125000 ms from the shadow retriever.
        // The entry is keyed by the application context and the file Uri, so a lookup made with
        // the same file Uri finds it.
        if (path.endsWith(".mp4"))
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        return file;
    }

    /** Starts the app and opens a gallery tab: 0 Video, 1 Image, 2 Audio, 3 Doc. */
    private void openGallery(int tab) {
        startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_gallery);
        // Lets the main looper run the work posted by the navigation change before a tab is looked
        // up.
        idle();
        selectTab(tab);
    }

    private void selectTab(int tab) {
        // Takes the first TabLayout found on screen as the gallery's tab row.
        onScreen(TabLayout.class).get(0).getTabAt(tab).select();
        idle();
    }

    private static File stored(String path) {
        // Only builds the path and creates nothing, so it can check whether a file is still on
        // disk after Delete.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private RecyclerView recycler() {
        return onScreen(RecyclerView.class).get(0);
    }

    private java.util.List<FileModel> rows() {
        // The adapter's model list, not the views, so rows that are not yet laid out are still
        // counted.
        return ((FilesViewAdapter) recycler().getAdapter()).getFilesList();
    }

    private Set<String> listed() {
        // Names are collected into a set, so order and duplicate names are ignored and results are
        // compared with Set.of.
        return rows().stream().map(row -> row.getFile().getName()).collect(Collectors.toSet());
    }

    private View row(String name) {
        // Index i in the adapter's list is the adapter position, so the view holder found at i
        // shows the file with that name.
        for (int i = 0; i < rows().size(); i++)
            if (rows().get(i).getFile().getName().equals(name))
                return recycler().findViewHolderForAdapterPosition(i).itemView;
        // Fails with the names actually listed, to show what the tab held instead.
        throw new AssertionError("no row " + name + " in " + listed());
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    private static ShadowMediaPlayer player() throws ReflectiveOperationException {
        // The single MediaPlayerHelper instance keeps its player in the private field mediaPlayer.
        // The field is read by reflection on every call, so each assertion sees whichever player
        // the helper holds at that moment.
        Field field = MediaPlayerHelper.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(MediaPlayerHelper.getInstance()));
    }

    @Test
    public void videoAndImageListSentAndReceivedWithPrivateAndDeleteTheSelection() throws IOException {
        // Row index matches the gallery tab index (0 Video, 1 Image), so the loop below uses tab
        // to pick the folder and extension.
        String[][] kinds = {{"WhatsApp Video/", ".mp4"}, {"WhatsApp Images/", ".jpg"}};
        for (String[] kind : kinds) {
            // Five files per kind: Sent/s, top-level r, Private/p, Other/o and the nested
            // Sent/Private/x. Only s is expected in Sent, and only r and p in Received, so Other
            // and the nested folder are left out.
            for (String name : new String[]{"Sent/s", "r", "Private/p", "Other/o", "Sent/Private/x"})
                media(kind[0] + name + kind[1]);
            // A top-level file and a Sent file with another extension, which stay out of both
            // listings (for images, .png is excluded next to .jpg).
            media(kind[0] + "r.png");
            media(kind[0] + "Sent/s.txt");
        }
        openGallery(0);
        for (int tab = 0; tab < 2; tab++) {
            String dir = MEDIA + kinds[tab][0], ext = kinds[tab][1];
            selectTab(tab);
            assertEquals(Set.of("s" + ext), listed());
            clickText("Received");
            // Received holds the top-level r and Private/p, shown by their bare names.
            assertEquals(Set.of("r" + ext, "p" + ext), listed());

            // The long click starts a selection holding r. Delete then removes r from disk, while
            // the Private file stays on disk and in the list.
            row("r" + ext).performLongClick();
            idle();
            clickText("Delete");
            assertFalse(stored(dir + "r" + ext).exists());
            assertTrue(stored(dir + "Private/p" + ext).exists());
            assertEquals(Set.of("p" + ext), listed());
            // Back ends the selection the long click opened before the next tab is used.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void audioTapPlaysPausesResumesAndCompletionResetsTheRows() throws Exception {
        // Only a.opus is registered with a MediaInfo of 10000 ms and no preparation delay; b.opus
        // gets none.
        File sent = media("WhatsApp Audio/Sent/a.opus");
        media("WhatsApp Audio/Sent/b.opus");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        openGallery(2);
        // The same FileModel object is kept, so its playing and paused flags can be checked after
        // each tap.
        FileModel a = rows().stream().filter(row -> row.getFile().equals(sent)).findFirst().get();

        // Three taps on one row: start, pause, then resume. The player's data source is checked to
        // be the tapped file's absolute path.
        tap("a.opus");
        assertTrue(a.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(DataSource.toDataSource(sent.getAbsolutePath()), player().getDataSource());
        tap("a.opus");
        assertTrue(!a.isPlaying() && a.isPaused());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        tap("a.opus");
        assertTrue(a.isPlaying() && !a.isPaused());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // Advancing the main looper by 10 s reaches the end of the 10000 ms media, so completion
        // runs. After that, every row must be neither playing nor paused, and the player must be
        // back in IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idle();
        for (FileModel row : rows())
            assertFalse(row.getFile().getName(), row.isPlaying() || row.isPaused());
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
    }

    @Test
    public void audioListsSkipDotFilesReadPrivateAndATabChangeStopsPlayback() throws Exception {
        // Dot files (.nomedia, .r.opus, .p.opus) and the Other folder are expected to stay out of
        // both listings.
        for (String name : new String[]{"Sent/s.opus", "Sent/.nomedia", "r.opus", ".r.opus", "Private/p.opus", "Private/.p.opus", "Other/o.opus"})
            media("WhatsApp Audio/" + name);
        // The file already exists from media(); stored() only rebuilds its path so the player's
        // data source can be registered.
        File received = stored(MEDIA + "WhatsApp Audio/r.opus");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        openGallery(2);
        assertEquals(Set.of("s.opus"), listed());
        // The names are also checked as text on screen, not only in the adapter's model list.
        assertTrue(textsOnScreen().contains("s.opus"));
        clickText("Received");
        assertEquals(Set.of("r.opus", "p.opus"), listed());
        assertTrue(textsOnScreen().containsAll(Set.of("r.opus", "p.opus")));

        tap("r.opus");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Switching to the Doc tab (index 3) while r.opus plays returns the player to IDLE.
        selectTab(3);
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
    }

    @Test
    public void docListsAndATapOpensAChooserToViewTheFile() throws IOException {
        // Sent/.hidden and Other/o.pdf are expected to stay out; the Received listing again
        // includes Private.
        for (String name : new String[]{"Sent/s.pdf", "Sent/.hidden", "r.pdf", "Private/p.pdf", "Other/o.pdf"})
            media("WhatsApp Documents/" + name);
        openGallery(3);
        assertEquals(Set.of("s.pdf"), listed());
        clickText("Received");
        assertEquals(Set.of("r.pdf", "p.pdf"), listed());

        // Tapping a Private document starts an ACTION_CHOOSER whose EXTRA_INTENT is an ACTION_VIEW
        // carrying the file Uri of that document's full stored path.
        tap("p.pdf");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(stored(MEDIA + "WhatsApp Documents/Private/p.pdf")), view.getData());
    }
}
