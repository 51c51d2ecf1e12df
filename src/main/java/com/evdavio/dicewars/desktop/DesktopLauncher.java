/*
 * Starts the game in a 1024 by 768 desktop window by handing a new DiceWarsGame to the LWJGL3
 * backend, which then drives its create and render calls.
 */
package com.evdavio.dicewars.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evdavio.dicewars.DiceWarsGame;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1024, 768);
        new Lwjgl3Application(new DiceWarsGame(), config);
    }
}
