// Stand-in for the one-key login SDK's login-click listener (sign-in service: plain stand-in).
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface g {
  /** The login button was clicked. */
  void a(Context context, JSONObject result);

  /** The click was handled (not called by this stand-in). */
  void b(Context context, JSONObject result);
}
