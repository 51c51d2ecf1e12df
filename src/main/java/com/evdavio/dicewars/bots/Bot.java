/*
 * Base for computer players: process asks findMove for a move, keeps it, and marks the bot
 * finished when there is no move or its score is -1. It then calls notifyObservers so a watcher
 * can read getMove and isFinished. The base findMove returns null, so a plain Bot finishes on its
 * first process call.
 */
package com.evdavio.dicewars.bots;

import com.badlogic.gdx.Gdx;
import com.evdavio.dicewars.Move;
import com.evdavio.dicewars.Player;

public class Bot extends Player {

    public Move getMove() {
        return _move;
    }

    protected Move _move;

    protected boolean _finished;

    public boolean isFinished() {
        return _finished;
    }

    public Bot() {
        super();

        _bot = true;
        _finished = false;
        _debug = true;
    }

    // Override this
    public Move findMove() {
        return null;
    }

    public void clearMove() {
        _move = null;
    }

    public void clearFinished() {
        _finished = false;
    }

    protected int calculateMove(Move move) {
        debug("calculateMove");
        return -1;
    }

    @Override
    public void process() {
        debug("process(" + _id + ")");

        // Get the current move
        _move = findMove();

        // A missing or -1-scored move ends the turn, and _move is cleared so getMove then returns
        // null.
        if (_move == null || _move.getScore() == -1) {
            _move = null;
            _finished = true;
        }
        else {
            _finished = false;
        }

        setChanged();
        notifyObservers();
    }

    @Override
    protected void debug(String msg) {
        if (_debug) {
            Gdx.app.log(this.getClass().getSimpleName(), msg);
        }
    }
}
