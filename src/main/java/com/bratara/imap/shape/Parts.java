/*
 * Holds a polygon's rings in insertion order; Polygon reads them by index through getCount and get
 * during its point-in test.
 */
package com.bratara.imap.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings of a polygon.
 */
public class Parts {
    private final List<Points> list = new ArrayList<>();

    public void Add(Points pts) {
        list.add(pts);
    }

    public int getCount() {
        return list.size();
    }

    public Points get(int i) {
        return list.get(i);
    }
}
