/*
 * Robolectric checks of PlayerActivity, opened from the intent that a tap on a list row starts:
 * "path" names the tapped file and "filePaths" lists the files it can move through. tapFirstRow
 * records filePaths in paths, open builds the activity from an intent, and shared() presses Share
 * and returns the file path handed on. That path serves as a probe of which file the player is at
 * after a swipe or a next/previous call. Other checks cover saving, setting a status, closing on a
 * path outside the list, toggling a favorite and the mime-type lookup.
 */
package com.valletix.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valletix.statussaver.activities.PlayerActivity;
import com.valletix.statussaver.adapters.FilesViewAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

public class PlayerActivityTest extends AppTestBase {

    private static final String STATUSES = "WhatsApp/Media/.Statuses/";
    /**
     * Set by open(); shared(), swipe() and click() act on it.
     */
    private PlayerActivity player;
    /**
     * The filePaths extra of the last tapped row, in the order the player moves through.
     */
    private ArrayList<String> paths;

    /** Files of one folder, a video with the duration its row reads. */
    private static void files(String folder, String... names) throws Exception {
        for (String name : names) {
            File file = file(folder + name);
            // Only videos need the 125000 ms duration that a video row reads from the shadow
            // retriever.
            if (name.endsWith(".mp4"))
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        }
    }

    /** Taps the first row of the list on screen and returns the intent that the tap starts. */
    private Intent tapFirstRow() {
        RecyclerView recycler = onScreen(RecyclerView.class).get(0);
        // Adapter position 0; the tap starts PlayerActivity, which is read back as the next
        // started activity.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        paths = intent.getStringArrayListExtra("filePaths");
        // The "path" extra must be the first row's file path.
        assertEquals(((FilesViewAdapter) recycler.getAdapter()).getFilesList().get(0).getFile().getPath(), intent.getStringExtra("path"));
        return intent;
    }

    private PlayerActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, and the result is kept in
        // player for the helpers.
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
        return player;
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    /** The file Share hands on: the one the player is at. */
    private String shared() {
        click(R.id.bwi_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The path of the EXTRA_STREAM Uri, compared with entries of paths.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    private void swipe(float dx) {
        View view = player.findViewById(R.id.image_switcher);
        // A down, move and up sequence along one row at x=500, moving by dx over 40 ms; a positive
        // dx drags rightward. With three files opened at index 0, swipe(400) goes back to index 2,
        // and swipe(-400) then goes forward to 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 500, 0));
        idle();
    }

    @Test
    public void imageFromCurrentOpensWithoutAnAdAndSavesSharesAndSetsStatus() throws Exception {
        files(STATUSES, "a.jpg", "b.jpg");
        startMain();
        clickText("Images");
        open(tapFirstRow());
        // The first entry is taken as the opened file; the Share check below confirms it.
        String path = paths.get(0);
        assertFalse(player.isFinishing());
        // No started activity right after opening means no ad was launched over the player.
        assertNull("no ad is shown", shadowOf(player).getNextStartedActivity());
        assertEquals(View.VISIBLE, player.findViewById(R.id.image_switcher).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.bwi_save).getVisibility());

        click(R.id.bwi_save);
        // Save copies the file, byte for byte, into StatusSaver/ under external storage with the
        // same name.
        File saved = new File(Environment.getExternalStorageDirectory(), "StatusSaver/" + new File(path).getName());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(path, shared());

        click(R.id.bwi_set_status);
        // Set Status without WhatsApp installed shows a toast and starts nothing. After the
        // package is installed, it sends the current file to com.whatsapp as EXTRA_STREAM.
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(player.getPackageManager()).installPackage(whatsApp);
        click(R.id.bwi_set_status);
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(path, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void swipesWrapAtBothEndsAndAPathNotInTheListCloses() throws Exception {
        files(STATUSES, "a.jpg", "b.jpg", "c.jpg", "d.mp4");
        startMain();
        clickText("Images");
        Intent intent = tapFirstRow();
        // d.mp4 stays out of the Images list, leaving three paths.
        assertEquals(3, paths.size());
        open(intent);
        // Wrap traced from index 0 of 3: +400 goes to 2, -400 to 0, -400 to 1, and two more -400
        // swipes to 2 and then back to 0.
        swipe(400);
        assertEquals(paths.get(2), shared());
        swipe(-400);
        assertEquals(paths.get(0), shared());
        swipe(-400);
        assertEquals(paths.get(1), shared());
        swipe(-400);
        swipe(-400);
        assertEquals(paths.get(0), shared());

        // A copy of the same intent whose "path" is a new file under gone/, which is not in
        // filePaths: the player must finish with the error toast.
        open(new Intent(intent).putExtra("path", file(STATUSES + "gone/x.jpg").getPath()));
        assertTrue(player.isFinishing());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOpensTheVideoViewAndNextPreviousWrap() throws Exception {
        // The list is not switched to Images, so the first row is a video and paths holds the two
        // .mp4 files.
        files(STATUSES, "v1.mp4", "v2.mp4", "a.jpg");
        startMain();
        open(tapFirstRow());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.image_switcher).getVisibility());
        assertEquals(2, paths.size());

        // VideoView keeps its MediaController in mMediaController, and the controller keeps its
        // next and previous listeners in private fields. These are read by reflection and called
        // directly, as the buttons would.
        MediaController controller = field(player.findViewById(R.id.video_view), VideoView.class, "mMediaController");
        View.OnClickListener next = field(controller, MediaController.class, "mNextListener");
        View.OnClickListener previous = field(controller, MediaController.class, "mPrevListener");
        // From index 0 of 2, previous wraps to 1, next wraps to 0, and next again gives 1.
        previous.onClick(null);
        assertEquals(paths.get(1), shared());
        next.onClick(null);
        assertEquals(paths.get(0), shared());
        next.onClick(null);
        assertEquals(paths.get(1), shared());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void favoriteAndUnfavoriteSwapByTheTable() throws Exception {
        // A file in StatusSaver/ is listed in the Saved tab, which is status tab index 1.
        files("StatusSaver/", "f.jpg");
        startMain();
        onScreen(TabLayout.class).get(0).getTabAt(1).select();
        idle();
        clickText("Images");
        open(tapFirstRow());
        View favorite = player.findViewById(R.id.bwi_favorite), unfavorite = player.findViewById(R.id.bwi_unfavorite);
        // Save is hidden for a file that is already saved.
        assertEquals(View.GONE, player.findViewById(R.id.bwi_save).getVisibility());
        // await is used instead of a single check, since the favorite buttons are allowed to
        // settle after opening or clicking returns.
        await(() -> favorite.getVisibility() == View.VISIBLE && unfavorite.getVisibility() == View.GONE);
        click(R.id.bwi_favorite);
        await(() -> favorite.getVisibility() == View.GONE && unfavorite.getVisibility() == View.VISIBLE);
        click(R.id.bwi_unfavorite);
        await(() -> favorite.getVisibility() == View.VISIBLE && unfavorite.getVisibility() == View.GONE);
    }

    @Test
    public void mimeTypeFollowsTheLastExtension() {
        // The last extension decides, so clip.final.mp4 maps to video/mp4, and an extension with
        // no mapping, such as .pdf, gives an empty string.
        assertEquals("image/jpg", PlayerActivity.getMimeType("a.jpg"));
        assertEquals("image/png", PlayerActivity.getMimeType("b.png"));
        assertEquals("video/mp4", PlayerActivity.getMimeType("clip.final.mp4"));
        assertEquals("", PlayerActivity.getMimeType("notes.pdf"));
    }
}
