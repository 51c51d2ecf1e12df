/*
 * Shows a loading screen with a title label above a progress bar, styled from a skin built in
 * code. Each rendered frame advances asset loading, moves the bar to match, and on completion
 * notifies observers with a command to show the home screen. The label and bar expect _skin to
 * already hold the default label style and the default-horizontal bar style that setupSkin
 * registers.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.evdavio.dicewars.Command;
import com.evdavio.dicewars.DiceWarsGame;

public class SplashScreen extends Screen {
    private ProgressBar _progress;
    private Label _label;

    public SplashScreen(final DiceWarsGame app) {
        super(app);
        create();
    }

    @Override
    protected void setupSkin() {
        _skin = new Skin();
        // Store the default libgdx font under the name "default".
        _skin.add("default", new BitmapFont());

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = new BitmapFont();
        _skin.add("default", labelStyle);

        // A 1x50 pixmap used to build the progress bar's filled and empty parts.
        Pixmap pixmap = new Pixmap(1, 50, Pixmap.Format.RGBA8888);
        // With blending off, fills overwrite pixels with the exact color instead of mixing with
        // what is already there.
        pixmap.setBlending(Pixmap.Blending.None);

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        Texture background = new Texture(Gdx.files.internal("sprites/progress-background.png"));
        // The skin owns the bar's textures, so disposing the skin frees them.
        _skin.add("progress-background", background);
        progressBarStyle.background = new Image(background).getDrawable();


        // The same pixmap is refilled for each bar segment, since each Texture takes its pixels
        // when it is created.
        pixmap.setColor(new Color(1f, 0.4f, 1f, 1f));
        pixmap.fillRectangle(0,0,1,50);
        Texture knobBefore = new Texture(pixmap);
        _skin.add("progress-before", knobBefore);
        progressBarStyle.knobBefore = new Image(knobBefore).getDrawable();

        pixmap.setColor(new Color(0.4f, 0.4f, 1f, 1f));
        pixmap.fillRectangle(0,0,1,50);
        Texture knobAfter = new Texture(pixmap);
        _skin.add("progress-after", knobAfter);
        progressBarStyle.knobAfter = new Image(knobAfter).getDrawable();

        // ProgressBar looks up this name when it is built from a skin as a horizontal bar.
        _skin.add("default-horizontal", progressBarStyle);
        pixmap.dispose();
    }

    @Override
    protected void create() {
        super.create();

        _label = new Label("SPLASH SCREEN", _skin);
        _label.setFontScale(DiceWarsGame.TextScale);

        _stage.addActor(_label);

        _progress = new ProgressBar(0f, 100f, 1f, false, _skin);
        _progress.setSize(250f, 10f);
        // Centers the 250-wide bar with integer division, so on an 800-pixel screen x is (800 -
        // 250) / 2 = 275.
        _progress.setPosition((Gdx.graphics.getWidth() - 250) / 2, Gdx.graphics.getHeight() * 0.25f);
        _progress.setHeight(1f);
        _progress.setValue(0f);

        _stage.addActor(_progress);

        // Centers the label over the bar using its scaled width, and raises it two label heights
        // above the bar's bottom edge.
        _label.setPosition(
                _progress.getX() + (_progress.getWidth() - _label.getWidth() * DiceWarsGame.TextScale) / 2,
                _progress.getY() + _label.getHeight() * 2);
    }

    @Override
    public void render(Batch batch) {
        super.render(batch);

        float progress = _app.Assets.update();

        if (progress >= 1)
        {
            setChanged();
            notifyObservers(new Command("showScreen", "home"));
        }

        // Scales the fraction onto the bar's 0 to 100 range, so 0.4 sets the bar to 40.
        _progress.setValue(_progress.getMaxValue() * progress);
    }
}
