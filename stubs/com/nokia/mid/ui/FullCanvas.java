/*
 * Stand-in for the Nokia UI API's FullCanvas. That API belongs to the phone and no package
 * registry serves it, so this plain replacement lets the game build and run in MicroEmulator.
 * It only asks for full-screen mode; the game calls Canvas members through it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub defines no extra key constants and lets addCommand work
 * instead of throwing IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }

}
