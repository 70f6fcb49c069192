/*
 * Drives the browser screen under Robolectric against a local HTTP server that serves whatever
 * bodies a test puts in pages. A test opens the start screen or a browser on a served URL, clicks
 * the download control and waits for the sheet the site's route opens. It then checks the
 * DownloadManager request the chosen row queues. The last test pins the size labels of quality
 * rows.
 */
package com.valtavo.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_MainActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_WhatsappStatusActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.vpn_QualityListAdapter;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.vpn_SimpleSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private HttpServer server;
    private String base;
    private final Map<String, byte[]> pages = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base so page URLs
        // carry it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths are looked up on each request, so pages can be added after start; an unknown
            // path answers 404 with an empty body.
            byte[] body = pages.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            exchange.sendResponseHeaders(pages.containsKey(exchange.getRequestURI().getPath()) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
     * so results posted from background work reach the UI. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static vpn_BrowserActivity browse(String url) {
        Intent intent = new Intent().putExtra("WebSearchUrl", url);
        // setup() runs create, start and resume, so onCreate has already loaded the URL.
        return Robolectric.buildActivity(vpn_BrowserActivity.class, intent).setup().get();
    }

    private static RecyclerView sheetList() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerDownloadSheetList);
        // Measuring and laying out makes the list create its row views; without it getChildCount
        // is 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1000);
        return list;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvQualityTitleItemList)).getText().toString());
        }
        return titles;
    }

    private static DownloadManager.Request lastDownload(Context context) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued, so both no download and a second one fail the test.
        assertEquals(1, manager.getRequestCount());
        return manager.getRequest(0);
    }

    private static String downloadFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader/";
    }

    @Test
    public void homeTilesOpenTheirSitesAndSearchOpensTheVideoSearch() {
        vpn_MainActivity main = Robolectric.buildActivity(vpn_MainActivity.class).setup().get();
        View home = ((vpn_DownloadManagerTabAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        GridView grid = home.findViewById(R.id.home_screen_GridView);
        // Passes the first tile's view as convertView, so the adapter must rebind a recycled view:
        // position 3 has to read Instagram.
        View recycled = grid.getAdapter().getView(3, grid.getChildAt(0), grid);
        assertEquals("Instagram", ((TextView) recycled.findViewById(R.id.grid_text)).getText().toString());
        String[] sites = {"https://dailymotion.com", "https://vimeo.com", "https://www.facebook.com", "https://instagram.com"};
        // Five tiles: 0 to 3 open the browser on the matching entry of sites, and tile 4 opens the
        // WhatsApp status screen.
        for (int i = 0; i < 5; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (i < 4) {
                assertEquals(vpn_BrowserActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(sites[i], started.getStringExtra("WebSearchUrl"));
            } else {
                assertEquals(vpn_WhatsappStatusActivity.class.getName(), started.getComponent().getClassName());
            }
        }

        ((SearchView) home.findViewById(R.id.home_screen_searchView)).setQuery("cats", true);
        // Submitting the query builds a Google video search URL that excludes YouTube.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(vpn_BrowserActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("https://www.google.com/search?q=cats -youtube -site:youtube.com&source=lnms&tbm=vid&sa=",
                search.getStringExtra("WebSearchUrl"));
        // The same intent is fed to a browser to check the WebView loads that URL unchanged.
        vpn_BrowserActivity browser = Robolectric.buildActivity(vpn_BrowserActivity.class, search).setup().get();
        assertEquals(search.getStringExtra("WebSearchUrl"), ((WebView) browser.findViewById(R.id.browser_webview)).getUrl());
    }

    @Test
    public void dailymotionPageDownloadsTheChosenQuality() throws Exception {
        // Maps each quality label to its streams: 144 has only an HLS stream, while auto, 240 and
        // 720 also have an MP4.
        serve("/player/metadata/video/x1", "{\"title\":\"Cats\",\"poster_url\":\"" + base + "/poster.jpg\",\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/auto.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + base + "/auto.mp4\"}],"
                + "\"144\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/144.m3u8\"}],"
                + "\"240\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/240.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + base + "/240.mp4\"}],"
                + "\"720\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/720.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + base + "/720.mp4\"}]}}");
        // 1536 bytes for the 720 stream, so its size can be checked as 1 KiB.
        pages.put("/720.mp4", new byte[1536]);
        // The path contains dailymotion, so the activity takes that route and asks this server for
        // /player/metadata/video/x1.
        vpn_BrowserActivity browser = browse(base + "/dailymotion/video/x1");
        browser.findViewById(R.id.browser_download).performClick();
        // The metadata arrives asynchronously, so the test polls until a bottom sheet is the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        RecyclerView list = sheetList();
        // Only the labels with a second stream are offered, under their display names.
        assertEquals(Set.of("240p", "720p HD"), Set.copyOf(rowTitles(list)));
        assertEquals("Cats", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitleLayoutDownloadSheetList)).getText().toString());
        // Rows are found by title because their order follows a HashMap.
        int row = rowTitles(list).indexOf("720p HD");
        TextView size = list.getChildAt(row).findViewById(R.id.tvSizeItemList);
        // The size is filled in after the row appears, so the test waits for it.
        waitFor(() -> size.getText().toString().equals("1 KiB"));
        list.getChildAt(row).findViewById(R.id.dVideobtn).performClick();

        DownloadManager.Request request = lastDownload(browser);
        assertEquals(base + "/720.mp4", shadowOf(request).getUri().toString());
        // Paths are compared instead of URIs, so the space in the folder name needs no
        // percent-encoding on either side.
        assertEquals(new File(downloadFolder() + "Cats.mp4").toURI().getPath(), shadowOf(request).getDestination().getPath());
    }

    @Test
    public void vimeoPageDownloadsTheChosenVideoOrAsksToTryAgain() throws Exception {
        // The page embeds a config object whose request.files.progressive array lists two streams,
        // with other fields before and after it.
        serve("/vimeo/1", "<html><body><script>var config = {\"video\":{\"title\":\"Dogs\",\"id\":1},\"request\":{\"files\":{"
                + "\"progressive\":[{\"quality\":\"360p\",\"url\":\"" + base + "/360.mp4\"},{\"quality\":\"720p\",\"url\":\"" + base + "/v720.mp4\"}]"
                + "},\"lang\":\"en\"},\"base\":\"x\"};</script></body></html>");
        vpn_BrowserActivity browser = browse(base + "/vimeo/1");
        browser.findViewById(R.id.browser_download).performClick();
        // The preload sheet opens during the click, so it is captured before the result replaces
        // it as the latest dialog.
        Dialog preload = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != preload);
        assertTrue(shadowOf(preload).hasBeenDismissed());

        RecyclerView list = sheetList();
        // Unlike Dailymotion, rows keep the order of the progressive array.
        assertEquals(List.of("360p", "720p"), rowTitles(list));
        // Row 1 downloads the second stream, titled with the video's title Dogs.
        list.getChildAt(1).performClick();
        DownloadManager.Request request = lastDownload(browser);
        assertEquals(base + "/v720.mp4", shadowOf(request).getUri().toString());
        assertEquals("Dogs", shadowOf(request).getTitle().toString());

        // A page without the progressive streams leaves the sheet asking to try again.
        serve("/vimeo/2", "<html><body><p>No video</p></body></html>");
        browse(base + "/vimeo/2").findViewById(R.id.browser_download).performClick();
        // progressText, progressBar and sheetDialog are read as static fields of
        // vpn_SimpleSheetDialog.
        waitFor(() -> vpn_SimpleSheetDialog.progressText.getText().toString().equals("Try Again!"));
        assertEquals(View.GONE, vpn_SimpleSheetDialog.progressBar.getVisibility());
        assertTrue(vpn_SimpleSheetDialog.sheetDialog.isShowing());
    }

    @Test
    public void otherPageDownloadsTheLastVideoItLoaded() {
        // /page is not served and answers 404; only its URL matters, since it names neither site.
        vpn_BrowserActivity browser = browse(base + "/page");
        browser.findViewById(R.id.browser_download).performClick();
        assertEquals("No video found on this page", ShadowToast.getTextOfLatestToast());

        WebView webView = browser.findViewById(R.id.browser_webview);
        // Resource loads go straight to the activity's WebViewClient: the stylesheet is ignored,
        // and the URL with .mp4 before a query string is recorded.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, base + "/style.css");
        shadowOf(webView).getWebViewClient().onLoadResource(webView, base + "/clip.mp4?part=1");
        browser.findViewById(R.id.browser_download).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(webView.getTitle(), ((TextView) sheet.findViewById(R.id.tvTitleLayoutDownloadSheetList)).getText().toString());
        // The simple sheet's download icon queues the recorded URL and closes the sheet.
        sheet.findViewById(R.id.imgIcDownload).performClick();
        assertEquals(base + "/clip.mp4?part=1", shadowOf(lastDownload(browser)).getUri().toString());
        assertTrue(shadowOf(sheet).hasBeenDismissed());
    }

    @Test
    public void qualityRowSizesStepInPowersOf1024() {
        // Built with empty lists; only its size formatter is used, given an activity as context.
        vpn_QualityListAdapter adapter = new vpn_QualityListAdapter(null, new ArrayList<>(), new ArrayList<>(), "tag", null);
        Context context = browse(base + "/page");
        // Below 1024 the count stays in bytes; 1536 is 1.5 KiB but reads 1 KiB, while 3145728 = 3
        // × 1024² reads 3.0 MiB with one decimal.
        assertEquals("500 B", adapter.getHumanReadableSize(500, context));
        assertEquals("1 KiB", adapter.getHumanReadableSize(1536, context));
        assertEquals("3.0 MiB", adapter.getHumanReadableSize(3145728, context));
        // 5 × 512 × 1024 × 1024 = 2684354560 bytes is 2.5 × 1024³, so 2.5 GiB.
        assertEquals("2.5 GiB", adapter.getHumanReadableSize(5L * 512 * 1024 * 1024, context));
        // Without a context the formatter returns an empty string.
        assertEquals("", adapter.getHumanReadableSize(500, null));
    }
}
