/*
 * One hexagonal map cell: it keeps its grid column and row, a pixel position, links to up to six
 * neighbours and its owning Territory. From these it paints a Pixmap into a background sprite and
 * a highlight overlay sprite. Each side's border strip is picked by comparing this tile's
 * territory and player with the neighbour on that side. Neighbours and territory must be set
 * before build (called by setStage and toggle) so that borders and colours are right. render, drag
 * and the overlay methods act on sprites that only exist once createTexture has run with a
 * territory.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;

public class Tile {

	/**
	 * Shared counter; each new tile takes the next value as its id, starting at 1, and equals and
	 * hashCode rely on it.
	 */
	static private int ID = 1;
	public static int Size = 256;
	
	/**
	 * Multiplies grid spacing in setPosition and border thickness in drawBorder, but not the
	 * Size-by-Size texture.
	 */
	public static float Scale = 1.0f;
	protected int _x,_y,_width,_height;	
	protected float _dx,_dy;
	protected int _id;
	protected int _row,_col;
	protected Territory _territory;
	protected ArrayList<Tile> _neighbors;	
	protected Tile _neighborTopLeft;
	protected Tile _neighborTopRight;
	protected Tile _neighborRight;
	protected Tile _neighborBottomRight;
	protected Tile _neighborBottomLeft;
	protected Tile _neighborLeft;
	/**
	 * Hexagon corners in pixmap coordinates, where y grows downward, going clockwise from the top
	 * middle: 0 (w/2,0), 1 (w,h/4), 2 (w,3h/4), 3 (w/2,h), 4 (0,3h/4), 5 (0,h/4).
	 */
	protected GridPoint2[] _vertices;
	protected Stage _stage;
	private Label _label;
	protected float _textX,_textY;
	/**
	 * Indexed 0 to 5 as TopLeft, TopRight, Right, BottomRight, BottomLeft, Left, the same order
	 * used by setBorders and drawBorder.
	 */
	protected BorderStyle[] _borders;
	protected GlyphLayout _textLayout;		
	protected Sprite _sprite;
	protected Sprite _overlay;
	protected Texture _background;
	protected Color _color;
	protected Color _borderColor;
	
	protected boolean _toggled = false;
	
	protected boolean _debug = false;
	
	
	private BitmapFont font;
	
	public Tile(int x,int y) {
		
		debug("created");
		_id = Tile.ID++;
		_row = y;
		_col = x;
		_neighbors = new ArrayList<Tile>();
		// Must run before setVertices, because it is what sets _width and _height; without it
		// every vertex would be at zero.
		setPosition(0,0);
		_vertices = new GridPoint2[6];
		setVertices();
		_borders = new BorderStyle[6];	
		_textLayout = new GlyphLayout();
		_color = Color.BLACK;
		
	}
	
	
	public int getID() { return _id; }
	public int getRow() {return _row; }
	public int getCol() {return _col; }
	/**
	 * Counts only the six directional slots, so it can be lower than the size of _neighbors when
	 * addNeighbor got an unknown location name.
	 */
	public int getNeighborCount() {
		int i = 0;
		if (_neighborTopLeft != null) { i++; }
		if (_neighborTopRight != null) { i++; }
		if (_neighborRight != null) { i++; }
		if (_neighborBottomRight != null) { i++; }
		if (_neighborBottomLeft != null) { i++; }
		if (_neighborLeft != null) { i++; }
		
		return i;
	}
	public Label getLabel() { return _label; }
	public int getX() { return _x; }
	public int getY() { return _y; }
	public Color getColor() { return _color; }
	/**
	 * The border colour is the fill lightened by 0.25 per channel, capped at 1; for example, grey
	 * 0.6 gives a border of 0.85.
	 */
	private void setColor(Color value) {
		_color = value;
		float diff = 0.25f;
		float r,g,b;
		
		if (_color.r + diff > 1) { r = 1; } else { r = _color.r + diff; }
		if (_color.g + diff > 1) { g = 1; } else { g = _color.g + diff; }		
		if (_color.b + diff > 1) { b = 1; } else { b = _color.b + diff; }
		_borderColor = new Color(r,g,b,1f);
		
		
	}
	
	public Territory getTerritory() { return _territory; }
	public void setTerritory(Territory value) { _territory = value; }
	
	public ArrayList<Tile> getNeighbors() { return _neighbors; }

	private void setPosition(int x,int y) {
		debug("setPosition");
		_width = Tile.Size;
		_height = Tile.Size;
			
		
		// Odd rows shift right by half a width, and rows step by three quarters of a height so the
		// hexes interlock; for Size 256, Scale 1, col 2, row 1: x = 512 + 128 = 640 and y = 192.
		_x = (int)((_width * Tile.Scale * _col + x) + (_row % 2 == 1 ? (int)(_width * Tile.Scale * 0.5f) : 0));
		_y = (int)(-(y) + (_height * Tile.Scale * _row * 0.75f));
		
		if (_label != null) { _label.setPosition(_x + _textX, _y + _textY); }
	}
	
	/**
	 * The label starts with text "1" and is inserted at index 0 of the actor list, so it is drawn
	 * before the other actors. build then runs without moving the tile.
	 */
	public void setStage(Stage val,Skin skin) {
		_stage = val;
		_label = new Label("1",skin);
		_label.setFontScale(DiceWarsGame.TextScale * 1.5f);
		_stage.getActors().insert(0, _label);
		
				
		this.build(false,0,0);			
	}
	
	/**
	 * Sum of the absolute column and row differences; for example, (0,0) to (2,1) gives 3.
	 */
	public float distance(Tile other) { 
		return Math.abs(other.getCol() - this._col) + Math.abs(other.getRow() - this._row);
	}

	/**
	 * Draws nothing unless the static game batch exists and a background texture has been built;
	 * drawing itself uses the batch passed in.
	 */
	public void render(Batch batch) {
		if (DiceWarsGame.batch != null) {			
			if (_background == null) {
				debug("Background null");
			} else {			
			_sprite.draw(batch);
			_overlay.draw(batch);			
			}
		}
	}
	
	public void toggle() { 
		_toggled = !_toggled;
		this.build(false,0,0);	
	}
	
	/**
	 * Skips the fill if any corner is null.
	 */
	private void renderTriangle(Pixmap map, GridPoint2 v1,GridPoint2 v2,GridPoint2 v3) { 		
		if (v1 != null && v2 != null && v3 != null)
			map.fillTriangle(v1.x, v1.y, v2.x, v2.y, v3.x, v3.y);		
	}
		
	
	/**
	 * Used for rendering the borders of tiles: fills the strip along the
	 * given side, thick or thin depending on its border style.
	 */
	private void drawBorder(Pixmap map,Border side) {				
		GridPoint2 mid1 = null, mid2 = null, outer1 = null, outer2 = null;			
		int thick,thin;
		// For size 256: thick is 16 px and thin is 4 px; thin never drops below 1, while thick can
		// reach 0 below size 16.
		float size = Tile.Size * Tile.Scale;
				
		thick = (int)size / 16;
		thin = Math.max(1, (int) size / 64);				
					
		
		switch(side) {
		
		case TOP_LEFT:				
			outer1 = _vertices[5];
			outer2 = _vertices[0];
			
			// A NONE side draws nothing and returns. A TOGGLED side takes the thin width, since
			// only THICK picks the thick one.
			if (_borders[0] != BorderStyle.NONE) {
				int t = (_borders[0] == BorderStyle.THICK ? thick : thin);	
				mid1 = new GridPoint2(outer1.x,outer1.y + t);
				mid2 = new GridPoint2(outer2.x + t + 1, outer2.y + (int)t/2);
				
			} else { return; }
		break;
		
		case TOP_RIGHT:
			outer1 = _vertices[0];
			outer2 = _vertices[1];
			
			if (_borders[1] != BorderStyle.NONE) {
				int t = (_borders[1] == BorderStyle.THICK ? thick : thin);		
				
				mid1 = new GridPoint2(outer1.x - t - 1,outer1.y + (int)t/2);
				mid2 = new GridPoint2(outer2.x,outer2.y + t);
				
			} else { return; }

		break;
		
		case RIGHT:
			outer1 = _vertices[1];
			outer2 = _vertices[2];	
			
			if (_borders[2] != BorderStyle.NONE) {
				int t = (_borders[2] == BorderStyle.THICK ? thick : thin);		
				
				mid1 = new GridPoint2(outer1.x - t,outer1.y - (int)t/2);
				mid2 = new GridPoint2(outer2.x - t,outer2.y + t/2);
				
			} else { return; }

		break;
		

		case BOTTOM_RIGHT:
			outer1 = _vertices[2];
			outer2 = _vertices[3];
			
			if (_borders[3] != BorderStyle.NONE) {
				int t = (_borders[3] == BorderStyle.THICK ? thick : thin);		
				
				mid1 = new GridPoint2(outer1.x,outer1.y - t);
				mid2 = new GridPoint2(outer2.x - t,outer2.y - (int)t/2);
				
			} else { return; }

		break;
		

		case BOTTOM_LEFT:
			outer1 = _vertices[3];
			outer2 = _vertices[4];
			
			if (_borders[4] != BorderStyle.NONE) {
				int t = (_borders[4] == BorderStyle.THICK ? thick : thin);	
				
				mid1 = new GridPoint2(outer1.x + t + 1,outer1.y - t/2);
				mid2 = new GridPoint2(outer2.x, outer2.y - t);
				
			} else { return; }
			
		break;
		
		case LEFT:
			outer1 = _vertices[4];
			outer2 = _vertices[5];	
			
			if (_borders[5] != BorderStyle.NONE) {
				int t = (_borders[5] == BorderStyle.THICK ? thick : thin);	
				
				mid1 = new GridPoint2(outer1.x + t,outer1.y + t/2);
				mid2 = new GridPoint2(outer2.x + t,outer2.y - t/2);
				
			} else { return; }

		break;		
		
		}
			
		// The two triangles together fill the quad between the outer edge (outer1 to outer2) and
		// its inward-shifted copy (mid1 to mid2).
		renderTriangle(map,outer1,mid1,mid2);		
		renderTriangle(map,outer1,outer2,mid2);			
		
	}	
	
	public void destroy() { 
		
		debug("destroy");		
	}

	/**
	 * Moves the tile by a delta, adding x and subtracting y. The sprites and, if present, the
	 * label follow; the sprites must already have been built.
	 */
	public void drag(float x, float y) { 
		
			_x += x; 
			_y -= y;
			 
			_sprite.setPosition(_x,_y);		
			_overlay.setPosition(_x,_y);
			if (_label != null) { 
				_label.setPosition(_x + _textX, _y + _textY);
				Gdx.app.log("Tile", "Label @ " + _label.getX() + "," + _label.getY());
			}
	}
	

	public void clearOverlay() {
		_overlay.setAlpha(0);
	}
	/**
	 * Sprite.setColor also resets alpha, so the overlay ends fully opaque in white for "selected"
	 * and red for "defending". Any other type keeps its previous tint at alpha 1.
	 */
	public void setOverlay(String type) {
		_overlay.setAlpha(1);
		if (type.equals("selected")) { _overlay.setColor(new Color(1f,1f,1f,1.0f)); }
		if (type.equals("defending")) { _overlay.setColor(new Color(1f,0,0,1.0f)); }
	}	
	
	public void fling(float dx,float dy) {
	
		this._dx = dx / 25;
		this._dy = dy / -25;
	}
	
	/**
	 * The list holds each tile once, with contains using id equality. The named slot is
	 * overwritten by a later call with the same location.
	 */
	public void addNeighbor(Tile other,String location) {
		debug("addNeighbor: " + other.getCol() + "," + other.getRow() + ":" + location);
		if (!_neighbors.contains(other)) { _neighbors.add(other); }
		
		if (location.equals("TopLeft")) { _neighborTopLeft = other; }
		if (location.equals("TopRight")) { _neighborTopRight = other; }
		if (location.equals("Right")) { _neighborRight = other; }
		if (location.equals("BottomRight")) { _neighborBottomRight = other; }
		if (location.equals("BottomLeft")) { _neighborBottomLeft = other; }
		if (location.equals("Left")) { _neighborLeft = other; }
	}
	
	
	/**
	 * Needs a territory, since it reads its id.
	 */
	public void dump() { 
		debug("@" + _col + "," + _row);
		debug("Territory: " + _territory.getID());
		for (int b = 0; b < 6; b++) {
			debug("Border " + b + ": " + _borders[b]);
		}
	}
		
	/**
	 * Rules are checked in this order: toggled gives TOGGLED; a missing neighbour gives THICK;
	 * same territory gives NONE; a selected or defending territory gives THICK; same player gives
	 * THIN, otherwise THICK. A tile with no territory also gets THICK.
	 */
	private BorderStyle pickBorder(Tile other) {
		if (_toggled) { return BorderStyle.TOGGLED; }
		if (other == null) { 
			debug("Other is Null");
			return BorderStyle.THICK; 
		}
		
		if (_territory != null) { 
			debug("Tile: " + _col + "x" + _row);
			
			// The neighbour is assumed to have a territory whenever this tile has one.
			if (other.getTerritory().equals(_territory)) { return BorderStyle.NONE; }
			if (_territory.getBorderType() != BorderType.NORMAL) { return BorderStyle.THICK; }
			if (other.getTerritory().getPlayer() == _territory.getPlayer()) {
				return BorderStyle.THIN;
			} else {
				return BorderStyle.THICK;
			}
		} else {
			debug("No Territory!");
		}
		
				
		return BorderStyle.THICK;
		
	}
	
	public void zoomIn() { 
		
		debug("zoomIn");
		
	}
	
	public void zoomOut() { 
		
		debug("zoomOut");

	}
	
	public void setBorders() { 
		debug("setBorders: " + this.getNeighborCount());
		
		_borders[0] = pickBorder(_neighborTopLeft);
		_borders[1] = pickBorder(_neighborTopRight);
		_borders[2] = pickBorder(_neighborRight);
		_borders[3] = pickBorder(_neighborBottomRight);
		_borders[4] = pickBorder(_neighborBottomLeft);
		_borders[5] = pickBorder(_neighborLeft);		
		
		
		
	}
		
	
	/**
	 * Order matters: position, then corners, then border styles, then the texture, which reads
	 * both, then label centring. The label is centred in the unscaled Size box, at (Size − width ×
	 * fontScale) / 2.
	 */
	public void build(boolean position,int x,int y) {
		if (position) { setPosition(x,y); }
		setVertices();
		setBorders();
		createTexture();
		if (_label != null) {
			_textX = (Tile.Size - (_label.getWidth() * _label.getFontScaleX())) / 2;
			_textY = (Tile.Size - (_label.getHeight() * _label.getFontScaleY())) / 2;
			_label.setPosition(_x + _textX, _y + _textY); 
			Gdx.app.log("Tile", "Label @ " + _label.getX() + "," + _label.getY());			
		}		
	}
	
	protected void createTexture() {
		debug("createTexture");
		
		// Without a territory, no texture or sprites are made.
		if (_territory == null) {
			return;
		} 
		
		if (_territory.getPlayer() != null) {
			_color = _territory.getPlayer().getColor();
			_borderColor = _territory.getPlayer().getBorderColor();
		} else { 
			
			setColor(new Color(0.6f,0.6f,0.6f,1f));
		}
		
		debug("Color: " + _color);
		debug("Border Color: " + _borderColor);
		
		Pixmap pixmap = new Pixmap(Tile.Size,Tile.Size,Pixmap.Format.RGBA8888);
		// With blending off, border pixels replace the fill outright instead of mixing with it.
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setColor(_color);
		
		renderTriangle(pixmap,_vertices[5],_vertices[0],_vertices[1]);  	// Top
    	renderTriangle(pixmap,_vertices[2],_vertices[3],_vertices[4]);	// Bottom
    	
    	// The rectangle from (0,h/4) with height h/2 fills the band between the top and bottom
    	// triangles.
    	pixmap.fillRectangle(_vertices[5].x,_vertices[5].y,_width,(int)(_height * 0.5f)); // Middle
    	
    	
		// Only SELECTED and DEFENDING override the normal border colour, and toggling overrides
		// all of them with cyan.
		switch(_territory.getBorderType()) {
		case NORMAL:
	    	pixmap.setColor(_borderColor);
		break;
		case SELECTED:
			pixmap.setColor(new Color(1f,1f,0,1f));
		break;
		
		case DEFENDING:
			pixmap.setColor(new Color(1f,0,0,1f));
		break;
		}
		
		if (_toggled) { pixmap.setColor(new Color(0,1f,1f,1f)); }								
		drawBorder(pixmap,Border.TOP_LEFT);
		drawBorder(pixmap,Border.TOP_RIGHT);
		drawBorder(pixmap,Border.RIGHT);
		drawBorder(pixmap,Border.BOTTOM_RIGHT);
		drawBorder(pixmap,Border.BOTTOM_LEFT);
		drawBorder(pixmap,Border.LEFT);
		
		// The previous background and overlay textures are replaced here, so they are freed.
		if (_background != null) { _background.dispose(); _overlay.getTexture().dispose(); }
		_background = new Texture(pixmap);			
		_sprite = new Sprite(_background);				
		_sprite.setX(_x);
		_sprite.setY(_y);		
	
		// The pixels have been copied into the Texture, so the Pixmap is no longer needed.
		pixmap.dispose();
    	

		/* TILE OVERLAY */
		
		Pixmap ol = new Pixmap(Tile.Size,Tile.Size,Pixmap.Format.RGBA8888);
		ol.setBlending(Pixmap.Blending.None);
		// The overlay has the same hex shape in translucent white, tinted red and set to alpha 0,
		// so it stays hidden until setOverlay.
		ol.setColor(new Color(1f,1f,1f,0.3f));

		renderTriangle(ol,_vertices[5],_vertices[0],_vertices[1]);
    	renderTriangle(ol,_vertices[2],_vertices[3],_vertices[4]);
    	
    	ol.fillRectangle(_vertices[5].x,_vertices[5].y,_width,(int)(_height * 0.5f));
    	    	    		
		_overlay = new Sprite(new Texture(ol));		
		_overlay.setX(_x);
		_overlay.setY(_y);
		_overlay.setColor(new Color(1f,0,0,1f));
		_overlay.setAlpha(0);
		ol.dispose();		
		
		
    	
	}
	
	

	/**
	 * Straight-line distance in grid units; for example, (0,0) to (3,4) gives 5.
	 */
	public double distanceTo(Tile other) {
		return Math.sqrt(((this._col - other.getCol()) * (this._col - other.getCol())) + ((this._row - other.getRow()) * (this._row - other.getRow())));
	}
	
	/**
	 * Uses _width and _height, which equal the unscaled Size, so the corners always match the
	 * Size-by-Size texture.
	 */
	public void setVertices() {
    	GridPoint2 gp0 = new GridPoint2((int)Math.floor(_width * 0.5f),(int)Math.floor(0));
    	_vertices[0] = gp0;
    	GridPoint2 gp1 = new GridPoint2((int)Math.floor(_width),(int)Math.floor(_height * 0.25f));
    	_vertices[1] = gp1;
    	GridPoint2 gp2 = new GridPoint2((int)Math.floor(_width),(int)Math.floor(_height * 0.75f));
    	_vertices[2] = gp2;
    	GridPoint2 gp3 = new GridPoint2((int)Math.floor(_width * 0.5f),(int)Math.floor(_height));
    	_vertices[3] = gp3;
    	GridPoint2 gp4 = new GridPoint2((int)Math.floor(0),(int)Math.floor(_height * 0.75f));
    	_vertices[4] = gp4;
    	GridPoint2 gp5 = new GridPoint2((int)Math.floor(0),(int)Math.floor(_height * 0.25f));
    	_vertices[5] = gp5;
	
    	
		
	}
	
	/**
	 * Two tiles are equal only when they share an id, and hashCode follows the same id, so the two
	 * stay consistent.
	 */
	@Override
	public boolean equals(Object tile) { 
		return (tile instanceof Tile && ((Tile)tile).getID() == this._id);		
		
	}
	
	@Override
	public int hashCode() { 
		return _id + 623;
	}
	
	/**
	 * Logs only when _debug is set, which is false by default.
	 */
	protected void debug(String msg) {
		if (_debug) {
			Gdx.app.log("Tile", msg);
		}
	}
}
