/*
 * Holds one shared static value, 1e100, a large finite double.
 */
package com.bratara.imap.shape;

public class module {
    public static double Infinity = Math.pow(10, 100);
}
