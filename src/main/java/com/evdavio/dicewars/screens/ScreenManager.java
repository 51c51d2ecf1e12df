/*
 * Keeps the game's screens by name, passes each frame's render and draw calls to the current one,
 * and switches screens when a screen posts a showScreen command. Only the splash screen exists at
 * first; home and game are built on the first switch. Every screen registers this manager as its
 * observer, so its commands arrive in update.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.evdavio.dicewars.Command;
import com.evdavio.dicewars.DiceWarsGame;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScreenManager implements Observer {

    private DiceWarsGame _game;
    private Screen _current;

    /**
     * Maps "splash", "home" and "game" to their screens.
     */
    private HashMap<String, Object> _screens;

    private boolean _loaded = false;

    private boolean _debug = true;

    public ScreenManager(DiceWarsGame game){
        debug("Created");

        _game = game;

        _screens = new HashMap<String, Object>();

        _loaded = false;
        loadSplashScreen();
    }

    public void render(Batch batch) {
        if(_current != null) _current.render(batch);
    }

    public void postRender(Batch batch) {
        if(_current != null) _current.postRender(batch);
    }

    public void draw(){
        if(_current != null) _current.draw();
    }

    private void loadSplashScreen(){
        debug("loadSplashScreen");
        Screen s = new SplashScreen(_game);
        s.addObserver(this);
        _screens.put("splash", s);

        _current = (Screen)_screens.get("splash");

        if(_current != null) debug("We have Splash Screen");
        else debug("We don't have a splash screen");
    }

    public void loadScreens(){
        debug("loadScreens");
        Screen s;
        s = new HomeScreen(_game);
        s.addObserver(this);
        _screens.put("home", s);

        s = new GameScreen(_game);
        s.addObserver(this);
        _screens.put("game", s);

        _loaded = true;
    }

    public void showScreen(String screen){
        // The home and game screens are created here, on the first switch.
        if(!_loaded) loadScreens();

        // The outgoing screen detaches its input before the new one attaches its own.
        if(_current != null) _current.Deactivate();

        Screen temp = (Screen)_screens.get(screen);
        if(temp != null){
            _current = temp;
            _current.Activate();
        }
    }

    public void showScreen(HashMap data){
        String screen = (String)data.get("screen");
        if(screen != null){
            showScreen(screen);
            // The remaining entries are handed to the screen as its params
            data.remove("screen");
            // This runs after Activate, so the screen is already active when processParams sees
            // its values.
            _current.setParams(data);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if(arg == null) return;

        if(arg instanceof Command){

            Command command = (Command)arg;
            command.dump();

            // Other command types are ignored. The data may be a bare screen name or a map that
            // also carries parameters.
            if(command.getType().equals("showScreen")){
                Object data = command.getData();
                if(data instanceof String) showScreen((String)data);
                else if(data instanceof HashMap) showScreen((HashMap)data);
            }
        }
    }

    private void debug(String msg){
        if(_debug)Gdx.app.log(getClass().getSimpleName(), msg);
    }
}
