/*
 * Shape kinds; the Circle and Polygon constructors each store their own in m_ShapeType.
 */
package com.bratara.imap.shape;

public enum EnumShapeType {
    NoneShape,
    CircleShape,
    PolygonShape,
    RectangleShape
}
