package xyz.adscope.amps.init.inter;

import xyz.adscope.amps.common.AMPSError;

/** Stand-in for the AMPS ad SDK's init callback. */
public interface IAMPSInitCallback {
    void failCallback(AMPSError ampsError);

    void successCallback();
}
