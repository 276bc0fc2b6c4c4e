/*
 * Tests downloading, checking, opening and updating files against a local HTTP server. The server
 * returns a fixed 300000-byte body for any path except ones containing "missing", which get 404.
 * Downloads run through FileDownloader's service, so each test binds a service instance built once
 * and reused. Tests wait by alternately advancing the main looper and sleeping, until the page
 * receives downloadFinish or the update dialog shows full progress.
 */
package com.dranonia.yhzx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dranonia.yhzx.utils.SystemUtil;
import com.dranonia.yhzx.views.UpdateDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class DownloadTest extends AppTestBase {
    /**
     * Only its length is compared with the saved file.
     */
    private final byte[] body = new byte[300_000];
    /**
     * Static so the binder outlives a test, as FileDownloader's own singletons do.
     */
    private static IBinder service;
    private HttpServer server;
    private String base;

    @Before
    public void serveAndBindTheDownloadService() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            // For a 404 the length -1 means no body follows, so nothing is written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        assertSame(activity.getApplicationContext(), FileDownloadHelper.getAppContext()); // set up at the start
        // Robolectric starts no service on bindService: this is the host's part. FileDownloader's
        // singletons outlive a test, and so does the service they were joined to
        Intent intent = new Intent(activity, FileDownloadService.SeparateProcessService.class);
        if (service == null) {
            service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(intent);
        }
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service);
        // FileProvider keeps the folders of an earlier test, which Robolectric has deleted
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Checks up to ten times a second for the given seconds. Each round idles the main looper by
     * 100 ms so posted callbacks such as callHandler's can run, then sleeps so download threads
     * progress. It returns the final check.
     */
    private boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Matches the exact script callHandler builds for downloadFinish with one {file_url} argument.
     * The argument list is JSON inside a JSON string, hence the doubled escapes. An empty fileUrl
     * is how failure is reported.
     */
    private boolean pageGot(String fileUrl) {
        return ("window._handleMessageFromNative({\"method\":\"downloadFinish\",\"data\":\"[{\\\"file_url\\\":\\\""
                + fileUrl + "\\\"}]\"})").equals(web.getLastEvaluatedJavascript());
    }

    @Test
    public void downloadFileSavesAndTellsThePage() throws Exception {
        call("downloadFile", "{\"url\":\"" + base + "a.pdf\",\"file_name\":\"a.pdf\"}");
        assertTrue(waitFor(() -> pageGot(base + "a.pdf"), 30));
        // The file is saved under the requested file_name inside the download folder.
        assertEquals(body.length, new File(SystemUtil.getDownloadPath() + "a.pdf").length());
        assertEquals("{\"code\":0,\"data\":1}", call("checkFile", "{\"file_name\":\"a.pdf\"}"));
    }

    @Test
    public void downloadFileRefusesOrFails() throws Exception {
        // Both requests are expected to be refused: one uses a non-http scheme, and one has a name
        // that climbs out of the download folder.
        call("downloadFile", "{\"url\":\"ftp://127.0.0.1/c.pdf\",\"file_name\":\"c.pdf\"}");
        call("downloadFile", "{\"url\":\"" + base + "d.pdf\",\"file_name\":\"../d.pdf\"}");
        // No script reaching the page within two seconds shows that neither request produced a
        // downloadFinish.
        assertFalse(waitFor(() -> web.getLastEvaluatedJavascript() != null, 2));
        // The files root is where "../d.pdf" would land relative to the download folder.
        assertFalse(new File(activity.getExternalFilesDir(null), "d.pdf").exists());

        call("downloadFile", "{\"url\":\"" + base + "missing.pdf\",\"file_name\":\"b.pdf\"}");
        // A 404 is expected to report an empty file_url to the page and show a toast.
        assertTrue(waitFor(() -> pageGot(""), 30));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkFileIsZeroForMissingEmptyAndOutsideNames() throws Exception {
        // e.pdf sits one level above the download folder, so "../e.pdf" would find it if names
        // were not kept inside that folder.
        new File(activity.getExternalFilesDir(null), "e.pdf").createNewFile();
        for (String name : new String[]{"missing.pdf", "", "../e.pdf"}) {
            assertEquals("{\"code\":0,\"data\":0}", call("checkFile", "{\"file_name\":\"" + name + "\"}"));
        }
    }

    @Test
    public void openFileStartsAChooserWithTheProvidersUri() throws Exception {
        Files.write(new File(SystemUtil.getDownloadPath() + "f.pdf").toPath(), body);
        call("openFile", "{\"file_name\":\"f.pdf\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI combines the .fileprovider authority with download as the root name for the
        // download folder.
        assertEquals("content://com.dranonia.yhzx.fileprovider/download/f.pdf", uri.toString());
    }

    @Test
    public void checkUpdateDownloadsAndInstallsTheApk() throws Exception {
        // api 15 must show no dialog while api 16 must show one.
        call("checkUpdate", "{\"api\":15,\"down_url\":\"" + base + "app.apk\"}");
        assertNull(ShadowDialog.getLatestDialog());
        call("checkUpdate", "{\"api\":16,\"down_url\":\"" + base + "app.apk\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());

        View button = dialog.findViewById(R.id.update_btn);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lly_p).getVisibility());
        TextView progress = dialog.findViewById(R.id.tv_p);
        // The progress text reaching 100/100 marks the end of the download, and the apk is saved
        // under apk/ in the external files folder.
        assertTrue(waitFor(() -> "当前进度：100/100".equals(progress.getText().toString()), 30));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        assertEquals(body.length, new File(activity.getExternalFilesDir(null), "apk/app.apk").length());

        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dranonia.yhzx.fileprovider/apk/app.apk", install.getDataString());
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only the two flags the installer needs are compared; any others may also be set.
        assertEquals(flags, install.getFlags() & flags);
        // Three seconds of main-looper time are expected to let the dialog dismiss itself after
        // the install starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }
}
