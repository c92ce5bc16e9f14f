// Stand-in for the one-key login SDK's login page (sign-in service: plain stand-in). It holds the
// theme's custom view, a login button (tag "login_button") and a privacy box (tag "privacy_box").
// No carrier gateway is reachable here, so a login with the box ticked answers NO_GATEWAY and no
// token.
package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import a.c.a.a.c.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPageActivity extends Activity {
  /** The page listener's result code when the page shows. */
  public static final String PAGE_SHOWN = "100";
  /** The token listener's result code for a login: no carrier gateway, no token. */
  public static final int NO_GATEWAY = 503;

  private static c_2 theme;
  private static h pageListener;
  private static b_2 tokenListener;
  private static AuthPageActivity shown;
  private static boolean requested;

  /** Starts the page for this request, closing any page still shown. */
  public static void open(Context context, c_2 theme, h pageListener, b_2 tokenListener) {
    close();
    AuthPageActivity.theme = theme;
    AuthPageActivity.pageListener = pageListener;
    AuthPageActivity.tokenListener = tokenListener;
    requested = true;
    context.startActivity(new Intent(context, AuthPageActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  /** Finishes the page if it is shown; a page started but not yet created finishes at once. */
  public static void close() {
    requested = false;
    if (shown != null) {
      shown.finish();
      shown = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!requested) {
      finish();
      return;
    }
    final c_2 page = theme;
    final b_2 listener = tokenListener;
    shown = this;
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    if (page != null && page.view != null) {
      if (page.view.getParent() instanceof ViewGroup) {
        ((ViewGroup) page.view.getParent()).removeView(page.view);
      }
      root.addView(page.view, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }
    final CheckBox box = new CheckBox(this);
    box.setTag("privacy_box");
    box.setText("I agree to the terms");
    box.setChecked(page != null && page.checked);
    box.setOnCheckedChangeListener((v, checked) -> {
      if (page != null && page.checkListener != null) page.checkListener.a(checked);
    });
    Button login = new Button(this);
    login.setTag("login_button");
    String text = page == null ? null : page.loginText;
    login.setText(text == null || text.trim().isEmpty() ? "Login" : text);
    login.setOnClickListener(v -> {
      if (page != null && page.clickListener != null) {
        page.clickListener.a(this, new JSONObject());
      }
      if (!box.isChecked() || listener == null) return;
      JSONObject result = new JSONObject();
      try {
        result.put("resultCode", String.valueOf(NO_GATEWAY));
        result.put("desc", "no carrier gateway");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      listener.a(NO_GATEWAY, result);
    });
    root.addView(login);
    root.addView(box);
    setContentView(root);
    if (pageListener != null) pageListener.a(PAGE_SHOWN, new JSONObject());
  }

  @Override
  protected void onDestroy() {
    if (shown == this) shown = null;
    super.onDestroy();
  }
}
