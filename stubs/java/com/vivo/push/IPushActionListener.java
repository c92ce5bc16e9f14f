/** Stand-in for the vivo push SDK's action listener: state 0 means the action succeeded, anything else is an error code. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
