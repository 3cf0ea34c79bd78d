/*
 * Paging details carried by a list response.
 */
package com.elrevex.enterprisehouse100.http;

public class page extends BaseBean {
    public int              current;
    public int              total;
    public int              next;
    public String           prev;

    /**
     * True while current is below total: current 2 of 5 gives true, 5 of 5 gives false.
     */
    public boolean hasNextPage() {
        return current < total;
    }

    @Override
    public String toString() {
        return "page{" +
                "current=" + current +
                ", total=" + total +
                ", next=" + next +
                ", prev='" + prev + '\'' +
                '}';
    }
}
