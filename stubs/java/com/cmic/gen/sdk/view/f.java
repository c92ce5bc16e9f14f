// Stand-in for the one-key login SDK's privacy-box listener (sign-in service: plain stand-in).
package com.cmic.gen.sdk.view;

public interface f {
  void a(boolean checked);
}
