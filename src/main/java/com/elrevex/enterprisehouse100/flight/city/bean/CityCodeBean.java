/*
 * Holds one list per initial letter in 22 fields; any field may be null when the response has no
 * list for that letter.
 */
package com.elrevex.enterprisehouse100.flight.city.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * Cities grouped by the first letter of their pinyin (no city starts with I, O, U or V).
 */
public class CityCodeBean extends BaseBean {
    public List<City> A, B, C, D, E, F, G, H, J, K, L, M, N, P, Q, R, S, T, W, X, Y, Z;
}
