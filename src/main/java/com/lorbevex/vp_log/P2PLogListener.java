package com.lorbevex.vp_log;

/**
 * Listener handed to the native p2p log; it has no callback of its own yet.
 */
public interface P2PLogListener {
}
