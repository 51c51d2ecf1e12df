package com.evdavio.dicewars;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.evdavio.dicewars.screens.ScreenManager;

/**
 * The application: holds the shared batch, assets and input, and hands each frame to the screens.
 */
public class DiceWarsGame extends ApplicationAdapter {

    public static int Width;
    public static int Height;
    public static float TextScale = 1;
    public static SpriteBatch batch;
    // Mouse button of the last press.
    public static int Button;

    public AssetManager Assets;
    public InputMultiplexer Input;

    private ScreenManager _screens;
    private boolean _debug = true;

    @Override
    public void create() {
        debug("create");
        Width = Gdx.graphics.getWidth();
        Height = Gdx.graphics.getHeight();
        batch = new SpriteBatch();
        Assets = new AssetManager();

        // The first processor only records the button, so the press goes on to the stages and the
        // gesture detector.
        Input = new InputMultiplexer(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                Button = button;
                return false;
            }
        });
        Gdx.input.setInputProcessor(Input);

        _screens = new ScreenManager(this);
    }

    @Override
    public void render() {
        ScreenUtils.clear(0, 0, 0, 1);

        // Map and modal, then the stages, then combat rolls and the player bar over the rest.
        batch.begin();
        _screens.render(batch);
        batch.end();

        _screens.draw();

        batch.begin();
        _screens.postRender(batch);
        batch.end();
    }

    private void debug(String msg) {
        if (_debug) {
            Gdx.app.log("DiceWarsGame", msg);
        }
    }
}
