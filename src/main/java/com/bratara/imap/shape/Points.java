package com.bratara.imap.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered run of points (one ring of a polygon).
 */
public class Points {
    private final List<Point> list = new ArrayList<>();

    public void Add(Point pt) {
        list.add(pt);
    }

    public int getCount() {
        return list.size();
    }

    public Point get(int i) {
        return list.get(i);
    }
}
