/*
 * Bridges the Flutter "app_player" method channel and the "app_player/event" event channel to the
 * native AppPlayerApi, which draws each native player into a Flutter texture. app_player_create
 * makes a SurfaceTexture entry, hands a Surface over it to AppPlayerApi.createPlayer, and records
 * the returned native handle under the texture id. Every later call names a player by that texture
 * id, and the players map turns it into the native handle. Creation runs on the platform thread,
 * while every other known call is queued on one worker thread, so those calls reach AppPlayerApi
 * one at a time and in arrival order. Native progress, GPS and head-orientation callbacks come in
 * through AppPlayerProgress and go out as plain lists to the current event sink, with replies and
 * events posted back to the main looper.
 */
package com.lorbevex.app_player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.lorbevex.AppPlayerApi;
import com.lorbevex.vp_log.VPLogApi;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance fills four roles: engine plugin, method-call handler, event stream handler and
 * native progress listener. onAttachedToEngine registers this same object in each role, so the
 * channel handlers, the worker runnables and the native callbacks all share the fields below.
 */
public class AppPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, AppPlayerApi.AppPlayerProgress {
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine only removes its call handler and does
     * not clear the field.
     */
    private MethodChannel channel;
    private EventChannel eventChannel;
    /**
     * Written by onListen and cleared by onCancel, both under this instance's lock. The native
     * callbacks read it without the lock and check it once more inside the posted Runnable,
     * because onCancel can clear it between the first check and the post.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Handler on the main looper. Every reply, every event and every texture release is posted
     * through it, because Flutter expects Result and EventSink calls on the platform thread.
     */
    private Handler mainHandler;
    /**
     * Key is the Flutter texture id and value is the native player handle from
     * AppPlayerApi.createPlayer. surfaceTextures and textureEntries use the same key. An entry
     * exists in all three maps only after createPlayer returned a non-zero handle, and
     * app_player_destroy removes it from all three. app_player_create writes them on the platform
     * thread while the worker reads them, so they are concurrent maps.
     */
    private final ConcurrentHashMap<Long, Long> players = new ConcurrentHashMap<>();//textureId, playId
    /**
     * Holds the SurfaceTexture of each created player by texture id. It is written in
     * app_player_create and removed in app_player_destroy; no handler reads from it.
     */
    private final ConcurrentHashMap<Long, SurfaceTexture> surfaceTextures = new ConcurrentHashMap<>();
    /**
     * Registry entries by texture id. app_player_destroy takes the entry out of this map and
     * releases it on the main thread, which frees the Flutter texture.
     */
    private final ConcurrentHashMap<Long, TextureRegistry.SurfaceTextureEntry> textureEntries = new ConcurrentHashMap<>();
    /**
     * Texture registry from the engine binding; only app_player_create uses it.
     */
    private TextureRegistry textures;
    /**
     * A single worker thread runs every method except app_player_create, so native calls never
     * overlap and run in the order Flutter delivered them. A long native call therefore delays
     * every call queued after it.
     */
    final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Replies from the worker thread by posting result.success(o) to the main looper. Every
     * handler replies through this, failures included, and each return path makes exactly one
     * call, so every queued method call gets one answer.
     */
    private void mainResult(final MethodChannel.Result result, final Object o) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(o);
            }
        });
    }
    /**
     * Handles the method name isFrontCamera. It takes a one-item list holding a texture id and
     * replies true only when AppPlayerApi.getCameraPosition returns 1 for that player's handle. A
     * wrong argument shape or an unknown id also replies false, so the caller cannot tell these
     * apart from a position other than 1.
     */
    void app_player_IsFront(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }

        ArrayList args = (ArrayList) o;
        if (args.size() != 1) {
            mainResult(result, false);
            return;
        }
        // The argument is a texture id, because players is keyed by texture id and the lookup
        // below gives the native handle. Reading through Number accepts whatever integer type the
        // Flutter codec produced, Integer or Long.
        long playerId = ((Number) args.get(0)).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.getCameraPosition(players.get(playerId)) == 1);
    }
    /**
     * Takes [textureId, width, height] and forwards the size to AppPlayerApi.changeSize. The
     * return value of changeSize is not looked at, so the reply is true whenever the texture id is
     * known.
     */
    void app_player_change(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 3) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        int width = ((Number) args.get(1)).intValue();
        int height = ((Number) args.get(2)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        AppPlayerApi.changeSize(players.get(playerId), width, height);
        mainResult(result, true);
    }
    /**
     * Handles changeCameraFrameRate with the list [textureId, fps]. The frame rate goes unchanged
     * to AppPlayerApi.changeCameraSourceVideoFrame, and the reply is whatever that call returns.
     */
    void app_player_changeCameraSourceVideoFrame(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        int FPS = ((Number) args.get(1)).intValue();
        long playerId = ((Number) args.get(0)).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.changeCameraSourceVideoFrame(players.get(playerId), FPS));
    }

    /**
     * Takes a one-item list with a texture id, calls AppPlayerApi.clearCache for its handle and
     * replies with the result. An unknown id replies false.
     */
    void app_player_clear(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 1) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.clearCache(players.get(playerId)));
    }

    /**
     * Runs directly on the platform thread and creates a Flutter texture entry together with a
     * native player bound to it. The arguments [type, source, mask] are read as ints and passed
     * unchanged to createPlayer. The reply is always a map with the keys result, textureId and
     * playerId.
     */
    void app_player_create(Object o, MethodChannel.Result result) {
        // The failure values are written first so that every early return sends the same map
        // shape. Example: a list of two items replies {result: false, textureId: 0, playerId: 0}.
        HashMap<String, Object> resultInfo = new HashMap<String, Object>();
        resultInfo.put("result", false);
        resultInfo.put("textureId", 0);
        resultInfo.put("playerId", 0);

        if (!(o instanceof ArrayList)) {
            mainResult(result, resultInfo);
            return;
        }

        ArrayList args = (ArrayList) o;
        if (args.size() != 3) {
            mainResult(result, resultInfo);
            return;
        }

        int type = ((Number) args.get(0)).intValue();
        int source = ((Number) args.get(1)).intValue();
        int mask = ((Number) args.get(2)).intValue();

        // The texture entry has to exist before the native player, because createPlayer needs its
        // id and Surface. When creation fails, the entry is released again below.
        final TextureRegistry.SurfaceTextureEntry texture = textures.createSurfaceTexture();
        long textureId = texture.id();
        SurfaceTexture surfaceTexture = texture.surfaceTexture();

        // The native player gets both the texture id and a Surface over that texture's
        // SurfaceTexture to render into. A handle of 0 means failure, and in that case nothing is
        // stored and both are released.
        Surface surface = new Surface(surfaceTexture);
        long playerId = AppPlayerApi.createPlayer(textureId, surface, type, source, mask);
        if (playerId == 0) {
            surface.release();
            texture.release();
            mainResult(result, resultInfo);
            return;
        }

        // The three maps are filled only after creation succeeds, and all use the texture id as
        // key. Later calls must therefore send the texture id as their player argument, not the
        // native handle.
        players.put(textureId, playerId);
        surfaceTextures.put(textureId, surfaceTexture);
        textureEntries.put(textureId, texture);

        // On success these entries are replaced with the Long texture id and Long native handle,
        // in place of the Integer 0 defaults.
        resultInfo.put("result", true);
        resultInfo.put("textureId", textureId);
        resultInfo.put("playerId", playerId);
        mainResult(result, resultInfo);
    }

    /**
     * Takes the texture id as a bare number, not a list. It stops the native player and destroys
     * it only when stop returns true. The id is then dropped from all three maps either way, so
     * the id cannot be used afterwards even when stop returned false. The reply is stop's result.
     */
    void app_player_destroy(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long textureId = ((Number) o).longValue();
        if (!players.containsKey(textureId)) {
            mainResult(result, false);
            return;
        }

        long playerId = players.get(textureId);
        // stop always runs before destroy, and destroy is skipped when stop reports false.
        boolean needDestroy = AppPlayerApi.stop(playerId);
        if (needDestroy) {
            AppPlayerApi.destroy(playerId);
        }

        players.remove(textureId);
        surfaceTextures.remove(textureId);

        // The entry is read before it is removed, so it can still be released after it has left
        // the map. The null check covers an id that has no entry.
        final TextureRegistry.SurfaceTextureEntry textureEntry = textureEntries.get(textureId);
        textureEntries.remove(textureId);

        if (textureEntry != null) {
            // Both this release and the reply below are posted to the same main-looper queue, in
            // that order. The texture is therefore released before Flutter receives the reply.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    textureEntry.release();
                }
            });
        }

        mainResult(result, needDestroy);
    }
    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.disableSubPlayer for that
     * player's handle.
     */
    void app_player_disable_sub_player(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long subPlayerId = ((Number) o).longValue();
        if (!players.containsKey(subPlayerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.disableSubPlayer(players.get(subPlayerId)));
    }

    /**
     * Takes [textureId, second textureId]. Both ids must belong to created players, or the reply
     * is false with no native call. Both are turned into native handles before
     * AppPlayerApi.enableSub2Player.
     */
    void app_player_enable_sub2_player(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long subPlayerId = ((Number) args.get(0)).longValue();
        long subPlayer2Id = ((Number) args.get(1)).longValue();
        if (!players.containsKey(subPlayerId) || !players.containsKey(subPlayer2Id)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.enableSub2Player(players.get(subPlayerId), players.get(subPlayer2Id)));
    }

    /**
     * Same shape as app_player_enable_sub2_player, but the two handles go to
     * AppPlayerApi.enableSub3Player.
     */
    void app_player_enable_sub3_player(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long subPlayerId = ((Number) args.get(0)).longValue();
        long subPlayer3Id = ((Number) args.get(1)).longValue();
        if (!players.containsKey(subPlayerId) || !players.containsKey(subPlayer3Id)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.enableSub3Player(players.get(subPlayerId), players.get(subPlayer3Id)));
    }

    /**
     * Links two created players, given as [main textureId, sub textureId], through
     * AppPlayerApi.enableSubPlayer. An unknown id on either side replies false with no native
     * call.
     */
    void app_player_enable_sub_player(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        long subPlayerId = ((Number) args.get(1)).longValue();
        if (!players.containsKey(playerId) || !players.containsKey(subPlayerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.enableSubPlayer(players.get(playerId), players.get(subPlayerId)));
    }
    /**
     * Handles flip_camera with the list [textureId, cameraPosition]. The position int is passed
     * unchanged to AppPlayerApi.switchCamera.
     */
    void app_player_flip_camera(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        int cameraPosition = ((Number) args.get(1)).intValue();
        long playerId = ((Number) args.get(0)).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.switchCamera(players.get(playerId), cameraPosition));

    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.pause for that player's handle.
     */
    void app_player_pause(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.pause(players.get(playerId)));
    }

    /**
     * Seeks using [textureId, percent] plus two optional ints: isBackward at index 2 and playflag
     * at index 3. Each defaults to 0 when absent, and items past index 3 are ignored. Example: [5,
     * 40] calls setProgress(handle, 40, 0, 0), and [5, 40, 1] calls setProgress(handle, 40, 1, 0).
     */
    void app_player_progress(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        // This is a minimum-size check rather than an exact one, which is what lets the two
        // trailing values be left out.
        if (args.size() < 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        int precent = ((Number) args.get(1)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        int isBackward = 0;
        if (args.size() > 2) {
            isBackward =  ((Number) args.get(2)).intValue();
        }
        int playflag = 0;
        if (args.size() > 3) {
            playflag =  ((Number) args.get(3)).intValue();
        }
        mainResult(result, AppPlayerApi.setProgress(players.get(playerId), precent, isBackward, playflag));
    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.resume for that player's
     * handle.
     */
    void app_player_resume(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.resume(players.get(playerId)));
    }

    /**
     * Needs exactly [textureId, path, start, end]. The path must be a String and the other three
     * must be numbers. The reply is the result of AppPlayerApi.save.
     */
    void app_player_save(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 4) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        String fullPath = (String) args.get(1);
        int startTimer = ((Number) args.get(2)).intValue();
        int endTimer = ((Number) args.get(3)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.save(players.get(playerId), fullPath, startTimer, endTimer));
    }
    /**
     * Needs no player. The list must have exactly six items; the two path Strings and the width,
     * height and bit-rate ints go straight to AppPlayerApi.saveMP4.
     */
    void app_player_save_mp4(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 6) {
            mainResult(result, false);
            return;
        }
        String authFilePath = (String) args.get(0);
        String videoPath = (String) args.get(1);
        int width = ((Number) args.get(2)).intValue();
        int height = ((Number) args.get(3)).intValue();
        int bitRate = ((Number) args.get(4)).intValue();

        mainResult(result, AppPlayerApi.saveMP4(authFilePath, videoPath,width, height, bitRate));
    }

    /**
     * Takes [textureId, path, start, end, encryptKey]. It works like app_player_save but passes
     * the extra int to AppPlayerApi.saveNVR.
     */
    void app_player_save_nvr(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 5) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        String fullPath = (String) args.get(1);
        int startTimer = ((Number) args.get(2)).intValue();
        int endTimer = ((Number) args.get(3)).intValue();
        int encryptKey = ((Number) args.get(4)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.saveNVR(players.get(playerId), fullPath, startTimer, endTimer, encryptKey));
    }
    /**
     * Like app_player_save_mp4, this needs no player. Its five items go to AppPlayerApi.saveWAVE
     * as two Strings followed by three ints.
     */
    void app_player_save_wave(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 5) {
            mainResult(result, false);
            return;
        }
        String authFilePath = (String) args.get(0);
        String videoPath = (String) args.get(1);
        int x = ((Number) args.get(2)).intValue();
        int y = ((Number) args.get(3)).intValue();
        int keybps = ((Number) args.get(4)).intValue();

        mainResult(result, AppPlayerApi.saveWAVE(authFilePath, videoPath,x, y, keybps));
    }

    /**
     * Needs exactly seven items: texture id, output path, three ints, and then width and height.
     * Width and height are read as floats, so both integer and double values from Flutter are
     * accepted.
     */
    void app_player_screenshot(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 7) {
            mainResult(result, false);
            return;
        }
        long playerId       = ((Number) args.get(0)).longValue();
        String fullPath     = (String) args.get(1);
        int whiteBalanceKey = ((Number) args.get(2)).intValue();
        int index           = ((Number) args.get(3)).intValue();
        float width         = ((Number) args.get(4)).floatValue();
        float height        = ((Number) args.get(5)).floatValue();
        int isPhoto         = ((Number) args.get(6)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.screenshot(players.get(playerId), fullPath, whiteBalanceKey, index, width, height, isPhoto));
    }

    /**
     * Takes [textureId, level] and replies with AppPlayerApi.setSoundTouch for that player's
     * handle.
     */
    void app_player_soundTouch(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        int level = ((Number) args.get(1)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.setSoundTouch(players.get(playerId), level));
    }
    /**
     * Sets a new source on one player. Before that, it stops every created player whose current
     * source AppPlayerApi.checkPlayerSource reports as the same. The arguments are [textureId,
     * type, source], and any items after the third are ignored. The type of the source value
     * decides which of url, idCard, urls or idCards gets filled; the others stay null or 0, and
     * all four are passed to both native calls.
     */
    void app_player_source(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }

        ArrayList args = (ArrayList) o;
        if (args.size() < 3) {
            mainResult(result, false);
            return;
        }

        long playerId = ((Number) args.get(0)).longValue();
        int type = ((Number) args.get(1)).intValue();
        // At most one of these is set below. Example: "rtsp text" as a String sets url, 12 as a
        // number sets idCard, and a list sets urls or idCards depending on type.
        String url = null;
        String[] urls = null;
        long idCard = 0;
        long[] idCards = null;

        // A list is understood only for the four source types compared below, each matched by its
        // enum ordinal. For any other type, all four values stay empty.
        Object obj = args.get(2);
        if (obj instanceof String) {
            url = (String) obj;
        } else if (obj instanceof Number) {
            idCard = ((Number) obj).longValue();
        } else if (obj instanceof ArrayList) {
            // For network sources every list element must be a String, and the elements are copied
            // into urls in order.
            if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerNetworkSource.ordinal()) {  // 网络流
                ArrayList list = (ArrayList) obj;
                urls = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    urls[i] = (String) list.get(i);
                }
            } else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerCardSource.ordinal()) { // 卡机
                // The card, timeline and local branches all read the list the same way: each
                // element as a number into idCards.
                ArrayList list = (ArrayList) obj;
                idCards = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    idCards[i] = ((Number) list.get(i)).longValue();
                }
            } else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerTimeLineSource.ordinal()) {  // 时间轴播放
                ArrayList list = (ArrayList) obj;
                idCards = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    idCards[i] = ((Number) list.get(i)).longValue();
                }
            } else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerLocalSource.ordinal()) {   // 本地录像播放
                ArrayList list = (ArrayList) obj;
                idCards = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    idCards[i] = ((Number) list.get(i)).longValue();
                }
            }

        }

        // The target player must exist before any other player is stopped.
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }

        // The loop walks a snapshot array of the keys, so app_player_create adding entries on the
        // platform thread does not disturb it. The containsKey and null checks skip keys that are
        // gone by the time they are read. The target player can be stopped here too when its own
        // current source matches.
        Object[] objects = players.keySet().toArray();
        for (Object o2 : objects) {
            if (o2 instanceof Long && players.containsKey((Long) o2)) {
                Long textureID = (Long) o2;
                Long phonePlayer = players.get(textureID);
                if (phonePlayer ==null) {
                    continue;
                }

                // checkPlayerSource receives the same four values that setPlayerSource will
                // receive, so each player's current source is compared with the new one.
                boolean same = AppPlayerApi.checkPlayerSource(phonePlayer, type, url, urls, idCard, idCards);
                if (same) {
                    AppPlayerApi.stop(phonePlayer);
                    Log.d("app_player", "has device live player[" + phonePlayer + "] need stop");
                }
            }
        }

        // The target's handle is read again with a null check before it is unboxed; null replies
        // false.
        Long thisPlayerId = players.get(playerId);
        if (thisPlayerId ==null) {
            mainResult(result, false);
            return;
        }
        // The target is always stopped before its source changes, even if the loop already stopped
        // it. The reply is the result of setPlayerSource.
        AppPlayerApi.stop(thisPlayerId);
        mainResult(result, AppPlayerApi.setPlayerSource(thisPlayerId, type, url, urls, idCard, idCards));
    }

    /**
     * Takes [textureId, speed]. The speed is read as a double, so an integer 2 from Flutter
     * becomes 2.0.
     */
    void app_player_speed(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }

        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        double speed = ((Number) args.get(1)).doubleValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.speed(players.get(playerId), speed));
    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.start for that player's handle.
     */
    void app_player_start(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.start(players.get(playerId)));
    }

    /**
     * Takes [textureId, url] and passes the url String to AppPlayerApi.startDown.
     */
    void app_player_start_down(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        String url = (String) args.get(1);
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.startDown(players.get(playerId), url));
    }

    /**
     * Takes [textureId, volume] and calls AppPlayerApi.startVoiceRecord with the volume as an int.
     */
    void app_player_start_record(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 2) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        int volume = ((Number) args.get(1)).intValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.startVoiceRecord(players.get(playerId), volume));
    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.startVoice for that player's
     * handle.
     */
    void app_player_start_voice(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.startVoice(players.get(playerId)));
    }
    /**
     * Stops without destroying. The player stays in all three maps, so later calls with this
     * texture id still reach it.
     */
    void app_player_stop(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.stop(players.get(playerId)));
    }

    /**
     * Takes a one-item list, unlike app_player_stop, which takes a bare number.
     */
    void app_player_stop_down(Object o, MethodChannel.Result result) {
        if (!(o instanceof ArrayList)) {
            mainResult(result, false);
            return;
        }
        ArrayList args = (ArrayList) o;
        if (args.size() != 1) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) args.get(0)).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.stopDown(players.get(playerId)));
    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.stopVoiceRecord for that
     * player's handle.
     */
    void app_player_stop_record(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.stopVoiceRecord(players.get(playerId)));
    }

    /**
     * Takes a bare texture-id number and replies with AppPlayerApi.stopVoice for that player's
     * handle.
     */
    void app_player_stop_voice(Object o, MethodChannel.Result result) {
        if (!(o instanceof Number)) {
            mainResult(result, false);
            return;
        }
        long playerId = ((Number) o).longValue();
        if (!players.containsKey(playerId)) {
            mainResult(result, false);
            return;
        }
        mainResult(result, AppPlayerApi.stopVoice(players.get(playerId)));
    }

    /**
     * Builds both channels on the engine's messenger, the main-looper handler and the texture
     * registry. It initialises AppPlayerApi with the app cache directory and registers this object
     * for native callbacks. The log line runs before channel is assigned, so on a first attach it
     * prints null.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.d("flutter", "onAttachedToEngine: " + AppPlayerPlugin.class.getName() + " channel: " + channel);
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "app_player");
        // mainHandler is assigned before the method handler is registered, because every reply
        // goes through it.
        mainHandler = new Handler(Looper.getMainLooper());
        AppPlayerApi.init(flutterPluginBinding.getApplicationContext().getCacheDir());
        AppPlayerApi.setProgressCallback(this);
        channel.setMethodCallHandler(this);
        textures = flutterPluginBinding.getTextureRegistry();
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "app_player/event");
        eventChannel.setStreamHandler(this);
    }

    /**
     * Clears the sink under the same lock that onListen uses. Events already posted then find it
     * null in their Runnable and are dropped.
     */
    @Override
    public void onCancel(Object arguments) {
        VPLogApi.fileTag("PLAY", "onCancel events :" + (eventSink == null));
        synchronized (this) {
            eventSink = null;
        }
    }

    /**
     * Unregisters the method and stream handlers so that no further calls or listens reach this
     * instance.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("flutter", "onDetachedFromEngine: " + AppPlayerPlugin.class.getName());
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        }
    }

    /**
     * Stores the sink so that native callbacks can push events. A later listen replaces the
     * earlier sink.
     */
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        VPLogApi.fileTag("PLAY", "onListen events :" + (events == null));
        synchronized (this) {
            eventSink = events;
        }
    }

    /**
     * Routes each call by method name. app_player_create is handled inline on the platform thread,
     * where the texture registry is called. Every other known name is wrapped in a Runnable and
     * queued on singleThreadExecutor. Unknown names get notImplemented right away on the calling
     * thread.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "app_player_create":
                app_player_create(call.arguments, result);
                break;
            case "app_player_change":
                // The Runnable captures call and result, and the handler replies later through
                // mainResult. onMethodCall therefore returns before the native work has run.
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_change(call.arguments, result);
                    }
                });
                break;
            case "app_player_source":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_source(call.arguments, result);
                    }
                });
                break;
            case "app_player_start":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_start(call.arguments, result);
                    }
                });
                break;
            case "app_player_start_voice":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_start_voice(call.arguments, result);
                    }
                });
                break;
            case "app_player_start_record":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_start_record(call.arguments, result);
                    }
                });
                break;

            case "app_player_progress":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_progress(call.arguments, result);
                    }
                });
                break;

            case "app_player_pause":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_pause(call.arguments, result);
                    }
                });
                break;

            case "app_player_resume":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_resume(call.arguments, result);
                    }
                });
                break;

            case "app_player_stop":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_stop(call.arguments, result);
                    }
                });
                break;
            case "app_player_stop_voice":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_stop_voice(call.arguments, result);
                    }
                });
                break;
            case "app_player_stop_record":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_stop_record(call.arguments, result);
                    }
                });
                break;

            case "app_player_screenshot":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_screenshot(call.arguments, result);
                    }
                });
                break;

            case "app_player_soundTouch":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_soundTouch(call.arguments, result);
                    }
                });
                break;
            case "app_player_save":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_save(call.arguments, result);
                    }
                });
                break;
            case "app_player_save_nvr":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_save_nvr(call.arguments, result);
                    }
                });
                break;

            case "app_player_start_down":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_start_down(call.arguments, result);
                    }
                });
                break;

            case "app_player_stop_down":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_stop_down(call.arguments, result);
                    }
                });
                break;

            case "app_player_enable_sub_player":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_enable_sub_player(call.arguments, result);
                    }
                });
                break;

            case "app_player_enable_sub2_player":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_enable_sub2_player(call.arguments, result);
                    }
                });
                break;

            case "app_player_enable_sub3_player":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_enable_sub3_player(call.arguments, result);
                    }
                });
                break;

            case "app_player_disable_sub_player":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_disable_sub_player(call.arguments, result);
                    }
                });
                break;

            case "app_player_save_mp4":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_save_mp4(call.arguments, result);
                    }
                });
                break;

            case "app_player_save_wave":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_save_wave(call.arguments, result);
                    }
                });
                break;
            case "app_player_speed":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_speed(call.arguments, result);
                    }
                });
                break;
            case "app_player_destroy":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_destroy(call.arguments, result);
                    }
                });
                break;

            // The three camera method names here do not match their handler names: flip_camera,
            // isFrontCamera and changeCameraFrameRate.
            case "flip_camera":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_flip_camera(call.arguments, result);
                    }
                });
                break;
            case "isFrontCamera":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_IsFront(call.arguments, result);
                    }
                });
                break;
            case "changeCameraFrameRate":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_changeCameraSourceVideoFrame(call.arguments, result);
                    }
                });
                break;

            case "app_player_clear":
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        app_player_clear(call.arguments, result);
                    }
                });
                break;

            default:
                result.notImplemented();
        }
    }

    /**
     * Native playback-status callback. It shares its name with the method-channel handler but has
     * a different signature. It packs its ten parameters, in order, into one list and posts it to
     * the event sink on the main thread. When no sink is listening, nothing is built.
     */
    @Override
    public void app_player_progress(long playerId, int type, int state, int  streamId, int videoWidth,  int videoHeight, int videoFormat, int recordIndex, final long duration_paly, final long position_play) {
        if (eventSink != null) {
            final List<Object> list = new ArrayList<>(9);
            list.add(playerId);
            list.add(type);
            list.add(state);
            list.add(streamId);
            list.add(videoWidth);
            list.add(videoHeight);
            list.add(videoFormat);
            list.add(recordIndex);
            list.add(duration_paly);
            list.add(position_play);
            // eventSink is read again inside the Runnable because onCancel may have cleared it
            // after the outer check.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventSink) {
                        eventSink.success(list);
                    }
                }
            });
        }
    }

    /**
     * Sends seven values on the same sink: id, state, index and four floats. The three event kinds
     * carry no tag, so their list lengths of 10, 7 and 4 are the only thing that tells them apart.
     */
    @Override
    public void app_player_gps_info(long playerId, int state, int index, float longitude, float latitude, float height, float z) {
        if (eventSink != null) {
            final List<Object> list = new ArrayList<>(7);
            list.add(playerId);
            list.add(state);
            list.add(index);
            list.add(longitude);
            list.add(latitude);
            list.add(height);
            list.add(z);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventSink) {
                        eventSink.success(list);
                    }
                }
            });
        }
    }

    /**
     * Forwards playerId with pitch, roll and yaw as a four-item list, the shortest of the three
     * event kinds. It uses the same double check of eventSink as the other callbacks.
     */
    @Override
    public void app_player_head_info(long playerId, int pitch, int roll, int yaw) {
        if (eventSink != null) {
            final List<Object> list = new ArrayList<>(4);
            list.add(playerId);
            list.add(pitch);
            list.add(roll);
            list.add(yaw);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventSink) {
                        eventSink.success(list);
                    }
                }
            });
        }
    }
}
