/*
 * Loads the game's textures asynchronously through libGDX's asset manager. The constructor only
 * queues a fixed set of PNG paths, update() advances loading one step per call and reports
 * progress, and getTexture() returns a finished texture by its path. Callers must keep calling
 * update() until it returns 1 before asking for any texture.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class AssetManager
{
    private boolean _debug = true;

    /**
     * Fully qualified because this class's own name hides the libGDX type.
     */
    private com.badlogic.gdx.assets.AssetManager _assets;

    public AssetManager()
    {
        debug("Created");

        _assets = new com.badlogic.gdx.assets.AssetManager();

        _assets.load("player-item-highlight.png", Texture.class);

        _assets.load("sprites/player-bar-top.png", Texture.class);
        _assets.load("sprites/player-bar-middle.png", Texture.class);
        _assets.load("sprites/player-bar-bottom.png", Texture.class);

        _assets.load("sprites/blue_panel.png", Texture.class);
        _assets.load("sprites/grey_panel.png", Texture.class);

        _assets.load("sprites/grey_button02.png", Texture.class);
        _assets.load("sprites/blue_button00.png", Texture.class);
        _assets.load("sprites/blue_button01.png", Texture.class);
        _assets.load("sprites/blue_button02.png", Texture.class);
        _assets.load("sprites/blue_button03.png", Texture.class);
        _assets.load("sprites/blue_button04.png", Texture.class);
        _assets.load("sprites/blue_button05.png", Texture.class);
        _assets.load("sprites/blue_button06.png", Texture.class);
        _assets.load("sprites/blue_button07.png", Texture.class);
        _assets.load("sprites/blue_button08.png", Texture.class);
        _assets.load("sprites/blue_button09.png", Texture.class);
        _assets.load("sprites/blue_button10.png", Texture.class);
        _assets.load("sprites/blue_button11.png", Texture.class);
        _assets.load("sprites/blue_button12.png", Texture.class);
        _assets.load("sprites/blue_button13.png", Texture.class);

    }

    /**
     * Returns loading progress from 0 to 1, for example 0.5 once about half of the queued textures
     * are done.
     */
    public float update()
    {
        _assets.update();

        return _assets.getProgress();
    }

    /**
     * The path must match a queued string exactly, and libGDX throws if that texture has not
     * finished loading.
     */
    public Texture getTexture(String path)
    {
        return _assets.get(path, Texture.class);
    }

    private void debug(String msg)
    {
        if (_debug) {
            Gdx.app.log("AssetManager", msg);
        }
    }
}
