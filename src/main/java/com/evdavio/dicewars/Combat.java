/*
 * Runs one dice fight between two territories. build() creates an attacker CombatRoll and a
 * defender CombatRoll, each rolling on its own thread and reporting back through update(). When
 * both totals are in, the fight is marked finished, the result is recorded and this object's
 * observers are notified on the roll thread rather than the render thread. render() and dispose()
 * forward to both displays, and observers must register before the rolls finish about a second
 * later.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Combat extends Observable implements Observer, Runnable
{

    /**
     * Becomes true once build() has created the displays and is never reset.
     */
    private boolean _active;
    private Sprite _attackerBackground;
    private CombatRoll _attackerRollDisplay;
    private int _attackerX;
    private int _attackerY;
    private Sprite _defenderBackground;
    private CombatRoll _defenderRollDisplay;
    private int _defenderX;
    private int _defenderY;
    private boolean _victory;

    private boolean _debug = true;
    private boolean _finished;
    private int _attackerRoll;
    private int _defenderRoll;

    private Territory _attacker;
    private Territory _defender;
    private BitmapFont _font;
    private Thread _thread;

    public Combat(Territory attacker, Territory defender)
    {
        debug("Created");

        _finished = false;
        _attackerRoll = -1;
        _defenderRoll = -1;

        _attacker = attacker;
        _defender = defender;

        _font = new BitmapFont();
        _font.setColor(Color.BLACK);

        // This thread's run() only logs; the rolling threads are started by the CombatRoll
        // instances.
        _thread = new Thread(this);
        _thread.start();
        build();
    }

    public boolean isActive()
    {
        return _active;
    }

    public boolean isVictory()
    {
        return _victory;
    }

    public boolean isFinished()
    {
        return _finished;
    }

    public Territory getAttacker()
    {
        return _attacker;
    }

    public void setAttacker(Territory value)
    {
        _attacker = value;
    }

    public Territory getDefender()
    {
        return _defender;
    }

    public void setDefender(Territory value)
    {
        _defender = value;
    }

    public void build()
    {
        debug("run");
        // Guards against a second build() creating and starting another pair of rolls.
        if (!_active) {
            _active = true;

            _attackerRollDisplay = new CombatRoll("Attacker", _attacker.getStrength());
            _attackerRollDisplay.addObserver(this);
            _attackerRollDisplay.setY(Gdx.graphics.getHeight() / 120);
            // Roll boxes are 1.5 heights wide, so with width 800 and box height 60 the attacker
            // spans 280–370 and the defender 430–520, leaving one height of gap around the centre.
            _attackerRollDisplay.setX((DiceWarsGame.Width / 2) - (_attackerRollDisplay.getHeight() * 2));

            _defenderRollDisplay = new CombatRoll("Defender", _defender.getStrength());
            _defenderRollDisplay.addObserver(this);
            _defenderRollDisplay.setY(Gdx.graphics.getHeight() / 120);
            _defenderRollDisplay.setX((DiceWarsGame.Width / 2) + (_defenderRollDisplay.getHeight() * 0.5f));
        }
    }

    public void render()
    {
        _attackerRollDisplay.render();
        _defenderRollDisplay.render();
    }

    public void dispose()
    {
        debug("dispose");
        _attackerRollDisplay.dispose();
        _defenderRollDisplay.dispose();
        _font.dispose();
    }

    /**
     * Both roll threads call this, so it is synchronized and only the first call that sees both
     * rolls finishes the combat and notifies observers.
     */
    @Override
    public synchronized void update(Observable observable, Object arg)
    {
        if (!_finished && _attackerRollDisplay.getRoll() != -1 && _defenderRollDisplay.getRoll() != -1) {
            debug("COMBAT DONE");
            try {
                _finished = true;
                // The comparison is strictly greater, so a tie counts as a defeat for the
                // attacker.
                _victory = _attackerRollDisplay.getRoll() > _defenderRollDisplay.getRoll();
                debug("Rolls: " + _attackerRollDisplay.getRoll() + "(" + _attacker.getID() + ") -- " + _defenderRollDisplay.getRoll() + "(" + _defender.getID() + ") --- " + ((_victory) ? "Victory" : "Defeat"));
                // The pause runs on the roll thread while it holds this object's lock, so
                // observers are told a second later.
                TimeUnit.MILLISECONDS.sleep(1000);

                debug("Observers: " + this.countObservers());
                setChanged();
                notifyObservers();
            }
            catch (InterruptedException ex) {
                Logger.getLogger(Combat.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        }
    }

    private void debug(String msg)
    {
        if (_debug) {
            Gdx.app.log("Combat", msg);
        }
    }

    @Override
    public void run()
    {
        debug("running");
    }

}
