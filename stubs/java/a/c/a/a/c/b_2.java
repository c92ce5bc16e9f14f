// Stand-in for the one-key login SDK's token listener (sign-in service: plain stand-in).
package a.c.a.a.c;

import org.json.JSONObject;

public interface b_2 {
  /** Answers a login request with a result code and the result json. */
  void a(int code, JSONObject result);
}
