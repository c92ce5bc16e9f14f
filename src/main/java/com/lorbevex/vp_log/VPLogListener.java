/*
 * Takes one callback for each file log line, passed as a single string.
 */
package com.lorbevex.vp_log;

/**
 * Receives every file log line, from Java (VPLogApi.file*) and from the native library.
 */
public interface VPLogListener {
    void fileLogListener(String file_msg);
}
