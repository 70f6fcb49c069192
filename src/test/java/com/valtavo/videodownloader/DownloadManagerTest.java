/*
 * Checks the video and image download lists of the start screen and the copying of WhatsApp
 * statuses into the download folder. Each test writes files into the download or statuses folder
 * on Robolectric's external storage and sets the autodownload preference. It then opens tab 2 or 3
 * of the main activity and checks the rows, menus, dialogs, started intents and files that result.
 */
package com.valtavo.videodownloader;

import static com.valtavo.videodownloader.WhatsappStatusTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.valtavo.videodownloader.vpn_Activity.vpn_MainActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowImgWhtsappActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowVideoWhtsappActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadImageAdapter;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadVideoAdapter;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoDownloader;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadImage;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private File downloads;
    private File statuses;
    private vpn_MainActivity activity;

    @Before
    public void registerMediaProvider() {
        // Registers MediaProvider under the media authority so queries to it resolve in these
        // tests.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Both folders sit under the same external storage root the app code builds its paths
        // from.
        downloads = new File(Environment.getExternalStorageDirectory(), "All HD Video Downloader");
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    private void autoCopy(boolean on) {
        // A throwaway activity only supplies the Application; commit writes the flag
        // synchronously, before the next activity reads it.
        Robolectric.buildActivity(vpn_MainActivity.class).get().getApplication()
                .getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE).edit().putBoolean("autodownload", on).commit();
    }

    /** Starts the app and opens the given download manager tab (2 videos, 3 images). */
    private <T> T openTab(int tab) {
        // Idling the looper after setCurrentItem lets the pager finish creating the page, so
        // getView is not null when the fragment is returned.
        activity = Robolectric.buildActivity(vpn_MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast to T is unchecked; callers pick the fragment type that matches the tab.
        return (T) ((vpn_DownloadManagerTabAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView videoList(vpn_DownloadVideo fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rAll_download_video);
        list.measure(0, 0);
        // 2000 px of height leaves room for every row the tests create.
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> rows(RecyclerView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                // Each text is followed by |, so title, duration and size read new.mp4|1:02:05|2.5
                // MB|.
                row.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static vpn_DownloadVideoAdapter.ViewHolder openMenu(RecyclerView list, int position) {
        // A holder exists only for laid-out rows, so the list must come from videoList first; the
        // caller then drives onMenuItemClick on it directly.
        vpn_DownloadVideoAdapter.ViewHolder holder = (vpn_DownloadVideoAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.item_more).performClick();
        return holder;
    }

    @Test
    public void videosTabListsDownloadsNewestFirstAndRefreshes() throws IOException {
        autoCopy(false);
        vpn_DownloadVideo fragment = openTab(2);
        // Before any file exists, linear_dVideo is visible and the list layout
        // sLayout_download_video is gone.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.linear_dVideo).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.sLayout_download_video).getVisibility());

        write(downloads, "old.mp4", 1536, 1_600_000_000_000L);
        // 5 × 512 × 1024 = 2621440 bytes lists as 2.5 MB; 1536 bytes lists as 1.5 KB.
        File recent = write(downloads, "new.mp4", 5 * 512 * 1024, 1_700_000_000_000L);
        write(downloads, "photo.jpg", 10, 1_700_000_000_000L);
        // With auto copy off, neither this status nor the .jpg above may appear among the videos.
        write(statuses, "status.mp4", 10, 1_700_000_000_000L);
        // 3725000 ms is 1 h 2 min 5 s, so 1:02:05; old.mp4 has no duration metadata and reads
        // 00:00.
        ShadowMediaMetadataRetriever.addMetadata(recent.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // The rows appear only after onRefresh rescans.
        fragment.onRefresh();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.sLayout_download_video).getVisibility());
        assertEquals(List.of("new.mp4|1:02:05|2.5 MB|", "old.mp4|00:00|1.5 KB|"),
                rows(videoList(fragment), R.id.txtTitle_download, R.id.txtDuration_download, R.id.txtSize_download));
        // Any close-guard error whose stack passes through vpn_DownloadVideo.queryVideos fails the
        // test, so that method must close what it opens.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open), Log.getStackTraceString(open).contains("vpn_DownloadVideo.queryVideos"));
        }
    }

    @Test
    public void videoMenuPlaysRenamesDeletesDetailsAndShares() throws IOException {
        autoCopy(false);
        // clip.mp4 is newer than taken.mp4, so it is row 0.
        File clip = write(downloads, "clip.mp4", 100, 1_700_000_000_000L);
        write(downloads, "taken.mp4", 100, 1_600_000_000_000L);
        vpn_DownloadVideo fragment = openTab(2);
        RecyclerView list = videoList(fragment);

        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(vpn_ShowVideoWhtsappActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("videoposition"));
        // Defaulting to true makes this fail unless the extra is present and false, which hides
        // the player's save button.
        assertFalse(play.getBooleanExtra("videoboolean", true));

        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_detail));
        // The details dialog shows the full path as its message.
        assertEquals(clip.getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_share));
        // The share action starts a chooser; the send intent sits in its EXTRA_INTENT and carries
        // the file URI as EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_rename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = rename.findViewById(R.id.rename_edit);
        // The field is prefilled with the name without .mp4.
        assertEquals("clip", name.getText().toString());
        name.setText("movie");
        rename.findViewById(R.id.rename_ok).performClick();
        assertFalse(rename.isShowing());
        // Renaming moves the file rather than copying it.
        assertFalse(clip.exists());
        assertTrue(new File(downloads, "movie.mp4").exists());
        list = videoList(fragment);
        // After the reload, the renamed file stays above taken.mp4.
        assertEquals(List.of("movie.mp4|", "taken.mp4|"), rows(list, R.id.txtTitle_download));

        openMenu(list, 1).onMenuItemClick(new RoboMenuItem(R.id.popup_video_delete));
        // Deletion needs the positive button of a confirmation dialog; idling the looper lets the
        // toast and refresh complete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "taken.mp4").exists());
        assertEquals(List.of("movie.mp4|"), rows(videoList(fragment), R.id.txtTitle_download));
    }

    @Test
    public void renameDialogRefusesEmptyAndTakenNamesClosesOnAnUnchangedOneAndKeepsTheExtension() throws IOException {
        autoCopy(false);
        write(downloads, "4.mp4", 100, 1_700_000_000_000L);
        write(downloads, "taken.mp4", 100, 1_600_000_000_000L);
        vpn_DownloadVideo fragment = openTab(2);
        RecyclerView list = videoList(fragment);
        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_rename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = rename.findViewById(R.id.rename_edit);
        // Each bad entry must set its error on the field and leave the dialog open: a blank name
        // reads Invalid input, an existing one File name already exists.
        String[] typed = {" ", "taken"};
        String[] errors = {"Invalid input", "File name already exists"};
        for (int i = 0; i < typed.length; i++) {
            name.setText(typed[i]);
            rename.findViewById(R.id.rename_ok).performClick();
            assertEquals(errors[i], name.getError().toString());
            assertTrue(rename.isShowing());
        }
        // Typing the current name closes the dialog without touching either file; taken.mp4 keeps
        // its 100 bytes.
        name.setText("4");
        rename.findViewById(R.id.rename_ok).performClick();
        assertFalse(rename.isShowing());
        assertTrue(new File(downloads, "4.mp4").exists());
        assertEquals(100, new File(downloads, "taken.mp4").length());

        // The base name also occurs in the extension, which stays as it is.
        openMenu(list, 0).onMenuItemClick(new RoboMenuItem(R.id.popup_video_rename));
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("Four");
        // 4.mp4 has to become Four.mp4; replacing every 4 in the name would also alter mp4.
        rename.findViewById(R.id.rename_ok).performClick();
        assertTrue(new File(downloads, "Four.mp4").exists());
        assertEquals(List.of("Four.mp4|", "taken.mp4|"), rows(videoList(fragment), R.id.txtTitle_download));
    }

    @Test
    public void videoRowsFormatDurationAndSize() {
        autoCopy(false);
        vpn_DownloadVideo fragment = openTab(2);
        // Durations are in milliseconds and sizes in bytes: 59000 gives 00:59 and 600000 gives
        // 10:00. Exactly 1024 B stays 1024.0 B and 1024³ bytes stays 1024.0 MB, so a unit steps up
        // only above 1024. Meanwhile 3 × 1024³ gives 3.0 GB and 1.5 × 1024⁴ gives 1.5 TB.
        String[][] cases = {{"59000", "1024", "00:59|1024.0 B|"}, {"86400000", "1073741824", "00:00|1024.0 MB|"},
                {"600000", "3221225472", "10:00|3.0 GB|"}, {"-5", "1649267441664", "00:00|1.5 TB|"}};
        ArrayList<VideoDownloader> videos = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (String[] row : cases) {
            VideoDownloader video = new VideoDownloader();
            video.setStr_title("v.mp4");
            video.setStr_path(new File(downloads, "v.mp4").getAbsolutePath());
            video.setStr_thumb(video.getStr_path());
            video.setStr_duration(row[0]);
            video.setStr_size(row[1]);
            videos.add(video);
            expected.add(row[2]);
        }
        RecyclerView list = fragment.getView().findViewById(R.id.rAll_download_video);
        // The adapter is set directly with these entries, so no file is read and only the
        // formatting is checked.
        list.setAdapter(new vpn_DownloadVideoAdapter(activity, videos, fragment));
        assertEquals(expected, rows(videoList(fragment), R.id.txtDuration_download, R.id.txtSize_download));
    }

    @Test
    public void imagesTabListsDownloadsAndViewsDeletesAndShares() throws IOException {
        autoCopy(false);
        File older = write(downloads, "older.jpg", 10, 1_600_000_000_000L);
        File newer = write(downloads, "newer.png", 10, 1_700_000_000_000L);
        write(downloads, "clip.mp4", 10, 1_700_000_000_000L);
        vpn_DownloadImage fragment = openTab(3);
        GridView grid = fragment.getView().findViewById(R.id.gridView_Image);
        vpn_DownloadImageAdapter adapter = (vpn_DownloadImageAdapter) grid.getAdapter();
        // Only the .jpg and .png count; clip.mp4 belongs to the videos tab.
        assertEquals(2, adapter.getCount());
        // newer.png, modified later, comes first.
        assertEquals(newer.getAbsolutePath(), ((VideoDownloader) adapter.getItem(0)).getStr_path());

        // Position 1 is older.jpg; its tile opens the image viewer.
        adapter.getView(1, null, grid).findViewById(R.id.linear111).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(vpn_ShowImgWhtsappActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), view.getStringExtra("imgposition"));
        // The viewer reads downloadmyimage from checkimage, so false here keeps its save button
        // hidden.
        assertFalse(activity.getSharedPreferences("checkimage", Context.MODE_PRIVATE).getBoolean("downloadmyimage", true));

        adapter.showPopupMenu(grid, 0);
        adapter.onMenuItemClick(new RoboMenuItem(R.id.popup_image_share));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        adapter.showPopupMenu(grid, 0);
        adapter.onMenuItemClick(new RoboMenuItem(R.id.popup_image_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        // The adapter is fetched again from the grid after deletion; one image, older.jpg,
        // remains.
        vpn_DownloadImageAdapter refreshed = (vpn_DownloadImageAdapter) grid.getAdapter();
        assertEquals(1, refreshed.getCount());
        assertEquals(older.getAbsolutePath(), ((VideoDownloader) refreshed.getItem(0)).getStr_path());
    }

    @Test
    public void openingTheTabsCopiesStatusesAndRecordsTheirNames() throws Exception {
        // autoCopy is not called, so the autodownload flag is unset and opening a tab still copies
        // the statuses.
        write(statuses, "a.mp4", 30, 1_700_000_000_000L);
        write(statuses, "b.jpg", 20, 1_700_000_000_000L);
        // c.txt is neither video nor image and must not be copied.
        write(statuses, "c.txt", 20, 1_700_000_000_000L);
        vpn_DownloadVideo fragment = openTab(2);
        File video = new File(downloads, "a.mp4");
        File image = new File(downloads, "b.jpg");
        // The copy finishes in the background; the loop waits up to 200 × 50 ms for both files to
        // reach full length.
        for (int i = 0; i < 200 && (video.length() < 30 || image.length() < 20); i++) {
            Thread.sleep(50);
        }
        assertEquals(30, video.length());
        assertEquals(20, image.length());
        assertFalse(new File(downloads, "c.txt").exists());
        // Each copied name is appended after the @#@# separator, with videos and images in
        // separate preference files.
        assertEquals("@#@#a.mp4", activity.getSharedPreferences("checkstatusvideo", Context.MODE_PRIVATE).getString("statusvideo", ""));
        assertEquals("@#@#b.jpg", activity.getSharedPreferences("checkstatusimage", Context.MODE_PRIVATE).getString("statusimage", ""));

        // A second run records each name once; with auto copy off nothing more is copied.
        write(statuses, "d.mp4", 30, 1_700_000_000_000L);
        // The rescan copies d.mp4, while a.mp4, copied before, must not be appended again.
        fragment.onRefresh();
        File second = new File(downloads, "d.mp4");
        for (int i = 0; i < 200 && second.length() < 30; i++) {
            Thread.sleep(50);
        }
        // From here autodownload is false, so the next status must stay behind.
        autoCopy(false);
        write(statuses, "e.mp4", 30, 1_700_000_000_000L);
        fragment.onRefresh();
        // With nothing to poll for, a fixed 200 ms pause gives a copy time to appear.
        Thread.sleep(200);
        // e.mp4 is neither recorded nor copied.
        assertEquals("@#@#a.mp4@#@#d.mp4", activity.getSharedPreferences("checkstatusvideo", Context.MODE_PRIVATE).getString("statusvideo", ""));
        assertFalse(new File(downloads, "e.mp4").exists());
    }
}
