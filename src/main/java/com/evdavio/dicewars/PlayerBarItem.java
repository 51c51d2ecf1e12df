/*
 * Shows one player's entry: a square in the player's color with its power drawn as centred text,
 * and a tinted highlight drawn behind it while the player is active. The item observes its Player;
 * each notification refreshes the active flag and posts a power refresh to the render thread. It
 * owns a font, a highlight texture and a fill texture, and dispose frees these and drops the
 * observer registration. The layout setters place the highlight over the whole box and the fill
 * sprite over its centred half.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import java.util.Observable;
import java.util.Observer;

public class PlayerBarItem implements Observer, Disposable {
	private Texture 	_texture;
	private Player 		_player;
	private Color 		_color;
	private Sprite 		_sprite, _highlight;
	private BitmapFont 	_font;
	private int 		_power, 
						_height, 
						_width, 
						_x, 
						_y, 
						_textX, 
						_textY;
	private boolean 	_debug = false, 
						_active;
	private AssetManager _assets;
	private Skin 		_skin;
	private HorizontalGroup _content;
	private Image 		_activeImage;
	
	/**
	 * Registers as an observer at once, so dispose must be called to unregister when the item is
	 * dropped.
	 */
	public PlayerBarItem(Player player, AssetManager assets, Skin skin) {
		debug("created");
		debug(Gdx.files.getLocalStoragePath());
		this._assets = assets;
		this._skin = skin;
		this._player = player;
		this._player.addObserver(this);
		this._color = new Color(1f, 1f, 1f, 1f);
		// Each item loads its own highlight texture and tints it with the player's color, so the
		// color must be set before the item is built.
		this._texture = new Texture(Gdx.files.internal("player-item-highlight.png"));
		this._highlight = new Sprite(this._texture);
		this._highlight.setColor(this._player.getColor());
		this._font = new BitmapFont();
		this._font.getData().setScale(DiceWarsGame.TextScale);
		// Default box size, used until the bar lays the item out.
		this._width = this._height = DiceWarsGame.Height / 10;
		build();
	}

	public void setActive(boolean val) {
		this._active = val;
	}
	
	public boolean getActive() {
		return this._active;	
	}
	
	public Player getPlayer() {
		return this._player;
	}
	
	public void setPlayer(Player val) {
		this._player.deleteObserver(this);
		// build makes a new fill texture in the new player's color, so the old one is freed first.
		this._sprite.getTexture().dispose();
		this._player = val;
		this._player.addObserver(this);
		build();
	}

	public void setX(int val) {
		this._x = val;
		layoutChildren();
	}
	
	public int getX() {
		return this._x;
	}
	
	public void setY(int val) {
		this._y = val;
		layoutChildren();
	}
	
	public int getY() {
		return this._y;
	}
	
	public void setHeight(int val) {
		this._height = val; 
		layoutChildren();
	}
	
	public void setWidth(int val) {
		this._width = val; 
		layoutChildren();
	}
	
	private void build() {
		debug("build");
		this._active = this._player.getActive();
		// The fill pixmap is always a tenth of the game height; layoutChildren later scales the
		// sprite to the box.
		int dimensions = DiceWarsGame.Height / 10;
		Pixmap pixmap = new Pixmap(dimensions, dimensions, Pixmap.Format.RGBA8888);
		pixmap.setColor(this._player.getColor());
		pixmap.fillRectangle(0, 0, dimensions, dimensions);
		this._sprite = new Sprite(new Texture(pixmap));
		// The pixmap is no longer needed once the texture has been made from it.
		pixmap.dispose();
		setPower();
	}
	
	// Caches the player's power and centres its text on the sprite.
	private void setPower() {
		debug("setPower: " + this._player.getPower());
		// Does nothing until the font, sprite and player all exist.
		if(this._font != null && this._sprite != null && this._player != null) {
			this._power = this._player.getPower();
			GlyphLayout layout = new GlyphLayout();
			layout.setText(this._font, _power + "");
			// Centres the text on the sprite. Example: sprite at x 100, width 60, text width 20
			// gives textX 120; y 200, height 60, text height 14 gives textY 237, since the font
			// draws down from that point.
			this._textX = (int) (this._sprite.getX() + (this._sprite.getWidth()  - layout.width)  / 2);
			this._textY = (int) (this._sprite.getY() + (this._sprite.getHeight() + layout.height) / 2);
		}
	}

	public void render() {
		// The highlight is drawn first so that the fill sprite and text lie on top of it.
		if(this._active) {
			this._highlight.draw(DiceWarsGame.batch);
		}
		this._sprite.draw(DiceWarsGame.batch);
		this._font.draw(DiceWarsGame.batch, this._power + "", this._textX, this._textY);
	}

	private void setPosition() {
		debug("setPosition");
		debug("Dimensions: " + this._width + "x" + this._height);
		this._highlight.setX(this._x);
		this._highlight.setY(this._y);
		this._sprite.setX(this._x + (this._width / 4));
		this._sprite.setY(this._y + (this._height / 4));
		setPower();
	}

	private void layoutChildren() {
		debug("layoutChildren");
		// The sprite is half the box and offset by a quarter of it; a 60 by 60 box at (20, 430)
		// gives a 30 by 30 sprite at (35, 445).
		this._highlight.setSize(this._width, this._height);
		this._highlight.setPosition(this._x, this._y);
		this._sprite.setSize(this._width / 2, this._height / 2);
		this._sprite.setPosition(this._x + (this._width / 4), this._y + (this._height / 4));
		// The text position depends on the sprite's position, so it is recomputed after every
		// layout change.
		setPower();
	}
	
	@Override
	public void dispose() {
		debug("dispose");
		// Stops observation and releases the font, the highlight texture and the fill texture.
		this._player.deleteObserver(this);
		this._font.dispose();
		this._texture.dispose();
		this._sprite.getTexture().dispose();
	}
	
	@Override
	public void update(Observable o, Object arg) {
		debug("update");
		if(o != null) {
			debug("Observable: " + o.toString());
		}

		if((Player)o != null) {
			debug("HAS A PLAYER: " + this._player.getID());
			// The map's thread also changes players, and text is laid out on the render thread.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					setPower();
				}
			});
			// The active flag is read from the player, not from arg, so power and activity
			// notifications are handled alike.
			this._active = this._player.getActive();
			if(this._activeImage != null) {
				this._activeImage.getColor().a = (this._active ? 1f : 0f);
			}
		}
		if(arg != null) {
			debug("Arg: " + arg.toString());
		}
	}

	private void debug(String msg) {
		if(this._debug) {
			Gdx.app.log("PlayerBarItem", msg);
		}
	}
}
