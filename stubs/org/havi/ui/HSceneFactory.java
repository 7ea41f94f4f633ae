package org.havi.ui;

/** Stand-in for the player's platform class: hands an application its scene. */
public class HSceneFactory {

    private static final HSceneFactory instance = new HSceneFactory();

    public static HSceneFactory getInstance() {
        return instance;
    }

    public HScene getDefaultHScene() {
        return new HScene();
    }
}
