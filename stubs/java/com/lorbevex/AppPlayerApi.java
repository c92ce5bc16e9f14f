// Stand-in for the native camera player library behind AppPlayerApi: plain Java, no decoding or
// rendering; every call answers from the state earlier calls set.
package com.lorbevex;

import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Handles start at 1001, unlike texture ids. Progress events go out synchronously on the calling
 * thread. State changes under the class lock (delegating members lock in their helper).
 */
public class AppPlayerApi {
    public enum AppPlayerSourceType {
        AppPlayerNetworkSource, AppPlayerCardSource, AppPlayerTimeLineSource, AppPlayerLocalSource
    }

    public interface AppPlayerProgress {
        void app_player_progress(long playerId, int type, int state, int streamId, int width, int height, int format, int recordIndex, long duration, long position);

        void app_player_gps_info(long playerId, int state, int index, float longitude, float latitude, float height, float z);

        void app_player_head_info(long playerId, int pitch, int roll, int yaw);
    }

    private static final int STARTED = 1, PAUSED = 2, VOICE = 4, RECORD = 8, DOWN = 16;

    private static final class Player {
        int type, flags, camera, width, height, position;
        String source; // set by setPlayerSource
        long host; // player this one is a sub player of (0: none), in slot 1, 2 or 3
        int slot;
    }

    private static final HashMap<Long, Player> players = new HashMap<>();
    private static long lastHandle = 1000;
    private static File cacheDir;
    private static AppPlayerProgress callback;

    public static synchronized void init(File dir) {
        cacheDir = dir;
    }

    public static synchronized void setProgressCallback(AppPlayerProgress progress) {
        callback = progress;
    }

    /** 0 before init or without a surface. */
    public static synchronized long createPlayer(long textureId, Surface surface, int type, int source, int mask) {
        if (cacheDir == null || surface == null) return 0;
        Player p = new Player();
        p.type = type;
        players.put(++lastHandle, p);
        return lastHandle;
    }

    /** 1 front, 0 back (the default), -1 for an unknown id. */
    public static synchronized int getCameraPosition(long id) {
        Player p = players.get(id);
        return p == null ? -1 : p.camera;
    }

    public static synchronized boolean switchCamera(long id, int position) {
        Player p = players.get(id);
        if (p == null || (position != 0 && position != 1)) return false;
        p.camera = position;
        return true;
    }

    public static synchronized boolean changeSize(long id, int width, int height) {
        Player p = players.get(id);
        if (p == null || width <= 0 || height <= 0) return false;
        p.width = width;
        p.height = height;
        return true;
    }

    public static synchronized boolean changeCameraSourceVideoFrame(long id, int fps) {
        return players.containsKey(id) && fps > 0 && fps <= 60;
    }

    private static String key(int type, String url, String[] urls, long idCard, long[] idCards) {
        return type + "|" + url + "|" + Arrays.toString(urls) + "|" + idCard + "|" + Arrays.toString(idCards);
    }

    /** True when the player's current source is exactly this one. */
    public static synchronized boolean checkPlayerSource(long id, int type, String url, String[] urls, long idCard, long[] idCards) {
        Player p = players.get(id);
        return p != null && key(type, url, urls, idCard, idCards).equals(p.source);
    }

    /** Needs a stopped player, a source type index and one of url, urls, idCard (not 0), idCards. */
    public static synchronized boolean setPlayerSource(long id, int type, String url, String[] urls, long idCard, long[] idCards) {
        Player p = players.get(id);
        String k = key(type, url, urls, idCard, idCards);
        if (p == null || (p.flags & STARTED) != 0 || type < 0 || type >= AppPlayerSourceType.values().length
                || k.equals(key(type, null, null, 0, null))) return false;
        p.source = k;
        p.position = 0;
        return true;
    }

    /** Needs the need bits; sets bits (all clear) or clears them; reports play state changes. */
    private static synchronized boolean turn(long id, int need, int bits, boolean on) {
        Player p = players.get(id);
        if (p == null || (p.flags & need) != need || (on && (p.flags & bits) != 0)) return false;
        p.flags = on ? p.flags | bits : p.flags & ~bits;
        if ((bits & (STARTED | PAUSED)) != 0) report(id, p);
        return true;
    }

    private static void report(long id, Player p) {
        int state = (p.flags & PAUSED) != 0 ? 2 : p.flags & STARTED; // 0 stopped, 1 playing, 2 paused
        if (callback != null) callback.app_player_progress(id, p.type, state, 0, p.width, p.height, 0, 0, 0, p.position);
    }

    /** Needs a source; false when already started. */
    public static synchronized boolean start(long id) {
        Player p = players.get(id);
        return p != null && p.source != null && turn(id, 0, STARTED, true);
    }

    public static boolean pause(long id) {
        return turn(id, STARTED, PAUSED, true);
    }

    public static boolean resume(long id) {
        return turn(id, PAUSED, PAUSED, false);
    }

    /** True for a known player; a started one stops, ending talk and voice recording. */
    public static synchronized boolean stop(long id) {
        Player p = players.get(id);
        return p != null && ((p.flags & STARTED) == 0 || turn(id, STARTED, STARTED | PAUSED | VOICE | RECORD, false));
    }

    /** Forgets the player and the sub player links to it. */
    public static synchronized boolean destroy(long id) {
        if (players.remove(id) == null) return false;
        detachSubs(id);
        return true;
    }

    /** Percent 0..100, needs a source; reported as position. */
    public static synchronized boolean setProgress(long id, int percent, int isBackward, int playflag) {
        Player p = players.get(id);
        if (p == null || p.source == null || percent < 0 || percent > 100) return false;
        p.position = percent;
        report(id, p);
        return true;
    }

    public static synchronized boolean speed(long id, double speed) {
        return players.containsKey(id) && speed > 0 && speed <= 16;
    }

    /** Pitch shift in semitones, -12..12 (0 = off). */
    public static synchronized boolean setSoundTouch(long id, int level) {
        return players.containsKey(id) && level >= -12 && level <= 12;
    }

    /** False when the parent is missing (no dirs made). */
    private static boolean write(String path, String text) {
        try {
            Files.writeString(Path.of(path), text);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static synchronized boolean clip(long id, String path, int start, int end, String kind) {
        Player p = players.get(id);
        return p != null && (p.flags & STARTED) != 0 && start >= 0 && end >= start
                && write(path, kind + " " + p.source + " " + start + "-" + end + "\n");
    }

    public static boolean save(long id, String path, int start, int end) {
        return clip(id, path, start, end, "save");
    }

    public static boolean saveNVR(long id, String path, int start, int end, int key) {
        return clip(id, path, start, end, "nvr " + key);
    }

    public static synchronized boolean screenshot(long id, String path, int whiteBalance, int index, float width, float height, int isPhoto) {
        Player p = players.get(id);
        return p != null && (p.flags & STARTED) != 0 && width > 0 && height > 0
                && write(path, "shot " + p.source + " " + width + "x" + height + "\n");
    }

    /** Needs an existing input file and positive numbers. */
    private static synchronized boolean convert(String input, String output, String kind, int a, int b, int c) {
        File in = input == null ? null : new File(input);
        return in != null && in.isFile() && a > 0 && b > 0 && c > 0
                && write(output, kind + " " + a + " " + b + " " + c + " " + in.getName() + " " + in.length() + "\n");
    }

    public static boolean saveMP4(String authFilePath, String videoPath, int width, int height, int bitRate) {
        return convert(authFilePath, videoPath, "mp4", width, height, bitRate);
    }

    public static boolean saveWAVE(String authFilePath, String videoPath, int x, int y, int kbps) {
        return convert(authFilePath, videoPath, "wave", x, y, kbps);
    }

    /** False when already downloading. */
    public static boolean startDown(long id, String url) {
        return url != null && !url.isEmpty() && turn(id, 0, DOWN, true);
    }

    public static boolean stopDown(long id) {
        return turn(id, DOWN, DOWN, false);
    }

    /** Drops the buffered stream (position back to 0); refused while downloading. */
    public static synchronized boolean clearCache(long id) {
        Player p = players.get(id);
        if (p == null || (p.flags & DOWN) != 0) return false;
        p.position = 0;
        return true;
    }

    /** Talk: needs a started player; false when already on. */
    public static boolean startVoice(long id) {
        return turn(id, STARTED, VOICE, true);
    }

    public static boolean stopVoice(long id) {
        return turn(id, VOICE, VOICE, false);
    }

    /** Volume 0..100; needs a started player; false when already on. */
    public static synchronized boolean startVoiceRecord(long id, int volume) {
        return volume >= 0 && volume <= 100 && turn(id, STARTED, RECORD, true);
    }

    public static boolean stopVoiceRecord(long id) {
        return turn(id, RECORD, RECORD, false);
    }

    /** Both known and distinct, the sub free, the host's slot free. */
    private static synchronized boolean attach(long host, long sub, int slot) {
        Player s = players.get(sub);
        if (host == sub || !players.containsKey(host) || s == null || s.host != 0) return false;
        for (Player o : players.values()) if (o.host == host && o.slot == slot) return false;
        s.host = host;
        s.slot = slot;
        return true;
    }

    public static boolean enableSubPlayer(long id, long sub) {
        return attach(id, sub, 1);
    }

    public static boolean enableSub2Player(long id, long sub) {
        return attach(id, sub, 2);
    }

    public static boolean enableSub3Player(long id, long sub) {
        return attach(id, sub, 3);
    }

    /** Detaches the player from its host and its sub players; false when no link. */
    public static synchronized boolean disableSubPlayer(long id) {
        Player p = players.get(id);
        if (p == null) return false;
        boolean was = p.host != 0;
        p.host = 0;
        return detachSubs(id) | was;
    }

    private static boolean detachSubs(long id) {
        boolean any = false;
        for (Player o : players.values()) {
            if (o.host == id) {
                o.host = 0;
                any = true;
            }
        }
        return any;
    }

    /** Host only: the camera sends a GPS fix. */
    public static synchronized boolean reportGps(long id, int state, int index, float lon, float lat, float height, float z) {
        if (callback == null || !players.containsKey(id)) return false;
        callback.app_player_gps_info(id, state, index, lon, lat, height, z);
        return true;
    }

    /** Host only: the camera sends its head orientation. */
    public static synchronized boolean reportHead(long id, int pitch, int roll, int yaw) {
        if (callback == null || !players.containsKey(id)) return false;
        callback.app_player_head_info(id, pitch, roll, yaw);
        return true;
    }
}
