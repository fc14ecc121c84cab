/*
 * Defines an axis-aligned rectangle shape stored as four bounds, where top is the larger y and
 * bottom the smaller. Constructors set the bounds and the rectangle shape type. Edge setters drop
 * the cached center so that getCenter recomputes it, while setCenter moves the box and keeps its
 * width and height. Containment and intersection tests use strict comparisons, so edges count as
 * outside.
 */
package com.bratara.imap.shape;

public class Rectangle extends ShapeObject{
    protected Point m_Center;
    protected double m_Left = 0d;
    protected double m_Right = 0d;
    protected double m_Top = 0d;
    protected double m_Bottom = 0d;

    /**
     * Leaves all four bounds at zero, which is an empty box at the origin.
     */
    public Rectangle(){
        this.m_ShapeType= EnumShapeType.RectangleShape;
    }
    /**
     * Sorts the two line endpoints into bounds; endpoints (3,5) and (1,2) give left 1, right 3,
     * bottom 2, top 5.
     */
    public Rectangle(Line lineRect){
        double dleft = Math.min(lineRect.getPoint1().getX(), lineRect.getPoint2().getX());
        double dright = Math.max(lineRect.getPoint1().getX(), lineRect.getPoint2().getX());
        double dbottom = Math.min(lineRect.getPoint1().getY(), lineRect.getPoint2().getY());
        double dtop = Math.max(lineRect.getPoint1().getY(), lineRect.getPoint2().getY());

        this.m_ShapeType= EnumShapeType.RectangleShape;
        m_Left = dleft;
        m_Right = dright;
        m_Top = dtop;
        m_Bottom = dbottom;
    }
    /**
     * Bottom comes before top here, and the values are stored unsorted, so the caller must pass
     * left <= right and bottom <= top.
     */
    public Rectangle(double left, double right, double bottom , double top){
        this.m_ShapeType= EnumShapeType.RectangleShape;
        m_Left = left;
        m_Right = right;
        m_Top = top;
        m_Bottom = bottom;

    }
    @Override
    public boolean IsPointIn(Point pt){
        // Strict inequalities mean a point exactly on an edge or corner returns false.
        return (pt.getX() > m_Left && pt.getX() <m_Right && pt.getY() > m_Bottom &&pt.getY()<m_Top);
    }
    /**
     * True when the two rectangles share an area; touching edges alone do not count.
     */
    public boolean IsRectangleIntersect(Rectangle rect){
        // Any of these three corners lying strictly inside returns true early. Otherwise the final
        // strict overlap test decides: boxes [0,2]x[0,2] and [2,4]x[0,2] give 2 < 2, which is
        // false.
        if(IsPointIn(new Point(rect.getLeft(),rect.getBottom()))){
            return true;
        }
        if(IsPointIn(new Point(rect.getLeft(),rect.getTop()))){
            return true;
        }
        if(IsPointIn(new Point(rect.getRight(), rect.getTop()))){
            return true;
        }
        return rect.getLeft() < m_Right && rect.getRight() > m_Left && rect.getBottom() < m_Top && rect.getTop() > m_Bottom;
    }

    public double getBottom() {
        return m_Bottom;
    }

    public void setBottom(double bottom) {
        m_Center = null;
        m_Bottom = bottom;
    }

    /**
     * Computes the center lazily and caches it; every edge setter clears the cache.
     */
    public Point getCenter() {
        if(m_Center==null){
            m_Center = new Point();
            m_Center.setX( (m_Left+m_Right)/2);
            m_Center.setY( (m_Top+m_Bottom)/2);
        }
        return m_Center;
    }

    public void setCenter(Point pt) {

        // Width and height are read before the bounds change so the size is kept; a 4x2 box
        // centered at (5,5) becomes [3,7]x[4,6].
        double width = getWidth();
        double height = getHeight();

        m_Center = pt;
        m_Left = m_Center.getX() - width/2;
        m_Right = m_Center.getX() + width/2;
        m_Top = m_Center.getY() + height/2;
        m_Bottom = m_Center.getY() - height/2;
    }

    public double getHeight() {
        return m_Top - m_Bottom;
    }

    public double getLeft() {
        return m_Left;
    }

    public void setLeft(double left) {
        m_Center = null;
        m_Left = left;
    }

    public double getRight() {
        return m_Right;
    }

    public void setRight(double right) {
        m_Center = null;
        m_Right = right;
    }

    public double getTop() {
        return m_Top;
    }

    public void setTop(double top) {
        m_Center = null;
        m_Top = top;
    }

    public double getWidth() {
        return m_Right - m_Left;
    }

}
