/*
 * Holds one candidate attack: an attacking and a defending territory plus a float score. clone
 * builds a new Move with the same two Territory references and the same score, so later setter
 * calls on the copy leave the original unchanged while both still point at the same territories.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;

public class Move {

	private Territory _attacker;
	private Territory _defender;
	
	private float _score;
	
	private boolean _debug = false;

	public Move() {
		debug("Created");
	}

	public Territory getDefender() {
		return _defender;
	}

	public void setDefender(Territory val) {
		_defender = val;
	}

	public Territory getAttacker() {
		return _attacker;
	}

	public void setAttacker(Territory val) {
		_attacker = val;
	}

	public void setScore(float val) {
		_score = val;
	}

	public float getScore() {
		return _score;
	}

	public Move clone() {
		Move ret = new Move();

		ret.setAttacker(this._attacker);
		ret.setDefender(this._defender);
		ret.setScore(this._score);

		return ret;
	}

	private void debug(String msg) {
		if (_debug)
			Gdx.app.log("Move", msg);
	}

}
