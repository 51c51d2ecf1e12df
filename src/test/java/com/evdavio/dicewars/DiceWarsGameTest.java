/*
 * Boots the game headlessly and checks that the splash screen finishes loading every asset before
 * the home screen takes over and takes the input.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiceWarsGameTest {

    @Test
    void splashScreenLoadsEveryImageThenHandsOverToTheHomeScreen() {
        Headless.start();
        DiceWarsGame app = new DiceWarsGame();
        app.create();
        assertEquals(1024, DiceWarsGame.Width);
        assertEquals(768, DiceWarsGame.Height);

        Headless.until(app, () -> Headless.button(app, "Play") != null);

        assertEquals(1f, app.Assets.update());
        // Index 0 is the button recorder that create puts first, so the home screen's stage must
        // come straight after it.
        assertTrue(app.Input.getProcessors().get(1) instanceof Stage);
        assertEquals(2, app.Input.getProcessors().size, "only the home screen's stage takes input");
    }
}
