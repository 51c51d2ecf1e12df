package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import java.util.ArrayList;

public class PlayerBar {
	private Sprite 					_backgroundTop, 
									_backgroundMid, 
									_backgroundBottom, 
									_background;
	private NinePatch 				_background1, _background2;
	private boolean 				_debug = true;
	private boolean 				_backgroundBuilt;
	private ArrayList<Player> 		_players;
	private ArrayList<PlayerBarItem> _items;
	private AssetManager 			_assets;
	private DiceWarsGame 			_app;
	private Stack 					_container;
	private VerticalGroup 			_content;
	private Skin 					_skin;
	/**
	 * _y is the top edge; the panel and its items extend downwards from it.
	 */
	private int 					_width, _height, _y, _x, _padding;
	
	public PlayerBar(AssetManager assets, Skin skin) {
		debug("Created");
		this._assets = assets;
		this._skin = skin;
		this._items = new ArrayList<PlayerBarItem>();
		this._players = new ArrayList<Player>();
		// Initial square size is a twelfth of the screen height; build then replaces the height
		// through layoutChildren.
		this._width = this._height = Gdx.graphics.getHeight() / 12;
		this._y = 0;
		this._x = 0;
		this._padding = 10;
		debug("Height: " + DiceWarsGame.Height + " --- " + this._height);
		build();
	}

	public void setWidth(int val) {
		_width = val;
		layoutChildren();
	}
	
	public int getWidth() {
		return _width;
	}
	
	public ArrayList<Player> getPlayers() {
		return _players;
	}
	
	public void setPlayers(ArrayList<Player> val) {
		_players = val;
		rebuildPlayers();
	}
	
	public void setAssetManager(AssetManager val) {
		_assets = val;
		rebuildPlayers();
	}

	public void render() {
		// The outer panel spans from _y - _height up to _y; the inner one is inset by the padding
		// on every side.
		this._background1.draw(DiceWarsGame.batch, _x, _y - _height, _width, _height);
		this._background2.draw(DiceWarsGame.batch, _x + this._padding, _y - _height + this._padding, _width - (this._padding * 2), _height - (this._padding * 2));
		
		for(PlayerBarItem item : this._items) {
			item.render();
		}
	}

    private void buildBackground() {
        debug("buildBackground");
        // With no asset manager the backgrounds stay unbuilt and are tried again on the next
        // build; render draws both nine patches, so they must exist before it runs.
        if(this._assets != null) {
        	// Both nine patches keep 7 pixel borders unstretched on every side.
        	this._background1 = new NinePatch(this._assets.getTexture("sprites/blue_panel.png"), 7, 7, 7, 7);
        	this._background2 = new NinePatch(this._assets.getTexture("sprites/grey_panel.png"), 7, 7, 7, 7);

            this._backgroundBuilt = true;
        }
    }

	public void setPadding(float padding) {
		debug("setPadding: " + padding);
		this._padding = (int)padding;
		layoutChildren();
	}

	public void setPosition(float x, float y) {
		debug("setPosition: " + x + " : " + y);
		this._x = (int)x;
		this._y = (int)y;
		layoutChildren();
	}

	public void setSize(float width, float height) {
		debug("setSize: " + width + " : " + height);
		this._width = (int)width;
		this._height = (int)height;
		layoutChildren();
	}

	public void rebuildPlayers() {
		debug("rebuildPlayers");
        // Disposing unregisters each old item from its player and frees its textures before build
        // replaces the list.
        for(PlayerBarItem item : this._items) {
        	item.dispose();
        }
		build();
	}

	private void build() {
		debug("build");
		
        if(!this._backgroundBuilt) {
        	buildBackground();
        }
        
        this._items.clear();
		for(Player player : this._players) {
			PlayerBarItem item = new PlayerBarItem(player, this._assets, this._skin);
			this._items.add(item);
		}
		
		layoutChildren();
	}

	// Stacks the items downwards from _y; the bar height follows the item count.
	private void layoutChildren() {
		// Items leave two paddings on each side, one for the inner panel inset and one as a gap.
		// Example: width 100 and padding 10 give items of 60, and three items give a height of 3 *
		// 60 + 40 = 220.
		int itemSize = this._width - (this._padding * 4);
		this._height = (this._items.size() * itemSize) + (this._padding * 4);
		int i = 0;
		for(PlayerBarItem item : this._items) {
			item.setWidth(itemSize);
			item.setHeight(itemSize);
			item.setX(this._x + (this._padding * 2));
			// Each item sits one item size lower than the last, below a gap of two paddings; with
			// _y 500 and the sizes above, item 0 is at y 430 and item 1 at 370.
			item.setY(this._y - ((i+1) * itemSize) - (this._padding * 2));
			Gdx.app.log("Test", "Y: " + item.getY() + " Size: " + itemSize + " y: " + this._y);
			i++;
		}
	}

	private void debug(String msg) {
		if(this._debug) {
			Gdx.app.log("PlayerBar", msg);
		}
	}
}
