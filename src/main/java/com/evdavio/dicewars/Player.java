/*
 * A player owns a list of territories and tracks dice held in reserve and its power, the size of
 * its largest connected group of owned territories. Ownership changes go through addTerritory and
 * removeTerritory, and both recompute power and notify observers with "powerChanged" or "dead".
 * setActive notifies with no argument. addTerritory calls Territory.setPlayer, which removes the
 * territory from its former owner, so one call updates both sides of a transfer. IDs come from a
 * static counter and alone decide equality and hash.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Random;

public class Player extends Observable {

	/**
	 * Counter shared by all players; each constructor takes the next value, so the first player
	 * gets ID 0.
	 */
	private static int ID = 0;
	
	protected Color 				_color, 
									_borderColor;
	protected int 					_id, 
									_power,
									_connected,
									_reserves;
	protected ArrayList<Territory> 	_territories;
	protected boolean 				_debug = false, _active = false;
	protected boolean				_bot;
	
	public Player() {
		debug("Created");
		this._reserves = 0;
		this._id = ID++;
		this._territories = new ArrayList<Territory>();
		this._bot = false;
	}

	public int getID() {
		return this._id;
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color value) {
		this._color = value;
		float factor = 0.25f;
		// Each channel is lightened by 0.25 and clamped at 1, with alpha forced to 1; for example
		// r 0.9 becomes 1.0 and g 0.3 becomes 0.55.
		this._borderColor = new Color((this._color.r + factor > 1 ? 1f : this._color.r + factor), (this._color.g + factor > 1 ? 1f : this._color.g + factor), (this._color.b + factor > 1 ? 1f : this._color.b + factor), 1f);
	}

	public int getPower() {
		return this._power;
	}
	
	public int getReserves() {
		return this._reserves;
	}

	public boolean getActive() {
		return this._active;
	}

	public void setActive(boolean val) {
		this._active = val;
		// Observable sends nothing unless setChanged is called first; observers get a null
		// argument here.
		setChanged();
		notifyObservers();
	}
	
	public boolean isBot() {
		return this._bot;
	}
	public void setBot(boolean val) {
		this._bot = val;
	}

	public Color getBorderColor() {
		return this._borderColor;
	}

	public ArrayList<Territory> getTerritories() {
		return this._territories;
	}

	public boolean isDead() {
		return this._territories.size() == 0;
	}
	
	public void addTerritory(Territory territory) {
		debug("addTerritory: " + territory.getID());
		// A duplicate add changes no list, but power is still recomputed and observers are still
		// notified.
		if(!this._territories.contains(territory)) {
			this._territories.add(territory);
			// Territory.setPlayer calls removeTerritory on the previous owner, if there is one.
			territory.setPlayer(this);
		}
		
		calculatePower();
	}
	
	public void process() {
		debug("process: Human");
	}
	
	public void removeTerritory(Territory territory) {
		debug("removeTerritory: " + territory.getID());
		Gdx.app.log("Player", "Before: " + this._territories.size() + " :: " + this._power);
		if(this._territories.contains(territory)) {
			this._territories.remove(territory);
		}
		
		calculatePower();
		Gdx.app.log("Player", "After: " + this._territories.size() + " :: " + this._power);
	}

	/**
	 * Picks at random among owned territories below strength 8, or returns null when every
	 * territory has reached 8 or none are owned.
	 */
	private Territory getAvailableTerritory() {
		debug("getAvailableTerritory");
		Random rand = new Random();
		ArrayList<Territory> available = new ArrayList<Territory>();
		
		for(Territory territory : this._territories) {
			if(territory.getStrength() < 8) {
				available.add(territory);
			}
		}

		return (available.size() == 0 ? null : available.get(rand.nextInt(available.size())));
	}
	
	private void setReserves(int amount) {
		debug("addToReserves: " + amount);
		this._reserves = amount;
		if(this._reserves >= 40) {
			this._reserves = 40;
		}
	}

	public void addReinforcements(int amount) {
		debug("addReinforcements: " + amount);
		// Dice left in reserve from earlier turns are placed together with the new amount.
		int i = amount + this._reserves;
		while(i > 0) {
			Territory current = getAvailableTerritory();
			if(current == null) {
				break;
			}
			current.addArmy();
			i--;
		}

		// Whatever could not be placed becomes the reserve, capped at 40. Example: amount 5,
		// reserve 0, two territories at strength 7: both reach 8, i stays 3, reserve becomes 3.
		setReserves(i);
	}

	// Power is the size of the largest connected group of owned territories.
	public void calculatePower() {
		debug("calculatePower");
		// Breadth-first search from each territory not yet reached; a territory enters unprocessed
		// only once, so each is counted once. Neighbors count only when their getPlayer() is this
		// player, so the territory's owner must already be set. Example: A and B adjacent and C
		// alone gives groups of 2 and 1, so power is 2.
		ArrayList<Territory> processed = new ArrayList<Territory>();
		ArrayList<Territory> unprocessed = new ArrayList<Territory>();
		int max = 0;

		for(Territory territory : _territories) {
			int current = 0;
			if(!processed.contains(territory)) {
				unprocessed.add(territory);
				while (unprocessed.size() > 0) {
					Territory processing = unprocessed.get(0);
					unprocessed.remove(0);
					processed.add(processing);
					current++;
					for (Territory neighbor : processing.getNeighbors()) {
						if(neighbor.getPlayer() == this && !processed.contains(neighbor) && !unprocessed.contains(neighbor)) {
							unprocessed.add(neighbor);
						}
					}
				}
				if(current > max) {
					max = current;
				}
			}
		}

		_power = max;
		setChanged();
		// With no territories, max stays 0 and the argument is "dead".
		notifyObservers((_territories.size() > 0 ? "powerChanged" : "dead"));
		debug("Max Power: " + max);
		debug("Set Power to: " + _power);
	}

	@Override
	public boolean equals(Object player) {
		if(player instanceof Player) {
			return (((Player)player).getID() == this._id);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this._id + 623;
	}

	protected void debug(String msg) {
		if(this._debug) {
			Gdx.app.log("Player(" + this._id + ")", msg);
		}
	}
}
