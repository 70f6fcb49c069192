/*
 * Exercises the status screen reached from the home grid. Setup writes status files of known sizes
 * and timestamps to external storage, launches the main activity, taps home tile 4 and builds the
 * status activity from the intent that tap starts. Its pager holds an image grid and a video grid,
 * whose adapters are kept. Each test opens a row's overflow button, passes a menu item straight to
 * the adapter's click handler and checks the started intents, toasts and copied files. Shared
 * preferences control auto copy, which names count as already saved, and whether viewers offer
 * saving.
 */
package com.valtavo.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.google.android.material.tabs.TabLayout;
import com.valtavo.videodownloader.vpn_Activity.vpn_MainActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowImgWhtsappActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowVideoWhtsappActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_WhatsappStatusActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_Adapter.vpn_StatusImageAdapter;
import com.valtavo.videodownloader.vpn_Adapter.vpn_StatusVideoAdapter;
import com.valtavo.videodownloader.vpn_Adapter.vpn_WhatsappTabAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsappStatusTest {
    private File statuses;
    private File downloads;
    private vpn_WhatsappStatusActivity activity;
    private vpn_StatusImageAdapter images;
    private vpn_StatusVideoAdapter videos;

    /**
     * Writes size zero bytes, so each file's length later identifies it; for example, a copy of
     * old.jpg must be 10 bytes long.
     */
    static File write(File dir, String name, int size, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The time is set after the write, because writing would reset it to the current time; the
        // tests use these times to fix the newest-first order.
        file.setLastModified(modified);
        return file;
    }

    /** Starts the app with auto copy off and taps the Whatsapp tile; no download tab is shown. */
    @Before
    public void openStatusesFromTheStartActivity() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Auto copy is switched off before the app starts, so files reach the download folder only
        // through the save actions the tests trigger.
        RuntimeEnvironment.getApplication().getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE).edit().putBoolean("autodownload", false).commit();
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        downloads = new File(Environment.getExternalStorageDirectory(), "All HD Video Downloader");
        // By timestamp the order is old.jpg, then clip.mp4 and notes.txt, then new.jpg. notes.txt
        // is neither an image nor a video and must not appear in either tab.
        write(statuses, "old.jpg", 10, 1_600_000_000_000L);
        write(statuses, "new.jpg", 20, 1_700_000_000_000L);
        write(statuses, "clip.mp4", 30, 1_650_000_000_000L);
        write(statuses, "notes.txt", 5, 1_650_000_000_000L);
        vpn_MainActivity main = Robolectric.buildActivity(vpn_MainActivity.class).setup().get();
        GridView tiles = ((vpn_DownloadManagerTabAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView().findViewById(R.id.home_screen_GridView);
        // performItemClick needs the tile's child view. Tile 4 starts the status activity, and its
        // intent is captured on the next line.
        tiles.performItemClick(tiles.getChildAt(4), 4, 0);
        activity = Robolectric.buildActivity(vpn_WhatsappStatusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        images = (vpn_StatusImageAdapter) grid(0).getAdapter();
        videos = (vpn_StatusVideoAdapter) grid(1).getAdapter();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row view for the position and clicks its overflow button, which sets that row
     * as the target of the next onMenuItemClick. The popup itself is bypassed: tests call
     * onMenuItemClick directly with a RoboMenuItem.
     */
    private static void openMenu(GridView grid, int position, int moreId) {
        grid.getAdapter().getView(position, null, grid).findViewById(moreId).performClick();
    }

    /**
     * Each tab fragment's root view is the grid itself, so getView is cast straight to GridView.
     */
    private GridView grid(int tab) {
        return (GridView) ((vpn_WhatsappTabAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(tab).getView();
    }

    @Test
    public void tabsListTheStatusImagesAndVideosNewestFirst() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        // new.jpg comes before old.jpg because its modification time is later; only the two images
        // are listed.
        assertEquals(List.of(new File(statuses, "new.jpg").getAbsolutePath(), new File(statuses, "old.jpg").getAbsolutePath()), images.imagePaths);
        assertEquals(List.of(new File(statuses, "clip.mp4").getAbsolutePath()), videos.videoPaths);
        assertEquals(2, grid(0).getCount());
    }

    @Test
    public void viewingAnImageOpensTheViewerWhichSavesIt() {
        // Position 1 of the image grid is old.jpg, the older of the two images.
        openMenu(grid(0), 1, R.id.whtsapp_more_img);
        images.onMenuItemClick(new RoboMenuItem(R.id.popup_action_view));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(vpn_ShowImgWhtsappActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(new File(statuses, "old.jpg").getAbsolutePath(), view.getStringExtra("imgposition"));

        vpn_ShowImgWhtsappActivity viewer = Robolectric.buildActivity(vpn_ShowImgWhtsappActivity.class, view).setup().get();
        View save = viewer.findViewById(R.id.show_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving copies the 10-byte file into the download folder under its own name.
        assertEquals(10, new File(downloads, "old.jpg").length());
    }

    @Test
    public void playingAVideoOpensThePlayerOnItsFile() {
        openMenu(grid(1), 0, R.id.whtsapp_more_video);
        videos.onMenuItemClick(new RoboMenuItem(R.id.popup_action_play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(vpn_ShowVideoWhtsappActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("videoboolean", false));

        vpn_ShowVideoWhtsappActivity player = Robolectric.buildActivity(vpn_ShowVideoWhtsappActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.show_video);
        assertEquals(new File(statuses, "clip.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Opened from a status with videoboolean set, the player offers saving; the last test
        // shows save hidden when the flag is absent.
        assertEquals(View.VISIBLE, player.findViewById(R.id.show_save).getVisibility());
    }

    @Test
    public void savingCopiesTheStatusIntoTheDownloadFolder() throws IOException {
        openMenu(grid(1), 0, R.id.whtsapp_more_video);
        videos.onMenuItemClick(new RoboMenuItem(R.id.popup_action_save));
        assertEquals("Video Download !!!", ShadowToast.getTextOfLatestToast());
        File copy = new File(downloads, "clip.mp4");
        assertEquals(30, copy.length());
        // Files.mismatch returns -1 only when both files match byte for byte.
        assertTrue(Files.mismatch(copy.toPath(), new File(statuses, "clip.mp4").toPath()) == -1);

        // The earlier menu target is still set. With both the copy and its source gone, the second
        // save fails and must leave no file behind.
        copy.delete();
        new File(statuses, "clip.mp4").delete();
        videos.onMenuItemClick(new RoboMenuItem(R.id.popup_action_save));
        assertEquals("Video Not Downloaded !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
    }

    @Test
    public void alreadyDownloadedStatusesAreNotCopiedAgain() {
        // Saved names are stored as one string, each after an "@#@#" prefix; this marks new.jpg
        // and clip.mp4 as already saved.
        activity.getSharedPreferences("checkstatusimage", Context.MODE_PRIVATE).edit().putString("statusimage", "@#@#new.jpg").commit();
        activity.getSharedPreferences("checkstatusvideo", Context.MODE_PRIVATE).edit().putString("statusvideo", "@#@#clip.mp4").commit();
        openMenu(grid(0), 0, R.id.whtsapp_more_img);
        images.onMenuItemClick(new RoboMenuItem(R.id.popup_action_save));
        assertEquals("Image Alredy Downloaded !!!", ShadowToast.getTextOfLatestToast());
        openMenu(grid(1), 0, R.id.whtsapp_more_video);
        videos.onMenuItemClick(new RoboMenuItem(R.id.popup_action_save));
        assertEquals("Video Alredy Downloaded !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "new.jpg").exists());
        assertFalse(new File(downloads, "clip.mp4").exists());

        // old.jpg is not in the saved string, so its save still copies the file.
        openMenu(grid(0), 1, R.id.whtsapp_more_img);
        images.onMenuItemClick(new RoboMenuItem(R.id.popup_action_save));
        assertEquals("Image Download !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(downloads, "old.jpg").exists());
    }

    @Test
    public void sharingSendsTheFileThroughAChooser() {
        openMenu(grid(0), 0, R.id.whtsapp_more_img);
        images.onMenuItemClick(new RoboMenuItem(R.id.popup_action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a file URI of the status itself, not of a copy in the download
        // folder.
        assertEquals(Uri.fromFile(new File(statuses, "new.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        openMenu(grid(1), 0, R.id.whtsapp_more_video);
        videos.onMenuItemClick(new RoboMenuItem(R.id.popup_action_share));
        assertEquals("video/*", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void viewersOfferSaveOnlyForStatuses() {
        // The intent carries only a path in the download folder and no status flag, so the player
        // must hide save.
        Intent fromDownloads = new Intent().putExtra("videoposition", new File(downloads, "clip.mp4").getAbsolutePath());
        vpn_ShowVideoWhtsappActivity player = Robolectric.buildActivity(vpn_ShowVideoWhtsappActivity.class, fromDownloads).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.show_save).getVisibility());

        // With downloadmyimage stored as false under checkimage, the image viewer hides save as
        // well.
        activity.getSharedPreferences("checkimage", Context.MODE_PRIVATE).edit().putBoolean("downloadmyimage", false).commit();
        Intent image = new Intent().putExtra("imgposition", new File(downloads, "old.jpg").getAbsolutePath());
        vpn_ShowImgWhtsappActivity viewer = Robolectric.buildActivity(vpn_ShowImgWhtsappActivity.class, image).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.show_save).getVisibility());
    }
}
