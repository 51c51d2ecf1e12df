/*
 * Logs whether the button is checked, through the owning splash screen's debug output, every time
 * the button fires a change event.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

class CheckedChangeListener extends ChangeListener {
    final SplashScreen screen;
    final Button button;

    CheckedChangeListener(SplashScreen screen, Button button) {
        this.screen = screen;
        this.button = button;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // The button has already applied its new checked state when this runs.
        screen.debug("Clicked! Is Checked: " + button.isChecked());
    }
}
