// Stand-in for the Tencent map engine's stream subscriber: takes items, the end or an error; once
// given a producer it asks it for everything. A subscriber that wants no more says so through
// isUnsubscribed.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public abstract class StreamSubscriber<T> {
    public abstract void onNext(T item);

    public abstract void onCompleted();

    public abstract void onError(Throwable error);

    public void setProducer(RequestProducer producer) {
        producer.request(Long.MAX_VALUE);
    }

    public boolean isUnsubscribed() {
        return false;
    }
}
