/*
 * Holds a list of overlays as one group, drawing them in two passes and routing taps to them.
 * drawLineOverlays draws only the LineSpec members and draw draws every other member. Both passes
 * skip the selected index inside the loop and then draw the selected overlay last, so it lands on
 * top. hitTest scans the members round-robin, starting after the last hit, and reports a hit to
 * the listener with the container and the index. Drawing, hit testing and the list accessors all
 * share the group's monitor.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;

public abstract class AbstractOverlayGroup<T extends BaseContainer<E>, E extends Overlay3> implements Overlay3 {

    /**
     * Receives the group's container, the overlay that was hit and its position in the list.
     */
    public interface OverlayListener<T extends Overlay3> {
        public void onSelected(BaseContainer<T> container, T selectedOverlay, int selectedIndex);
    }

    private T container;

    private ArrayList<E> items;

    private OverlayListener<E> listener;

    private float zIndex = 0.0f;

    /**
     * Index of the member last reported by hitTest; the initial -1 makes the first scan start at
     * index 0.
     */
    private int lastHitIndex = -1;

    /**
     * Index that both draw passes draw last; -1 or any index outside the list means no overlay is
     * selected, and getSelected then returns null.
     */
    private int selectedIndex = -1;

    public synchronized void drawLineOverlays(PolylineRenderer renderer, Projection2 projection) {
        int selectIndex = getSelectedIndex();
        int count = getCount();

        for (int i = 0; i < count; i++) {
            if (selectIndex != i) {
                E overlay = getOverlay(i);
                if (overlay != null && overlay instanceof LineSpec) {
                    overlay.draw(renderer, projection);
                }
            }
        }

        // 当前选中的排在draw状态的最后，这样就能保证在最上方
        E overlay = getSelected();
        if (overlay != null && overlay instanceof LineSpec) {
            overlay.draw(renderer, projection);
        }
    }

    /*
     * 负责除线以外图层的渲染
     */
    @Override
    public synchronized void draw(PolylineRenderer renderer, Projection2 projection) {
        int selectIndex = getSelectedIndex();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (selectIndex != i) {
                E overlay = getOverlay(i);
                if (overlay != null && !(overlay instanceof LineSpec)) {
                    overlay.draw(renderer, projection);
                }
            }
        }

        // 当前选中的排在draw状态的最后，这样就能保证在最上方
        E overlay = getSelected();
        if (overlay != null && !(overlay instanceof LineSpec)) {
            overlay.draw(renderer, projection);
        }
    }

    /*
     * 在所有的图层里面查找点中项。
     */
    @Override
    public synchronized boolean hitTest(Projection2 projection, float x, float y) {
        if (items != null) {
            int size = items.size();
            int j = 0;
            for (int i = 0; i < size; i++) {
                // 从上次点中图层的下一个开始查找
                j = (lastHitIndex + i + 1) % size;
                E item = items.get(j);
                if (item.hitTest(projection, x, y)) {
                    lastHitIndex = j;
                    if (listener != null) {
                        listener.onSelected(container, item, lastHitIndex);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public synchronized E getSelected() {
        if (items != null && selectedIndex >= 0 && items.size() > selectedIndex) {
            return items.get(selectedIndex);
        }

        return null;
    }

    public synchronized int getCount() {
        return items == null ? 0 : items.size();
    }

    public synchronized E getOverlay(int in) {
        if (items != null && in >= 0 && items.size() > in) {
            return items.get(in);
        }

        return null;
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }
}
