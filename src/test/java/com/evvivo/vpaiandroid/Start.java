/*
 * Drives the app from a script under Robolectric, acting as both host and Dart side. run reads the
 * -Dcalls file line by line: prefs and device lines take effect only before the first other line,
 * which launches MainActivity, and every later line goes through command, whose output is printed.
 * After each command the main looper is drained, then activities the app started are brought up,
 * then new stream events are printed, then replies that arrived late are reported, in that order.
 * The public static helpers launch, deliver, call, idle, dart, intent and drain are shared with
 * the plugin tests.
 */
package com.evvivo.vpaiandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * The launcher: plays the host and the Dart side. It starts the app under Robolectric (the
 * Application, then MainActivity) and runs the commands of the file named by -Dcalls, one a line:
 * call CHANNEL METHOD [JSON] | listen CHANNEL | cancel CHANNEL | intent JSON | start CLASS [JSON] |
 * click ID-NAME | file PATH | prefs NAME KEY VALUE and device BRAND (both before the app starts).
 * Tests reuse its static helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Upper bound on how long call polls for a reply before returning it still undone; such a
     * reply is then reported later by printLateReplies.
     */
    private static final long REPLY_WAIT_MS = 4000;

    /**
     * Event lists returned by listen, keyed by channel and kept in insertion order, so events
     * print grouped in the order channels were first listened to.
     */
    private final Map<String, List<Object>> streams = new LinkedHashMap<>();
    /**
     * How many events of each channel have already been printed; printEvents resumes from this
     * index.
     */
    private final Map<String, Integer> printed = new HashMap<>();
    /**
     * Activities created in run, in creation order; MainActivity is always first, which newest
     * relies on.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Replies not yet done when their call was printed, keyed as "CHANNEL METHOD"; repeating the
     * same call before the first answers replaces the earlier entry.
     */
    private final Map<String, DartExecutor.Reply> pending = new LinkedHashMap<>();
    /**
     * Stays null until the first line other than prefs or device; that null check is what confines
     * those two commands to before launch.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            System.out.println("usage: mvn -q test -Dtest=Start -Dcalls=FILE");
            return;
        }
        boolean prefs = false;
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // Splits into at most four words so the last keeps its spaces, e.g. call ch m {"a": 1}
            // gives call, ch, m and {"a": 1}; a blank line gives one empty word and is skipped.
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            // The value is written with commit, which saves before returning, so the app sees it
            // when it starts; after launch a prefs line falls through to command and answers
            // unknown command.
            if (words[0].equals("prefs") && main == null) {
                app().getSharedPreferences(words[1], Context.MODE_PRIVATE).edit().putString(words[2], words[3]).commit();
                prefs = true;
                continue;
            }
            // Brand and manufacturer both get the same word, and only before launch, so the app
            // reads them while it starts.
            if (words[0].equals("device") && main == null) {
                ShadowBuild.setBrand(words[1]);
                ShadowBuild.setManufacturer(words[1]);
                continue;
            }
            if (main == null) {
                if (prefs) {
                    // the saved preferences stand in for an earlier run: the app starts again over them
                    app().onCreate();
                }
                // The line that triggers the launch is not consumed: it runs as a command right
                // after.
                main = launch(new Intent(Intent.ACTION_MAIN));
                System.out.println("started " + main.get().getClass().getName());
                activities.add(main.get());
            }
            System.out.println("> " + line.trim());
            System.out.println(command(words, line.trim()));
            // Idling first runs the work the command posted, so the activities it started, the
            // events it emitted and the replies it completed are visible to the three steps that
            // follow.
            idle();
            bringUpStarted();
            printEvents();
            printLateReplies();
        }
    }

    private String command(String[] words, String line) throws Exception {
        // Commands always address the engine of the MainActivity created at launch, even when
        // another activity is newest.
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        switch (words[0]) {
            case "call":
                // The optional fourth word is parsed into the Dart codec's shapes; when the reply
                // is still undone it is printed as such and kept for printLateReplies.
                DartExecutor.Reply reply = call(main.get().getFlutterEngine(), words[1], words[2], words.length > 3 ? dart(words[3]) : null);
                if (!reply.isDone()) {
                    pending.put(words[1] + " " + words[2], reply);
                }
                return String.valueOf(reply);
            case "listen":
                // Listening again on a channel replaces its event list and restarts its printed
                // count at zero.
                streams.put(words[1], dart.listen(words[1], null));
                printed.put(words[1], 0);
                return "listening";
            case "cancel":
                return String.valueOf(dart.cancel(words[1], null));
            case "intent":
                // Strips the command word by offset: for intent {"k":1}, substring(6) leaves "
                // {"k":1}", which trim turns into the JSON; this holds because the line was
                // trimmed first.
                main.newIntent(intent(new Intent(Intent.ACTION_MAIN), line.substring(6).trim()));
                return "delivered";
            case "start":
                // Extras are cut from where the third word starts in the line, so JSON that
                // contains spaces stays whole.
                return start(Class.forName(words[1]), words.length > 2 ? line.substring(line.indexOf(words[2])) : null);
            case "file":
                // Paths are relative to the app's data directory; an existing file is read back
                // whole, a missing one is created empty along with its parent directories.
                File file = new File(app().getDataDir(), words[1]);
                if (file.exists()) {
                    Thread.sleep(200); // the app's own threads finish writing first
                    return new String(Files.readAllBytes(file.toPath()));
                }
                file.getParentFile().mkdirs();
                return file.createNewFile() ? "created " + file : "cannot create " + file;
            case "click":
                // Clicks in the newest unfinished activity, on the first view in depth-first order
                // whose tag or id entry name equals the word.
                Activity activity = newest();
                View view = find(activity.getWindow().getDecorView(), words[1]);
                if (view == null) {
                    return "no view " + words[1];
                }
                view.performClick();
                // Reports when the click finished the activity it was made in.
                return "clicked " + words[1] + (activity.isFinishing() ? ", " + activity.getClass().getSimpleName() + " finished" : "");
            default:
                return "unknown command";
        }
    }

    private String start(Class<?> cls, String extras) throws Exception {
        Intent intent = intent(new Intent(app(), cls), extras);
        // setup takes the activity through to resumed; it is kept so later clicks can reach it.
        if (Activity.class.isAssignableFrom(cls)) {
            Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            activities.add(activity);
            return "started " + cls.getName() + (activity.isFinishing() ? " (finished)" : "");
        } else if (Service.class.isAssignableFrom(cls)) {
            // The service gets the same extras, rebuilt from the JSON by deliver on an intent of
            // its own.
            deliver(cls.asSubclass(Service.class), extras);
            return "delivered to " + cls.getName();
        }
        ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        return "delivered to " + cls.getName();
    }

    private Activity newest() {
        // Walks back from the newest activity and stops before index 0, which holds MainActivity;
        // when every later one is finishing, main is returned.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return main.get();
    }

    private void printEvents() {
        for (Map.Entry<String, List<Object>> stream : streams.entrySet()) {
            List<Object> events = stream.getValue();
            // Prints only what arrived since the last pass: with 2 printed and 5 in the list,
            // events 2 to 4 print and the count becomes 5.
            for (int i = printed.get(stream.getKey()); i < events.size(); i++) {
                System.out.println("event " + stream.getKey() + ": " + events.get(i));
            }
            printed.put(stream.getKey(), events.size());
        }
    }

    /** Replies that came after their call had been printed without one. */
    private void printLateReplies() {
        // Removing through the iterator lets done replies leave the map during the walk; undone
        // ones wait for the next command.
        for (Iterator<Map.Entry<String, DartExecutor.Reply>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DartExecutor.Reply> late = it.next();
            if (late.getValue().isDone()) {
                System.out.println("reply to " + late.getKey() + ": " + late.getValue());
                it.remove();
            }
        }
    }

    /** Brings up each activity the app started: MainActivity gets the intent, others are created. */
    private void bringUpStarted() {
        Intent started;
        // Takes each intent the app passed to startActivity once, in order, until the queue is
        // empty.
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            System.out.println("app started " + started + " data " + started.getDataString() + " extras " + started.getExtras());
            ResolveInfo resolved = app().getPackageManager().resolveActivity(started, 0);
            ActivityInfo info = resolved == null ? null : resolved.activityInfo;
            // Intents that resolve to nothing, or to another package's activity, are only printed.
            if (info == null || !info.packageName.equals(app().getPackageName())) {
                continue;
            }
            // MainActivity is not built twice: its existing controller receives the intent as a
            // new intent.
            if (info.name.equals(MainActivity.class.getName())) {
                main.newIntent(started);
                idle();
                System.out.println("brought up " + info.name + " (new intent)");
                continue;
            }
            try {
                // The activity class is loaded by the name the manifest resolved to; a missing
                // class is reported and skipped.
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), started).setup().get();
                activities.add(activity);
                idle();
                System.out.println("brought up " + info.name + (activity.isFinishing() ? " (finished)" : ""));
            } catch (ClassNotFoundException e) {
                System.out.println("no class " + info.name);
            }
        }
    }

    private static View find(View view, String name) {
        int id = view.getId();
        // The id test needs an assigned positive id, so views without one match by tag only, and
        // only a tag equal to the name string matches.
        if (name.equals(view.getTag()) || (id != View.NO_ID && id > 0 && name.equals(idName(view)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives null when the id has no resource entry, which the lookup signals by throwing, so find
     * treats that view as unnamed.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device: a phone with the system's download provider installed. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // A bare package under the download provider's name is installed before the activity is
        // built, so the app finds it when it starts.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app().getPackageManager()).installPackage(downloads);
        // setup runs the activity up to resumed; the idle after it runs the work posted while
        // starting.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The system starts the service with those extras (JSON, as for intent). */
    public static void deliver(Class<? extends Service> service, String extras) throws Exception {
        // Creates the service and sends it one start command with flags 0 and start id 1, with the
        // JSON turned into extras as intent does.
        Robolectric.buildService(service, intent(new Intent(), extras)).create().startCommand(0, 1);
        idle();
    }

    /** A stream that outlives each test's app: flush what others left buffered and drop their sink. */
    public static void drain(EventChannel.StreamHandler handler) {
        // A fresh executor means only the handler is shared with earlier tests: listening gives it
        // a new sink, idling runs the queued work against it, and cancelling detaches it again.
        DartExecutor dart = new DartExecutor();
        new EventChannel(dart, "x").setStreamHandler(handler);
        dart.listen("x", null);
        idle();
        dart.cancel("x", null);
    }

    /** Dart calls a method and waits briefly for the reply, which may come from another thread. */
    public static DartExecutor.Reply call(FlutterEngine engine, String channel, String method, Object arguments) {
        DartExecutor.Reply reply = engine.getDartExecutor().invokeMethod(channel, method, arguments);
        // Polls every 10 ms, idling the main looper each time because a reply posted there lands
        // only when it runs; after 4000 ms the reply is returned undone, and an interrupt ends the
        // wait early.
        for (long end = System.currentTimeMillis() + REPLY_WAIT_MS; !reply.isDone() && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // One more idle runs whatever the reply's arrival posted.
        idle();
        return reply;
    }

    public static void idle() {
        // Runs, on this thread, the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JSON text as Dart's codec gives it: lists as ArrayList, objects as HashMap. */
    public static Object dart(String json) throws Exception {
        // Accepts any JSON value, not only objects: [1,{"a":null}] becomes an ArrayList holding 1
        // and a HashMap mapping a to null.
        return dart(new JSONTokener(json).nextValue());
    }

    private static Object dart(Object value) throws Exception {
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(dart(((JSONArray) value).get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, dart(((JSONObject) value).get(key)));
            }
            return map;
        }
        // JSON null becomes Java null; numbers, strings and booleans keep the type the tokener
        // gave them, e.g. 1 as Integer and 2.5 as Double.
        return value == JSONObject.NULL ? null : value;
    }

    /** An intent holding the JSON object's values as extras of their own type. */
    public static Intent intent(Intent intent, String json) throws Exception {
        // No JSON leaves the intent untouched, which start and deliver use when a line gives no
        // extras.
        if (json == null) {
            return intent;
        }
        JSONObject extras = new JSONObject(json);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // Each value keeps the type the parser chose:
            // {"n":1,"big":5000000000,"x":2.5,"b":true} gives int, long, double and boolean
            // extras, while anything else, nested objects, arrays and null included, is stored as
            // its text.
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (double) (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        return intent;
    }
}
