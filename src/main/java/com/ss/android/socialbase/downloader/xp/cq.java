/*
 * Estimates transfer speed from a short history of (time, cumulative bytes) samples kept in a
 * doubly linked list. l() records progress and recycles the oldest node once 10 exist. bk()
 * divides the bytes gained since the sample nearest a given time by the time elapsed until now.
 * Both lock on the instance, so one object can serve a reporting thread and a querying thread.
 */
package com.ss.android.socialbase.downloader.xp;

public class cq {
    private Sample newest;
    private Sample oldest;
    private int count;
    private int maxCount = 10;

    /**
     * Example: newest holds 5000 bytes, the nearest sample holds 1000 bytes at time 100, and now
     * is 300. That gives (5000 - 1000) / 200 = 20 bytes per time unit, using integer division.
     */
    public long bk(long time, long now) {
        synchronized (this) {
            if (this.newest == null) {
                return -1;
            }
            Sample old = nearest(time);
            if (old == null) {
                return -1;
            }
            long bytes = this.newest.bytes - old.bytes;
            long durations = now - old.time;
            // Returns -1 for a negative byte delta or a non-positive duration, which also avoids
            // dividing by zero.
            if (bytes < 0 || durations <= 0) {
                return -1;
            }
            return bytes / durations;
        }
    }

    public boolean l(long bytes, long timestamp) {
        synchronized (this) {
            Sample prev = this.newest;
            if (prev != null) {
                // reject
                if (bytes < prev.bytes || timestamp < prev.time) {
                    return false;
                }
                // Example: with samples at 0 and 400, a report at 900 overwrites the 400 sample
                // because 900 - 0 < 1000. A later report at 1200 is appended as a new sample.
                if (prev.older != null) {
                    // reuse
                    if ((timestamp - prev.older.time) < 1000) {
                        prev.bytes = bytes;
                        prev.time = timestamp;
                        return true;
                    }
                }
            }
            Sample sample = obtain();
            sample.bytes = bytes;
            sample.time = timestamp;

            if (prev != null) {
                sample.older = prev;
                prev.newer = sample;
            } else {
                oldest = sample;
            }
            this.newest = sample;

            return true;
        }
    }

    private Sample obtain() {
        Sample sample;
        // count only ever grows, so after 10 nodes each new sample detaches and reuses the oldest
        // node.
        if (count < maxCount || oldest == null) {
            sample = new Sample();
            count++;
        } else {
            sample = oldest;
            oldest = oldest.newer;
            sample.newer = null;
            if (oldest != null) {
                oldest.older = null;
            }
        }
        return sample;
    }

    /**
     * 找到离[时间]最近的样本
     */
    private Sample nearest(long timestamp) {
        // Walks from the newest sample past every sample newer than timestamp, then picks the
        // closer of the two bracketing samples, with ties going to the newer one. For example,
        // samples at 1000 and 2000 with timestamp 1500 give 2000. Falls back to the oldest sample
        // when all are newer, and returns null when even the newest is not newer, which makes bk
        // answer -1.
        Sample sample = this.newest;
        Sample old = null;
        while (sample != null && sample.time > timestamp) {
            old = sample;
            sample = sample.older;
        }
        if (sample == null) {
            sample = old;
        } else if (old != null) {
            // choose nearest one
            if (sample != old) {
                if ((timestamp - sample.time) >= (old.time - timestamp)) {
                    sample = old;
                }
            }
        } else {
            // no sample is newer than the given time
            sample = null;
        }
        return sample;
    }

    private static class Sample {
        long time;
        long bytes;
        Sample older;
        Sample newer;
    }
}
