/*
 * Drives the app_devices channel of a running app under Robolectric. It checks that Wi-Fi
 * credentials are played as tones, by capturing the PCM written to AudioTrack and reading back
 * each chunk's frequency. It also checks the encrypt and decrypt round trips, the access-point
 * check, and the bind call that either opens an installed app or shows a toast.
 */
package com.dralenex.app_devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evvivo.vpaiandroid.Start;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import voice2.encoder.DataEncoder;

@RunWith(RobolectricTestRunner.class)
public class AppDevicesPluginTest {
    private static final String CHANNEL = "app_devices/command";

    private static FlutterEngine engine() {
        return Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
    }

    private static Object call(FlutterEngine engine, String method, Object... args) {
        // Arguments go to the channel as a mutable list in the order given, and only the reply
        // value is returned.
        return Start.call(engine, CHANNEL, method, new ArrayList<>(Arrays.asList(args))).value();
    }

    /** The tone of a 50 ms chunk of 16-bit PCM, from its zero crossings, as an index of 6500..9200 Hz. */
    private static int tone(byte[] pcm) {
        // This counts sign changes between neighbouring samples. A tone of f Hz over 50 ms crosses
        // zero about 0.1·f times, so f ≈ crossings × 10.
        int crossings = 0;
        for (int i = 2; i < pcm.length; i += 2) {
            // Samples are little endian: the low byte comes first and is masked with 0xFF so it is
            // not sign-extended, and the high byte keeps the sign.
            short a = (short) ((pcm[i - 1] << 8) | (pcm[i - 2] & 0xFF)), b = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xFF));
            crossings += (a < 0) != (b < 0) ? 1 : 0;
        }
        // The index is (f − 6500) / 150, rounded. For example, 665 crossings give 6650 Hz and
        // index 1, and 9200 Hz gives index 18.
        return Math.round((crossings * 10 - 6500) / 150f);
    }

    @Test
    public void playsSsidAndPasswordAsTonesUntilStopped() throws Exception {
        FlutterEngine engine = engine();
        List<byte[]> chunks = Collections.synchronizedList(new ArrayList<>());
        // The listener clones each buffer, because AudioTrack may reuse the array it wrote.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> chunks.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // An empty SSID must be refused with false, and nothing is played.
            assertEquals(false, call(engine, "playVoiceConfig", "", "x"));
            assertEquals(true, call(engine, "playVoiceConfig", "MyWifi", "secret"));
            byte[] codes = DataEncoder.encodeSSIDWiFi("MyWifi", "secret");
            // The tones come from another thread, so the test waits up to 2 s for at least one
            // chunk per expected code.
            for (long end = System.currentTimeMillis() + 2000; chunks.size() < codes.length && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            for (int i = 0; i < codes.length; i++) {
                // Chunk i must carry the tone index of code i from the encoder, which shows that
                // one 50 ms chunk holds exactly one code.
                assertEquals("code " + i, codes[i], tone(chunks.get(i)));
            }
            assertEquals(true, call(engine, "stopVoiceConfig"));
            int played = chunks.size();
            // After stop, no new chunk may appear in 1.3 s.
            Thread.sleep(1300);
            assertEquals(played, chunks.size());
            // An unknown method must be reported as not implemented.
            assertTrue(Start.call(engine, CHANNEL, "nope", null).isNotImplemented());
        } finally {
            // The listener is static, so it is removed in finally. Otherwise it would leak into
            // other tests.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void cryptoRoundTripsWithDeviceTypeAndDeviceKey() {
        FlutterEngine engine = engine();
        // Encrypting with device type C1 must change the text and decrypt back to it.
        Object cipher = call(engine, "encrypt", "hello", "C1");
        assertNotEquals("hello", cipher);
        assertEquals("hello", call(engine, "decrypt", cipher, "C1"));
        Object key = call(engine, "deviceKey", "id", "C1");
        // The device key is 32 characters long. It is then used as the key for both encrypt and
        // decrypt_old.
        assertEquals(32, key.toString().length());
        assertEquals("hello", call(engine, "decrypt_old", call(engine, "encrypt", "hello", key), key));
    }

    @Test
    public void androidApAnswersWhetherThePhoneIsOnThatWifi() {
        FlutterEngine engine = engine();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow keeps the same WifiInfo object, so changing its SSID later changes what the
        // app reads.
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // A different SSID answers false.
        assertEquals(false, call(engine, "android_ap", "CamAP_1234"));
        shadowOf(info).setSSID("CamAP_1234");
        // After the SSID is changed to the access point, the same call answers true.
        assertEquals(true, call(engine, "android_ap", "CamAP_1234"));
    }

    @Test
    public void bindAlexaOpensTheAppWithTheUrlOrShowsAToast() {
        FlutterEngine engine = engine();
        String url = "https://alexa.example/link";
        // With no matching app installed, the call still answers true, but it shows the toast and
        // starts no activity.
        assertEquals(true, call(engine, "start_bind_alexa", url));
        assertEquals("Amazon Alexa not install", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ComponentName alexa = new ComponentName("com.amazon.dee.app", "com.amazon.dee.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // This registers a launcher activity for the package so the app can resolve it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alexa);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alexa, filter);
        assertEquals(true, call(engine, "start_bind_alexa", url));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With the app present, an ACTION_VIEW intent carrying the URL must go to that exact
        // component.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
        assertEquals(alexa, started.getComponent());
    }
}
