/*
 * A small stand-in for the Nokia UI API's FullCanvas, built on MIDP 2.0, holding only what the
 * game uses: a Canvas that covers the whole screen, and the two soft-key codes it reads.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas refuses addCommand, but this one takes it.
 */
public abstract class FullCanvas extends Canvas {
    // Left and right soft keys.
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
