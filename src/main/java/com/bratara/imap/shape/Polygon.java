/*
 * Decides containment by toggling one flag for each edge, in every ring, that is crossed to one
 * side of the point. A point inside two nested rings therefore ends outside, and an empty Parts
 * gives false.
 */
package com.bratara.imap.shape;

/**
 * Polygon geo-fence made of one or more rings of points.
 */
public class Polygon extends ShapeObject {
    protected Parts m_Parts = new Parts();

    public Polygon() {
        this.m_ShapeType = EnumShapeType.PolygonShape;
    }

    public Parts getParts() {
        return m_Parts;
    }

    /** Even-odd ray cast over all rings. */
    @Override
    public boolean IsPointIn(Point pt) {
        boolean in = false;
        for (int p = 0; p < m_Parts.getCount(); p++) {
            Points ring = m_Parts.get(p);
            int n = ring.getCount();
            // j trails i and starts at the last point, so the closing edge is tested too.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                Point a = ring.get(i);
                Point b = ring.get(j);
                if ((a.getY() > pt.getY()) != (b.getY() > pt.getY())
                        && pt.getX() < (b.getX() - a.getX()) * (pt.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                    in = !in;
                }
            }
        }
        return in;
    }
}
