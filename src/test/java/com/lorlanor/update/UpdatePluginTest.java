/*
 * Drives the auto_update plugin against Robolectric's ShadowDownloadManager and the shadow
 * application, which record enqueued requests and started activities. startUpdate2 answers a code
 * per state. It gives 200 after enqueuing a new download, 0 while one is unfinished or after
 * restarting a failed, lost or invalid one, 100 when a finished valid apk opens the installer, and
 * -1 when the download provider is disabled and its settings open. JUnit builds a new instance per
 * test, so each test gets a freshly launched engine from the field initialisers.
 */
package com.lorlanor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.evvivo.vpaiandroid.Start;
import com.lorlanor.update.download.util.DownloadUtils;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdatePluginTest {
    /**
     * The job as json: the apk url plus the download's title and description.
     */
    private static final String ARGS = "{\"apkUrl\":\"https://example.com/app.apk\",\"title\":\"T\",\"description\":\"D\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

    private Object call(String method, String json) throws Exception {
        // value() unwraps the reply, and a null json sends the call with no arguments.
        return Start.call(engine, "auto_update", method, json == null ? null : Start.dart(json)).value();
    }

    /** The saved download, given the status the download provider reports for it. */
    private long saved(int status) {
        // The id the plugin saved when it enqueued, read back through DownloadUtils; the status
        // set on the shadow request is what the plugin's next query sees.
        long id = DownloadUtils.getSavedDownloadId(app);
        shadowOf(downloads.getRequest(id)).setStatus(status);
        return id;
    }

    @Test
    public void updateJobsThroughTheEngine() throws Exception {
        assertEquals("Android 15", call("getPlatformVersion", null));
        assertEquals(true, call("startUpdate", ARGS));
        DownloadManager.Request request = downloads.getRequest(DownloadUtils.getSavedDownloadId(app));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse("https://example.com/app.apk"), shadowOf(request).getUri());
        assertEquals("T", shadowOf(request).getTitle().toString());
        assertEquals("D", shadowOf(request).getDescription().toString());
        // The apk goes to update.apk in the app's external Downloads folder.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")),
                shadowOf(request).getDestination());
        // ShadowDownloadManager's cursor gives getInt only for the status: the sizes read as 0 here
        assertEquals(0, call("queryDownloadProgress", null));
        assertEquals(true, call("jumpUpdateAppStore", "{\"packageName\":\"com.example.app\"}"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.app"), market.getData());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(Start.call(engine, "auto_update", "other", null).isNotImplemented());
    }

    @Test
    public void startUpdate2WaitsForAnUnfinishedDownloadAndRestartsAFailedOrLostOne() throws Exception {
        // With no saved download yet, a new one is enqueued and 200 returned.
        assertEquals(200, call("startUpdate2", ARGS));
        // For each unfinished status the call only waits: it returns 0 and there is still one
        // request.
        for (int status : new int[] {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED}) {
            saved(status);
            assertEquals(0, call("startUpdate2", ARGS));
            assertEquals(1, downloads.getRequestCount());
        }
        saved(DownloadManager.STATUS_FAILED);
        // A failed download is restarted, so a second request appears.
        assertEquals(0, call("startUpdate2", ARGS));
        assertEquals(2, downloads.getRequestCount());
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(1);
        // Download 1, the restarted one, was just removed, so the saved id is lost and this call
        // enqueues request 2 for the same url.
        assertEquals(0, call("startUpdate2", ARGS));
        assertEquals(Uri.parse("https://example.com/app.apk"), shadowOf(downloads.getRequest(2)).getUri());
    }

    @Test
    public void finishedDownloadOpensTheInstallerOnlyForAValidApk() throws Exception {
        call("startUpdate2", ARGS);
        long id = saved(DownloadManager.STATUS_SUCCESSFUL);
        // Three bytes are not a valid apk: the download is removed, a fresh one takes its place so
        // the count stays 1, and no installer opens.
        register(id, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        assertEquals(0, call("startUpdate2", ARGS));
        assertNull(downloads.getRequest(id));
        assertEquals(1, downloads.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        id = saved(DownloadManager.STATUS_SUCCESSFUL);
        // The build's packaged resources file is read from the working directory; unlike three
        // bytes, it passes the plugin's check.
        register(id, new FileInputStream("target/resources.ap_"));
        assertEquals(100, call("startUpdate2", ARGS));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the download provider's content uri for this id, with the apk mime
        // type.
        assertEquals(Uri.parse("content://downloads/all_downloads/" + id), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void disabledDownloadProviderOpensItsSettings() throws Exception {
        // Marks the system download provider as disabled by the user.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertEquals(-1, call("startUpdate2", ARGS));
        // Nothing is enqueued; the provider's app-details settings open instead.
        assertEquals(0, downloads.getRequestCount());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.android.providers.downloads"), settings.getData());
    }

    private void register(long id, InputStream content) {
        // Serves the given bytes at the content uri from which the plugin reads the finished
        // download.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://downloads/all_downloads/" + id), content);
    }
}
