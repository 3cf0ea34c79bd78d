// Stand-in for the Tencent map engine's observable stream; its subscribe action (what hands the
// stream to a subscriber) is the only part named by the overlay code.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class ObservableStream<T> {
    public interface SubscribeAction<T> {
        void call(StreamSubscriber<? super T> subscriber);
    }
}
