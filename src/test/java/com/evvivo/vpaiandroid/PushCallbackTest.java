/*
 * Starts each push trampoline activity the way a tapped notification would. It checks that the
 * trampoline finishes and starts an intent that resolves to MainActivity, with the extras turned
 * into JSON under both content and key_message. It also checks that missing extras still lead to
 * MainActivity.
 */
package com.evvivo.vpaiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evvivo.push.oppo.OppoPushCallBackActivity;
import com.evvivo.vpaiandroid.push.PushCallbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system starts the trampoline for a tapped notification; gives what it started. */
    private Intent tap(Class<? extends Activity> cls, String extras) throws Exception {
        // setup() runs the whole create, start and resume cycle. By the end of it the trampoline
        // must have started its target and be finishing.
        Activity activity = Robolectric.buildActivity(cls, Start.intent(new Intent(app, cls), extras)).setup().get();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is checked by what it resolves to, not by an explicit component. An
        // implicit intent also passes.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        return started;
    }

    @Test
    public void tapStartsMainActivityWithExtrasAsJson() throws Exception {
        Intent started = tap(PushCallbackActivity.class, "{\"title\":\"t\",\"n\":2}");
        // The intent is also delivered to a running MainActivity, so its new-intent handling sees
        // this content.
        Start.launch(new Intent(Intent.ACTION_MAIN)).newIntent(started);
        JSONObject content = new JSONObject(started.getStringExtra("content"));
        assertEquals("t", content.get("title"));
        // The number stays an integer inside the JSON. It is not turned into a string.
        assertEquals(2, content.get("n"));
        assertEquals(started.getStringExtra("content"), started.getStringExtra("key_message"));
    }

    @Test
    public void keyMessageBecomesContentAndOppoCopiesStringExtras() throws Exception {
        // When the extras already have key_message, its value becomes content instead of a JSON
        // dump of all extras.
        assertEquals("m", tap(PushCallbackActivity.class, "{\"key_message\":\"m\"}").getStringExtra("content"));
        // The OPPO trampoline copies string extras into the same JSON form.
        Intent oppo = tap(OppoPushCallBackActivity.class, "{\"title\":\"t\"}");
        assertEquals("t", new JSONObject(oppo.getStringExtra("content")).get("title"));
        assertEquals(oppo.getStringExtra("content"), oppo.getStringExtra("key_message"));
    }

    @Test
    public void tapWithoutExtrasStillStartsMainActivity() throws Exception {
        // its content and key_message extras are null: MainActivity's push plug-ins must take them
        Start.launch(tap(PushCallbackActivity.class, null)).newIntent(tap(PushCallbackActivity.class, null));
        tap(OppoPushCallBackActivity.class, null);
    }
}
