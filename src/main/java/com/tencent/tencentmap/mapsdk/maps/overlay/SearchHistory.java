/*
 * Tracks ids in a two-part LRU. An id seen for the first time enters a probation list, a second
 * touch moves it to a protected list, and later touches move it to the protected list's most
 * recent end.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private List<String> probationList = new ArrayList<>();
    private List<String> protectedList = new ArrayList<>();

    private final int maxSize = 300;

    public synchronized boolean isAddable(String id) {
        boolean addable = false;
        if (id != null && id.trim().length() != 0) {
            // True only for a non-blank id that is not yet protected.
            addable = !this.protectedList.contains(id);
        }

        return addable;
    }

    private void evictOldest(List<String> lru) {
        // Runs before each add and drops only index 0, the least recent entry, so each list holds
        // at most 301 entries.
        if (lru != null && lru.size() > 300) {
            lru.remove(0);
        }

    }

    public synchronized void touch(String id) {
        if (id != null && id.trim().length() != 0) {
            if (this.protectedList.contains(id)) {
                this.protectedList.remove(id);
                this.protectedList.add(id);
            } else if (this.probationList.contains(id)) {
                this.evictOldest(this.protectedList);
                this.protectedList.add(id);
                this.probationList.remove(id);
            } else {
                this.evictOldest(this.probationList);
                this.probationList.add(id);
            }
        }

    }
}
