/*
 * A small stand-in for the Nokia UI API's DirectUtils, built on MIDP 2.0, holding only what the
 * game calls: getDirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    // The DirectGraphics draws through g, so it is only as current as g itself.
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
