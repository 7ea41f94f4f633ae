package org.havi.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;

/**
 * Stand-in for the player's platform class: an application's full-screen graphics plane, shown
 * here in a real 1920x1080 AWT window, so that what the application paints is seen and the keys
 * pressed in the window reach it.
 */
public class HScene extends Container {

    private final Frame window = new Frame("Blu-ray player");

    HScene() {
        window.setUndecorated(true);
        window.setLayout(null);
        window.setBackground(Color.black);
        window.setBounds(0, 0, 1920, 1080);
        setBounds(0, 0, 1920, 1080);
        window.add(this);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        window.setVisible(visible);
    }

    public void dispose() {
        window.dispose();
    }
}
