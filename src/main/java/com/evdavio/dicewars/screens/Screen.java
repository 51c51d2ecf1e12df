/*
 * Base for the game's screens: each holds a scene2d stage, a skin with default button and label
 * styles, and observers that receive its commands. The constructor builds the stage and skin, and
 * subclasses then call create for layout. Activate and Deactivate attach and detach the stage as
 * an input processor along with any subclass listeners. The manager calls render, postRender and
 * draw each frame, and setParams passes parameters in.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.evdavio.dicewars.DiceWarsGame;

import java.util.HashMap;
import java.util.Observable;

public class Screen extends Observable {

    protected String _screenToShow;

    protected Skin _skin;
    protected Stage _stage;

    protected int _width;
    protected int _height;
    protected float _padding;

    protected Table _table;

    protected boolean _debug = true;

    protected DiceWarsGame _app;

    protected HashMap<String, String> _params;

    /**
     * Stores the map and then runs the processParams hook, so subclasses read _params inside their
     * override of that hook.
     */
    public void setParams(HashMap p){
        _params = p;
        processParams();
    }

    public String getScreenToShow(){
        return _screenToShow;
    }
    public void setScreenToShow(String s){
        _screenToShow = s;
    }

    /**
     * The stage and skin are built before any subclass constructor body runs, so a subclass's
     * create can use both.
     */
    public Screen(DiceWarsGame app){
        _app = app;
        setupStage();
        setupSkin();
    }

    protected void setupStage(){
        debug("setupStage");
        _stage = new Stage();
    }

    protected void setupSkin(){
        debug("setupSkin");
        _skin = new Skin();

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        _skin.add("white", new Texture(pixmap));
        pixmap.dispose();
        _skin.add("default", new BitmapFont());

        // Skin keys entries by name and type, so the font and each style can all be called
        // "default". new TextButton(text, _skin) and new Label(text, _skin) pick up these
        // defaults.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = new Image(_app.Assets.getTexture("sprites/blue_button02.png")).getDrawable();
        textButtonStyle.down = new Image(_app.Assets.getTexture("sprites/blue_button03.png")).getDrawable();
        // checked reuses the pressed image, and with checkedOffsetY a toggled button stays drawn 4
        // pixels lower, like a held one.
        textButtonStyle.checked = new Image(_app.Assets.getTexture("sprites/blue_button03.png")).getDrawable();
        textButtonStyle.disabled = new Image(_app.Assets.getTexture("sprites/grey_button02.png")).getDrawable();
        textButtonStyle.font = _skin.getFont("default");
        textButtonStyle.pressedOffsetY = -4;
        textButtonStyle.checkedOffsetY = -4;
        _skin.add("default", textButtonStyle);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = new Image(_app.Assets.getTexture("sprites/blue_button02.png")).getDrawable();
        buttonStyle.down = new Image(_app.Assets.getTexture("sprites/blue_button03.png")).getDrawable();
        _skin.add("default", buttonStyle);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = new BitmapFont();
        _skin.add("default", labelStyle);
    }

    protected void addListeners(){
        debug("addListeners");
        _app.Input.addProcessor(_stage);
    }

    protected void removeListeners(){
        debug("removeListeners");
        _app.Input.removeProcessor(_stage);
    }

    public void Activate(){
        debug("Activate");
        addListeners();
    }

    public void Deactivate(){
        debug("Deactivate");
        removeListeners();
    }

    protected void create() {
        debug("crate");
        _table = new Table();
        _table.setFillParent(true);
        _stage.addActor(_table);

        _width = Gdx.graphics.getWidth();
        _height = Gdx.graphics.getHeight();
        // Padding scales with window height; a 768-pixel-tall window gives 10.
        _padding = _height / 76.8f;
    }

    public void render(Batch batch){

    }

    public void postRender(Batch batch){

    }

    protected void processParams(){
        debug("processParams");
    }

    public void draw(){
        _stage.draw();
    }

    /**
     * Tags each message with the concrete class name, so HomeScreen logs under HomeScreen.
     */
    protected void debug(String msg){
        if(_debug) Gdx.app.log(getClass().getSimpleName(), msg);
    }
}
