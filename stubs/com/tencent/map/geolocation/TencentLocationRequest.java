// Stand-in for the Tencent location SDK's TencentLocationRequest: how often to report.
package com.tencent.map.geolocation;

/**
 * Only interval takes effect here; unlike the SDK, the level and cache flag change nothing.
 */
public class TencentLocationRequest {
    long interval = 5000;
    int requestLevel;
    boolean allowCache;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }
}
