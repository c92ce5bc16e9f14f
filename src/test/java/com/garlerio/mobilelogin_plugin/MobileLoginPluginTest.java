/*
 * Exercises the login plugin over its method channel against a launched app's engine. open sends
 * loginByOneKey or bindByOneKey without waiting, idles, and builds the auth page the plugin
 * started, keeping the pending reply in a field; tap clicks a view by id or tag and idles, after
 * which answer reads the function field of the reply's JSON text. Each test calls initSdk first,
 * and metaData edits the installed package's manifest meta-data so the next initSdk reads the
 * changed values.
 */
package com.garlerio.mobilelogin_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmic.gen.sdk.view.AuthPageActivity;
import com.evvivo.vpaiandroid.Start;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginPluginTest {
    /**
     * JUnit builds a new instance for each test method, so every test launches its own
     * MainActivity and engine.
     */
    private final FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
    /**
     * The reply to the latest page request; each open overwrites it, so answer reads the most
     * recent page's result.
     */
    private DartExecutor.Reply reply;

    private Object call(String method, String json) throws Exception {
        // Arguments given as JSON text are turned into the codec's shapes; null sends no
        // arguments.
        return Start.call(engine, "mobilelogin_plugin", method, json == null ? null : Start.dart(json)).value();
    }

    /** Dart asks for a page (answered only from it) and the page the SDK started comes up. */
    private Activity open(String method, String json) throws Exception {
        // Sent without waiting, because the plugin answers only once a button on the page is used.
        reply = engine.getDartExecutor().invokeMethod("mobilelogin_plugin", method, Start.dart(json));
        Start.idle();
        // The next intent the app started is built as the auth page class, whatever its target.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AuthPageActivity.class, started).setup().get();
    }

    private static void tap(Activity page, Object idOrTag) {
        // An Integer is taken as a view id and anything else as a tag.
        View view = idOrTag instanceof Integer ? page.findViewById((Integer) idOrTag)
                : page.getWindow().getDecorView().findViewWithTag(idOrTag);
        view.performClick();
        Start.idle();
    }

    private String answer() throws Exception {
        // The reply value is JSON text, and only its function field is compared.
        return new JSONObject((String) reply.value()).getString("function");
    }

    private static Bundle metaData() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Returns the live meta-data bundle of the installed package, so puts and removes change
        // what the app reads next.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
    }

    @Test
    public void loginPageAnswersWeChatAfterConsentAndTheSdkResultUntilAButtonWasUsed() throws Exception {
        assertEquals(true, call("initSdk", null));
        Activity page = open("loginByOneKey", "{\"isSupportWeChat\":true,\"isSupportApple\":false,\"lastLoginType\":\"wechat\"}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.last_type_wechat).getVisibility());
        assertEquals("SafeLens", ((TextView) page.findViewById(R.id.hk_tv_app_name)).getText().toString());
        // Tapping the wechat button before the privacy box is ticked only shows a toast and leaves
        // the reply open.
        tap(page, R.id.login_third_wechat);
        assertFalse(reply.isDone());
        assertEquals(1, ShadowToast.shownToastCount());
        // The privacy box is found by its tag, not an id.
        tap(page, "privacy_box");
        tap(page, R.id.login_third_wechat);
        assertEquals("wechat_login", answer());
        assertTrue(page.isFinishing());

        // A login tap before consent on a second page never answers, so its reply stays open.
        page = open("loginByOneKey", "{}");
        tap(page, "login_button");
        assertFalse(reply.isDone());

        // After a fresh initSdk, the login button on a page whose wechat row is gone answers with
        // the SDK's result code.
        call("initSdk", null);
        page = open("loginByOneKey", "{\"isSupportWeChat\":false,\"lastLoginType\":null}");
        assertEquals(View.GONE, page.findViewById(R.id.rll_wechat).getVisibility());
        tap(page, "login_button");
        assertEquals("chainlogin", answer());
        // The result code is compared as text.
        assertEquals("503", new JSONObject((String) reply.value()).getString("resultCode"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachLoginPageButtonAnswersItsFunctionAndClosesThePage() throws Exception {
        call("initSdk", null);
        // Buttons and answers pair up by index: two register buttons, one password button and
        // three that close.
        int[] buttons = {R.id.btn_regin, R.id.hk_tv_regester, R.id.tv_hk_login_pwd, R.id.bind_back_login,
                R.id.fowl_bind_back_login, R.id.verification_code_login};
        String[] answers = {"register", "register", "password_login", "close", "close", "close"};
        // The default locale is switched so the app name comes from that locale's resources, and
        // restored in finally so later tests keep theirs.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            for (int i = 0; i < buttons.length; i++) {
                Activity page = open("loginByOneKey", "{\"lastLoginType\":\"verification_code\"}");
                assertEquals(View.VISIBLE, page.findViewById(R.id.last_type_code).getVisibility());
                assertEquals("安瞳守护", ((TextView) page.findViewById(R.id.hk_tv_app_name)).getText().toString());
                tap(page, buttons[i]);
                assertEquals(answers[i], answer());
                assertTrue(answers[i], page.isFinishing());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bindPageAnswersTheSdkResultChangeNumberAndBack() throws Exception {
        call("initSdk", null);
        Activity page = open("bindByOneKey", "{\"userId\":\"u1\"}");
        tap(page, "privacy_box");
        tap(page, "login_button");
        // The answer is compared exactly as the plugin spells it.
        assertEquals("bing_phone_number", answer());
        // Each answer finishes its page, so every button gets a freshly opened one.
        tap(open("bindByOneKey", "{\"userId\":\"u1\"}"), R.id.change_iphone);
        assertEquals("change_phone_number", answer());
        page = open("bindByOneKey", "{\"userId\":\"u1\"}");
        tap(page, R.id.bind_back);
        assertEquals("close", answer());
        assertTrue(page.isFinishing());
    }

    @Test
    public void manifestPicksBrandingAndMissingKeyOrNonMapArgumentsAnswerFalse() throws Exception {
        // The oemID is changed before initSdk, and initSdk is called again after each change.
        metaData().putString("oemID", "AKCXKJ");
        assertEquals(true, call("initSdk", null));
        Activity page = open("bindByOneKey", "{}");
        // The text color is compared as a full ARGB int.
        assertEquals(0xFF0076F6, ((TextView) page.findViewById(R.id.change_iphone)).getCurrentTextColor());
        tap(page, R.id.fowl_bind_back_login_bind);
        assertEquals("close", answer());

        metaData().putString("oemID", "OTHER");
        call("initSdk", null);
        page = open("loginByOneKey", "{}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_regin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hk_tv_app_name).getVisibility());

        // Without this key initSdk answers false; the page methods also answer false when their
        // arguments are a list or a string instead of a map.
        metaData().remove("OneLogin_KEY");
        assertEquals(false, call("initSdk", null));
        assertEquals(false, call("loginByOneKey", "[1]"));
        assertEquals(false, call("bindByOneKey", "\"u1\""));
    }
}
