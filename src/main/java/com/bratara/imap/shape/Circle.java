package com.bratara.imap.shape;

/**
 * Circular geo-fence: center x = latitude, y = longitude (degrees), radius in metres.
 */
public class Circle extends ShapeObject {
    private static final double EARTH_RADIUS = 6378137d;
    protected Point m_Center;
    protected int m_Radius;

    public Circle(double x, double y, int radius) {
        this.m_ShapeType = EnumShapeType.CircleShape;
        m_Center = new Point(x, y);
        m_Radius = radius;
    }

    public Point getCenter() {
        return m_Center;
    }

    public int getRadius() {
        return m_Radius;
    }

    /** True when the great-circle distance from the center to pt is within the radius. */
    @Override
    public boolean IsPointIn(Point pt) {
        double lat1 = Math.toRadians(m_Center.getX());
        double lat2 = Math.toRadians(pt.getX());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(pt.getY() - m_Center.getY());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
        return distance <= m_Radius;
    }
}
