// Stand-in for the one-key login SDK's login-page listener (sign-in service: plain stand-in).
package com.cmic.gen.sdk.view;

import org.json.JSONObject;

public interface h {
  /** The login page answered with a result code (AuthPageActivity.PAGE_SHOWN when it shows). */
  void a(String resultCode, JSONObject result);
}
