// Stand-in for the one-key login SDK's auth helper (sign-in service: plain stand-in).
package a.c.a.a.c;

import android.content.Context;

import com.cmic.gen.sdk.view.AuthPageActivity;
import com.cmic.gen.sdk.view.c_2;
import com.cmic.gen.sdk.view.h;

public class a_2 {
  private static a_2 instance;
  private final Context context;
  private h pageListener;
  private c_2 theme;

  private a_2(Context context) {
    this.context = context;
  }

  /** One helper per app. */
  public static synchronized a_2 a(Context context) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      instance = new a_2(app != null ? app : context);
    }
    return instance;
  }

  public void a(h pageListener) {
    this.pageListener = pageListener;
  }

  public void a(c_2 theme) {
    this.theme = theme;
  }

  /** Shows the login page; the token listener hears the result of its login button. */
  public void a(String appId, String appKey, b_2 tokenListener, int requestCode) {
    // This stub ignores appId, appKey and requestCode, which the real SDK uses to authenticate the
    // app.
    AuthPageActivity.open(context, theme, pageListener, tokenListener);
  }

  /** Closes the login page. */
  public void c() {
    AuthPageActivity.close();
  }
}
