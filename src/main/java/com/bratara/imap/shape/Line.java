/*
 * Pairs two endpoints set at construction; the class has getters only and keeps the Point objects
 * it is given.
 */
package com.bratara.imap.shape;

/**
 * A segment between two points.
 */
public class Line {
    private Point point1;
    private Point point2;

    public Line(Point point1, Point point2) {
        this.point1 = point1;
        this.point2 = point2;
    }

    public Point getPoint1() {
        return point1;
    }

    public Point getPoint2() {
        return point2;
    }
}
