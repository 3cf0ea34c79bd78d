// Stand-in for the Tencent map engine's frame scheduler: calls its frame listeners every frame
// (about 60 a second, on a timer thread) while any is registered.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawScheduler {
    private static final long FRAME_MS = 16;

    public interface FrameListener {
        void onFrame();
    }

    private final List<FrameListener> listeners = new CopyOnWriteArrayList<FrameListener>();
    private Timer timer;

    public synchronized void addFrameListener(FrameListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (timer == null) {
            timer = new Timer("DrawScheduler", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (FrameListener l : listeners) {
                        l.onFrame();
                    }
                }
            }, FRAME_MS, FRAME_MS);
        }
    }

    public synchronized void removeFrameListener(FrameListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
