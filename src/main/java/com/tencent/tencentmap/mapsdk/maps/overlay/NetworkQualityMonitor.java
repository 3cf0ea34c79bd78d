/*
 * Keeps one timing record per calling thread and turns the observed wait, read and speed samples
 * into adaptive connect and read timeouts and a retry backoff. Each sample is measured from the
 * stamp the previous step left, so a request must call onRequestStart, recordWaitTime,
 * recordReadTime and onRequestComplete in that order, with recordAttempt reporting the outcome and
 * dropping the thread's record. All state is static and shared by every thread; the records list
 * is guarded by LOCK, while the statistics and failCount are written outside it. The static
 * initializer runs applyNetworkConfig, which reads NetworkState's context, so that context must be
 * set before this class is first used.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Tracks per-thread request timings and derives adaptive connect/read timeouts from them.
 */
public class NetworkQualityMonitor {

    /**
     * Per-thread records in creation order, created lazily by createRecord and trimmed there once
     * they number more than 20.
     */
    private static ArrayList<RequestRecord> records;
    /**
     * Recomputed only in createRecord's trimming pass, from each record's totalTime.
     */
    private static long maxTotalTime;
    private static long minTotalTime;

    /**
     * Extremes of wait samples in milliseconds; a minimum of zero counts as unset, so the next
     * sample becomes the minimum.
     */
    private static long maxWaitTime;
    private static long minWaitTime;

    /**
     * Extremes of read samples in milliseconds, with the same zero-means-unset rule for the
     * minimum.
     */
    private static long maxReadTime;
    private static long minReadTime;

    /**
     * Bytes-per-second extremes, updated in onRequestComplete and rebuilt in createRecord.
     */
    private static int maxSpeed;
    private static int minSpeed;

    private static long lastWaitTime;
    private static long lastReadTime;

    /**
     * Averages over every record with a positive sample, recomputed under LOCK after each new
     * sample.
     */
    private static long avgWaitTime;
    private static long avgReadTime;
    private static int avgSpeed;
    private static int lastSpeed;
    /**
     * Raised by recordAttempt(false) and lowered by a clean completion; it scales both timeouts
     * and the backoff.
     */
    private static int failCount;

    /**
     * Defaults that applyNetworkConfig overwrites at class load; times are in milliseconds.
     */
    private static int connectTimeout = 10000;
    private static int maxConnectTimeout = 15000;
    private static int waitThreshold = 5000;
    private static int readTimeout = 20000;
    private static int maxReadTimeout = 25000;
    private static int readThreshold = 15000;
    private static int minRetries = 1;
    private static int maxRetries = 3;

    /**
     * Guards records, both its structure and the averaging loops over it.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Set only when applyNetworkConfig sees a connected active network; nothing here resets it to
     * false.
     */
    private static boolean connected = false;
    private static int networkType = -1;

    static {
        applyNetworkConfig();
    }

    /**
     * Resets the base timeouts and retry counts, then raises them only for a connected mobile
     * network with READ_PHONE_STATE granted and a subscriber ID longer than three characters. A
     * missing ConnectivityManager, no active network, a null subscriber ID or any other network
     * type keeps the first set.
     */
    public static void applyNetworkConfig() {
        connectTimeout = 12000;
        maxConnectTimeout = 20000;
        waitThreshold = 8000;
        readTimeout = 20000;
        maxReadTimeout = 25000;
        readThreshold = 15000;
        minRetries = 1;
        maxRetries = 3;

        ConnectivityManager cm = (ConnectivityManager) NetworkState
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                if (info.isConnected()) {
                    connected = true;
                    networkType = type;
                    Context ctx = NetworkState.getContext().getApplicationContext();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        PackageManager pm = ctx.getPackageManager();
                        int perm = pm.checkPermission(
                                "android.permission.READ_PHONE_STATE",
                                ctx.getPackageName());
                        if (perm == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager tm = (TelephonyManager)
                                    NetworkState.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                            String imsi = tm.getSubscriberId();
                            // Subscribers outside the 46000/46002 networks get longer timeouts
                            if (imsi != null && imsi.length() > 3
                                    && !imsi.startsWith("46000")
                                    && !imsi.startsWith("46002")) {
                                connectTimeout = 15000;
                                maxConnectTimeout = 25000;
                                waitThreshold = 10000;
                                readTimeout = 25000;
                                maxReadTimeout = 35000;
                                readThreshold = 15000;
                                minRetries = 2;
                                maxRetries = 4;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One second per recorded failure, capped at ten: failCount 0 gives 1000, 3 gives 4000, and 12
     * gives 13000, which is clamped to 10000.
     */
    public static long getBackoffDelay() {
        long delay = (failCount + 1) * 1000L;
        return delay <= 10000 ? delay : 10000;
    }

    /**
     * Starts from the base value, or from the spread maxWait + max(lastWait, avgWait) - minWait
     * once samples exist, then adapts it to network state, adds failCount * waitThreshold and
     * clamps it. With the base values (12000, cap 20000, threshold 8000) and max 3000, last 1000,
     * avg 2000, min 500, the spread gives 4500; since 3000 is under 8000 it becomes 8000, and one
     * failure adds 8000 to make 16000. A record whose previous connectTime was 12000 then lifts it
     * to 20000, the cap.
     */
    public static int getConnectTimeout() {
        int timeout = connectTimeout;

        if (avgWaitTime > 0 && maxWaitTime > 0) {
            long maxLastAvg = Math.max(lastWaitTime, avgWaitTime);
            timeout = (int) (maxWaitTime + maxLastAvg - minWaitTime);
        }

        ConnectivityManager cm = (ConnectivityManager) NetworkState
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // An available but not yet connected network gets the maximum; otherwise a small
                // observed maximum wait is raised to the threshold.
                if (!info.isConnected() && info.isAvailable()) {
                    timeout = maxConnectTimeout;
                } else if (maxWaitTime > 0 && maxWaitTime < waitThreshold) {
                    timeout = waitThreshold;
                }
            }
        }

        timeout += failCount * waitThreshold;

        // Floor at the threshold, stay above the worst wait seen, then cap; if maxWaitTime +
        // waitThreshold passes the cap, the cap wins.
        if (timeout <= waitThreshold) {
            timeout = waitThreshold;
        }
        if (timeout <= maxWaitTime) {
            timeout = (int) (maxWaitTime + waitThreshold);
        }
        if (timeout >= maxConnectTimeout) {
            timeout = maxConnectTimeout;
        }

        // Creates the thread's record if missing, so a retry on the same thread gets at least
        // waitThreshold more than its previous timeout, still capped.
        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record == null) {
            record = createRecord(Thread.currentThread().getId());
        }

        if (timeout < record.connectTime + waitThreshold) {
            timeout = record.connectTime + waitThreshold;
        }
        if (timeout >= maxConnectTimeout) {
            timeout = maxConnectTimeout;
        }

        // Kept on the record so the next call here and getReadTimeout build on it.
        record.connectTime = timeout;
        return timeout;
    }

    /**
     * Same scheme as getConnectTimeout, with read samples, readThreshold and maxReadTimeout,
     * though the failure term also uses waitThreshold. It never creates a record; if one exists,
     * the result is raised to at least lastConnectTime + readThreshold and connectTime +
     * readThreshold. For example, connectTime 12000 gives 27000, which is stored and then capped
     * to 25000 on return.
     */
    public static int getReadTimeout() {
        int timeout = readTimeout;

        if (avgReadTime > 0 && maxReadTime > 0) {
            long maxLastAvg = Math.max(lastReadTime, avgReadTime);
            timeout = (int) (maxReadTime + maxLastAvg - minReadTime);
        }

        ConnectivityManager cm = (ConnectivityManager) NetworkState
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (!info.isConnected() && info.isAvailable()) {
                    timeout = maxReadTimeout;
                } else if (maxReadTime > 0 && maxReadTime < readThreshold) {
                    timeout = readThreshold;
                }
            }
        }

        timeout += failCount * waitThreshold;

        if (timeout <= readThreshold) {
            timeout = readThreshold;
        }
        if (timeout <= maxReadTime) {
            timeout = (int) (maxReadTime + readThreshold);
        }
        if (timeout >= maxReadTimeout) {
            timeout = maxReadTimeout;
        }

        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record != null) {
            if (timeout < record.lastConnectTime + readThreshold) {
                timeout = record.lastConnectTime + readThreshold;
            }
            if (timeout < record.connectTime + readThreshold) {
                timeout = record.connectTime + readThreshold;
            }
            // Stored before the cap, so lastConnectTime can pass maxReadTimeout and hold later
            // read timeouts on this thread at the cap.
            record.lastConnectTime = timeout;
            if (timeout >= maxReadTimeout) {
                timeout = maxReadTimeout;
            }
        }

        return timeout;
    }

    /**
     * Counts a failure when success is false, and in either case removes the thread's record, so
     * its next request starts a fresh one; idle time is set only on the detached record.
     */
    public static void recordAttempt(boolean success) {
        if (!success) {
            failCount++;
        }

        RequestRecord record = removeRecord(Thread.currentThread().getId());
        if (record != null) {
            record.connection = null;
            record.idleTime = System.currentTimeMillis() - record.startTime;
        }
    }

    /**
     * Finds or creates the thread's record, asks for gzip, attaches the connection and sets the
     * stamp recordWaitTime measures from. It must run before the connection connects, since
     * HttpURLConnection rejects request properties after that.
     */
    public static void onRequestStart(HttpURLConnection conn) {
        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record == null) {
            record = createRecord(Thread.currentThread().getId());
        }

        if (record != null) {
            conn.setRequestProperty("Accept-Encoding", "gzip");
            record.connection = conn;
            record.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Measures the wait since the start stamp, restarts the stamp for the read phase, updates
     * last, max and min, then averages the positive waits of all records: waits 0, 400 and 800
     * give 600. It does nothing once recordAttempt has removed the thread's record.
     */
    public static void recordWaitTime() {
        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record != null) {
            record.waitTime = System.currentTimeMillis() - record.startTime;
            record.startTime = System.currentTimeMillis();
            lastWaitTime = record.waitTime;

            maxWaitTime = record.waitTime > maxWaitTime ? record.waitTime : maxWaitTime;
            // A zero sample sets the minimum to zero, which counts as unset, so the next sample
            // replaces it.
            minWaitTime = 0 == minWaitTime ? record.waitTime :
                    (record.waitTime < minWaitTime ? record.waitTime : minWaitTime);

            if (records != null) {
                synchronized (LOCK) {
                    long total = 0;
                    int count = 0;
                    for (RequestRecord r : records) {
                        if (r.waitTime > 0) {
                            total += r.waitTime;
                            count++;
                        }
                    }
                    if (count > 0) avgWaitTime = total / count;
                }
            }
        }
    }

    /**
     * Same steps as recordWaitTime for the read phase; its stamp reset starts the interval that
     * onRequestComplete measures.
     */
    public static void recordReadTime() {
        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record != null) {
            record.readTime = System.currentTimeMillis() - record.startTime;
            record.startTime = System.currentTimeMillis();
            lastReadTime = record.readTime;

            maxReadTime = record.readTime > maxReadTime ? record.readTime : maxReadTime;
            minReadTime = 0 == minReadTime ? record.readTime :
                    (record.readTime < minReadTime ? record.readTime : minReadTime);

            if (records != null) {
                synchronized (LOCK) {
                    long total = 0;
                    int count = 0;
                    for (RequestRecord r : records) {
                        if (r.readTime > 0) {
                            total += r.readTime;
                            count++;
                        }
                    }
                    if (count > 0) avgReadTime = total / count;
                }
            }
        }
    }

    /**
     * Takes the time since the last stamp as elapsed time and derives bytes per second, with zero
     * elapsed counted as 1 ms, so 5000 bytes in 0 ms gives 5000000. It then updates the speed
     * figures, may cancel one failure and resets the record for the thread's next request.
     */
    public static void onRequestComplete(int bytesRead) {
        RequestRecord record = findRecord(Thread.currentThread().getId());
        if (record != null) {
            record.elapsedTime = System.currentTimeMillis() - record.startTime;
            record.startTime = System.currentTimeMillis();
            record.byteCount = bytesRead;

            lastSpeed = (int) (bytesRead * 1000 / (record.elapsedTime == 0 ? 1 : record.elapsedTime));
            maxSpeed = lastSpeed > maxSpeed ? lastSpeed : maxSpeed;
            minSpeed = 0 == minSpeed ? lastSpeed :
                    (lastSpeed < minSpeed ? lastSpeed : minSpeed);

            if (records != null) {
                synchronized (LOCK) {
                    // Overall speed is total bytes times 1000 over total elapsed milliseconds of
                    // every record: 20000 bytes over 4000 ms gives 5000.
                    int totalBytes = 0;
                    long totalMs = 0;
                    for (RequestRecord r : records) {
                        totalBytes += r.byteCount;
                        totalMs += r.elapsedTime;
                    }
                    if (totalMs > 0) {
                        avgSpeed = (int) (totalBytes * 1000 / totalMs);
                    }
                }
            }

            // A completion with wait and read both under their thresholds undoes one earlier
            // failure; the check on failCount keeps it from going below zero here.
            if (failCount > 0) {
                if (record.waitTime < waitThreshold && record.readTime < readThreshold) {
                    failCount--;
                }
            }

            record.connection = null;
            // The next getConnectTimeout on this thread starts from this wait time plus
            // waitThreshold.
            record.connectTime = (int) record.waitTime;
            record.lastConnectTime = record.lastConnectTime;
            record.sampleTotal = 0;
            record.sampleCount = 0;
        }
    }

    /**
     * Runs fully under LOCK. Above 20 records it checks positions in the first half of the
     * original size, dropping completed records (elapsedTime > 0) and stale ones. A removal does
     * not advance the index, because the next record shifts into its place; with 22 records, 11
     * checks are made.
     */
    private static RequestRecord createRecord(long threadId) {
        synchronized (LOCK) {
            if (records == null) {
                records = new ArrayList<RequestRecord>();
            }

            if (records.size() > 20) {
                int total = records.size();
                int idx = 0;
                boolean removed = false;
                // Drop finished or stale (older than 10 minutes) records from the first half
                for (int i = 0; i < total / 2; i++) {
                    if (records.get(idx).elapsedTime > 0
                            || System.currentTimeMillis() - records.get(idx).startTime > 600000L) {
                        records.remove(idx);
                        removed = true;
                    } else {
                        idx++;
                    }
                }

                // At most half are removed, so at least ten records remain to seed the rebuild
                // from the first one. Speed bounds use only records with elapsed time, and if the
                // first has none, the old maxSpeed seeds both bounds.
                if (removed) {
                    maxTotalTime = minTotalTime = records.get(0).totalTime;
                    maxWaitTime = minWaitTime = records.get(0).waitTime;
                    maxReadTime = minReadTime = records.get(0).readTime;

                    if (records.get(0).elapsedTime > 0) {
                        maxSpeed = (int) (records.get(0).byteCount * 1000 / records.get(0).elapsedTime);
                    }
                    minSpeed = maxSpeed;

                    for (RequestRecord r : records) {
                        if (r.totalTime > maxTotalTime) maxTotalTime = r.totalTime;
                        if (r.totalTime < minTotalTime) minTotalTime = r.totalTime;
                        if (r.waitTime > maxWaitTime) maxWaitTime = r.waitTime;
                        if (r.waitTime < minWaitTime) minWaitTime = r.waitTime;
                        if (r.readTime > maxReadTime) maxReadTime = r.readTime;
                        if (r.readTime < minReadTime) minReadTime = r.readTime;
                        if (r.elapsedTime > 0) {
                            int speed = (int) (r.byteCount * 1000 / r.elapsedTime);
                            if (speed > maxSpeed) maxSpeed = speed;
                            if (speed < minSpeed) minSpeed = speed;
                        }
                    }
                }
            }

            // Appended without looking for an existing record of this thread; callers look one up
            // first.
            RequestRecord record = new RequestRecord();
            record.threadId = threadId;
            records.add(record);
            return record;
        }
    }

    /**
     * Scans from the front, so it returns the thread's oldest record, or null when there is none
     * or the list does not exist yet.
     */
    private static RequestRecord findRecord(long threadId) {
        synchronized (LOCK) {
            if (records != null) {
                for (RequestRecord r : records) {
                    if (r.threadId == threadId) {
                        return r;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Scans from the end, so it removes the thread's newest record.
     */
    private static RequestRecord removeRecord(long threadId) {
        synchronized (LOCK) {
            if (records != null) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (records.get(i).threadId == threadId) {
                        return records.remove(i);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Mutable timing state for one thread; times are milliseconds from System.currentTimeMillis.
     */
    public static class RequestRecord {
        public long threadId;
        /**
         * Stamp of the last phase boundary; each record call measures from it and resets it.
         */
        public long startTime;
        public long waitTime;
        public long readTime;
        public long elapsedTime;
        public long totalTime;
        public long idleTime;
        public int byteCount;
        public HttpURLConnection connection;
        /**
         * The last connect timeout handed out, replaced by the wait time on completion.
         */
        public int connectTime;
        /**
         * The last read timeout before capping, which getReadTimeout uses as a floor.
         */
        public int lastConnectTime;
        public int sampleCount;
        public int sampleTotal;
    }
}
