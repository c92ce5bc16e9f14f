package com.ss.android.socialbase.downloader.xp;

public class cq {
    private l l;
    private l bk;
    private int pt;
    private int b = 10;

    public long bk(long current, long interval) {
        synchronized (this) {
            if (this.l == null) {
                return -1;
            }
            l old = l(current);
            if (old == null) {
                return -1;
            }
            long bytes = this.l.l - old.l;
            long durations = interval - old.bk;
            if (bytes < 0 || durations <= 0) {
                return -1;
            }
            return bytes / durations;
        }
    }

    public boolean l(long bytes, long timestamp) {
        synchronized (this) {
            l prev = this.l;
            if (prev != null) {
                // reject
                if (bytes < prev.l || timestamp < prev.bk) {
                    return false;
                }
                if (prev.pt != null) {
                    // reuse
                    if ((timestamp - prev.pt.bk) < 1000) {
                        prev.l = bytes;
                        prev.bk = timestamp;
                        return true;
                    }
                }
            }
            l sample = l();
            sample.l = bytes;
            sample.bk = timestamp;

            if (prev != null) {
                sample.pt = prev;
                prev.b = sample;
            } else {
                bk = sample;
            }
            this.l = sample;

            return true;
        }
    }

    private l l() {
        l sample;
        if (pt < b || bk == null) {
            sample = new l();
            pt++;
        } else {
            sample = bk;
            bk = bk.b;
            sample.b = null;
            if (bk != null) {
                bk.pt = null;
            }
        }
        return sample;
    }

    /**
     * 找到离[时间]最近的样本
     */
    private l l(long timestamp) {
        l sample = this.l;
        l old = null;
        while (sample != null && sample.bk > timestamp) {
            old = sample;
            sample = sample.pt;
        }
        if (sample == null) {
            sample = old;
        } else if (old != null) {
            // choose nearest one
            if (sample != old) {
                if ((timestamp - sample.bk) >= (old.bk - timestamp)) {
                    sample = old;
                }
            }
        } else {
            // no sample is newer than the given time
            sample = null;
        }
        return sample;
    }

    private static class l {
        long bk;
        long l;
        l pt;
        l b;
    }
}
