// Stand-in for the one-key login SDK's login-page theme and its builder (sign-in service: plain
// stand-in). The page uses the custom view, the privacy box's initial state, the two listeners and
// the login button text; the style setters are accepted and not kept.
package com.cmic.gen.sdk.view;

import android.view.View;

public class c_2 {
  final View view;
  final boolean checked;
  final f checkListener;
  final g clickListener;
  final String loginText;

  c_2(b_2 b) {
    view = b.view;
    checked = b.checked;
    checkListener = b.checkListener;
    clickListener = b.clickListener;
    loginText = b.loginText;
  }

  public static class b_2 {
    private View view;
    private boolean checked;
    private f checkListener;
    private g clickListener;
    private String loginText;

    /** Builds the theme from the values set so far. */
    public c_2 a() { return new c_2(this); }

    /** The custom view shown on the page. */
    public b_2 a(View view) { this.view = view; return this; }
    /** Whether the privacy box starts ticked. */
    public b_2 c(boolean checked) { this.checked = checked; return this; }
    public b_2 a(f listener) { checkListener = listener; return this; }
    public b_2 a(g listener) { clickListener = listener; return this; }
    /** The login button text. */
    public b_2 d(String text) { loginText = text; return this; }
    public b_2 a(String text, int color, int size, boolean bold) { loginText = text; return this; }

    // Style setters: accepted, not kept.
    public b_2 a(int v) { return this; }
    public b_2 a(boolean v) { return this; }
    public b_2 a(String v) { return this; }
    public b_2 a(int v, int w) { return this; }
    public b_2 a(int size, boolean bold) { return this; }
    public b_2 a(String on, String off, int width, int height) { return this; }
    public b_2 a(String text, String name1, String url1, String name2, String url2,
        String name3, String url3, String name4, String url4) { return this; }
    public b_2 a(int size, int color, int linkColor, boolean bold, boolean underline) { return this; }
    public b_2 b(int v) { return this; }
    public b_2 b(boolean v) { return this; }
    public b_2 b(String v) { return this; }
    public b_2 b(int v, int w) { return this; }
    public b_2 b(int color, boolean lightBar) { return this; }
    public b_2 c(int v) { return this; }
    public b_2 c(String v) { return this; }
    public b_2 c(int v, int w) { return this; }
    public b_2 d(int v) { return this; }
    public b_2 d(boolean v) { return this; }
    public b_2 d(int v, int w) { return this; }
    public b_2 e(int v) { return this; }
    public b_2 e(String v) { return this; }
    public b_2 e(int v, int w) { return this; }
    public b_2 f(int v) { return this; }
    public b_2 g(int v) { return this; }
    public b_2 h(int v) { return this; }
    public b_2 i(int v) { return this; }
    public b_2 j(int v) { return this; }
    public b_2 k(int v) { return this; }
    public b_2 l(int v) { return this; }
  }
}
