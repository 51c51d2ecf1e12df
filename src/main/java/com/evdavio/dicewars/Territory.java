/*
 * A territory groups map tiles and holds its dice strength, its owner and a list of neighboring
 * territories that is kept in both directions. Adding a tile sets the tile's territory and links
 * the territories of that tile's neighbors. Changing the owner rebuilds the tiles of this
 * territory and of every neighbor. Strength is shown on the label of the first tile, and
 * findCenter picks a root tile near the average grid position.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.GridPoint2;

import java.util.ArrayList;
import java.util.Random;

public class Territory {
    /**
     * Starts at 1, so the first territory gets ID 1.
     */
    private static int ID = 1;
    private boolean _debug = false;
    private int _id,
                _strength;
    private Color _color;
    private ArrayList<Tile> _tiles;
    private ArrayList<Territory> _neighbors;
	private BorderType _border;
	private boolean _toggled;
	private Player _player;
    private Tile _root;
	
	public Territory() {
        debug("created: " + ID);
		this._id = ID++;
		// A new territory starts with one die.
		this._strength = 1;
		this._toggled = false;
		this._border = BorderType.NORMAL;
		this._tiles = new ArrayList<Tile>();
		this._neighbors = new ArrayList<Territory>();
	}

	public ArrayList<Tile> getTiles() {
        if(this._tiles == null) {
            this._tiles = new ArrayList<Tile>();
        }
		return this._tiles;
	}

    public Tile getRoot() {
        // Falls back to the first tile until findCenter sets a root, and gives null when there are
        // no tiles.
        return (this._root != null ? this._root : (this._tiles.size() > 0 ? this._tiles.get(0) : null));
    }

	public Color getColor() {
		return this._color;
	}

	public void setColor(Color value) {
		this._color = value;
		paintTiles();
	}

	public int getID() {
		return this._id;
	}

	public void setPlayer(Player value) {
        Player current = this._player;
        // The field is set before the old owner's removeTerritory runs; its power count only
        // follows neighbors whose getPlayer is that owner, so this territory no longer counts for
        // it.
        this._player = value;

        if(current != null) {
		    current.removeTerritory(this);
        }

		buildBorders();
		// Neighbors rebuild their tiles too, so both sides of every shared edge are redrawn.
		for(Territory neighbor : this._neighbors) {
			neighbor.buildBorders();
		}
	}

	public Player getPlayer() {
		return this._player;
	}

	public int getStrength() {
		return this._strength;
	}

	public void setStrength(int value) {
		this._strength = value;
		// The number lives on the first tile's label, not on the root, so at least one tile must
		// exist.
		this._tiles.get(0).getLabel().setText("" + this._strength);
		this._tiles.get(0).getLabel().invalidate();
	}

	public int getNeighborCount() {
		return this._neighbors.size();
	}
	
	public ArrayList<Territory> getNeighbors() {
		return this._neighbors;
	}

	public BorderType getBorderType() {
		return this._border;
	}
	
	public void addTile(Tile tile) {
		debug("addTile");
		this._tiles.add(tile);
		tile.setTerritory(this);
		
		// addNeighbor ignores this territory itself and any territory already listed.
		for(Tile neighbor : tile.getNeighbors()) {
			addNeighbor(neighbor.getTerritory());
		}
	}

	public boolean hasTile(Tile tile) {
		return this._tiles.contains(tile);
	}

	private void paintTiles() {
		debug("paintTiles");
	}
	
	private void setPlayerForTiles() {
		buildBorders();
		
	}
	
	public void buildBorders() {
		debug("buildBorders");
		for(Tile tile : this._tiles) {
			tile.setBorders();
			tile.build(false, 0, 0);
		}
	}

	public void render(Batch batch) {
	}
	
	public void setBorder(BorderType type) {
		debug("setBorder");
		this._border = type;
		for(Tile tile : this._tiles) {
			tile.build(false, 0, 0);
		}
	}

	public void clearOverlay() {
		debug("clearOverlay");
		for(Tile tile : this._tiles) {
			tile.clearOverlay();
		}
	}
	
	public void setOverlay(String type) {
		debug("setOverlay: " + type);
		for(Tile tile : this._tiles) {
			tile.setOverlay(type);
		}
	}

	public void findNeighbors() {
		debug("findNeighbors");
		ArrayList<Territory> neighbors = new ArrayList<Territory>();

		for(Tile t : this._tiles) {
			for(Tile o : t.getNeighbors()) {
				// Collects each other territory that touches any tile once; the result only goes
				// to the debug log and _neighbors is left as it is.
				if(o.getTerritory() != this && !neighbors.contains(o.getTerritory())) {
					neighbors.add(o.getTerritory());
				}
			}
		}
		
		String string = "Current: ";
		for(Territory terr : this._neighbors) {
			string += terr.getID() + " ";
		}
		debug(string);
		string = "New: ";
		for(Territory terr : neighbors) {
			string += terr.getID() + " ";
		}
		debug(string);
	}

	public void addArmy() {
		debug("addArmy");
		this._strength++;
		// Uses the same first-tile label as setStrength.
		this._tiles.get(0).getLabel().setText("" + this._strength);
		this._tiles.get(0).getLabel().invalidate();
	}
	
	public void refresh() {
		findCenter();
		paintTiles();
	}

	// Picks the tile closest to the average tile position, ties broken at random.
	public void findCenter() {
		debug("findCenter");
		int dx = 0 , dy = 0;
		// With no tiles the root is left unchanged.
		if(this._tiles != null && this._tiles.size() != 0) {
            for (Tile tile : this._tiles) {
                dx += tile.getCol();
                dy += tile.getRow();
            }
			debug("Totals: Tiles: " + this._tiles.size() + "   dx: " + dx + "   dy: " + dy);
			float spareX = ~0;
			float spareY = ~0;
			float min = -1f;
			Tile center = null;
            Random rand = new Random();
            // Average column and row, rounded; columns 2, 3 and 5 give 10 / 3 = 3.33, rounded to
            // 3.
            float cx = Math.round( (dx * 1.0f) / this._tiles.size() );
            float cy = Math.round( (dy * 1.0f) / this._tiles.size() );
			GridPoint2 coord = new GridPoint2( (int)cx, (int)cy );
			for(Tile tile : this._tiles) {
                // A tile exactly on the average is taken at once.
                if(tile.getCol() == coord.x && tile.getRow() == coord.y) {
                    center = tile;
                    break;
                }

                GridPoint2 other = new GridPoint2( tile.getCol(), tile.getRow() );
                float distance = coord.dst2(other);
                // dst2 is the squared distance. The first tile is always taken, a strictly closer
                // tile always replaces the current pick, and a tile at the same distance replaces
                // it only when the coin flip gives 0. For two tiles both at distance 1, the second
                // wins half the time.
                if(((min == -1f || distance <= min) && !(min == distance && rand.nextInt(2) == 1))) {
                    min = distance;
                    center = tile;
                }
			}
            if (center != null) {
                this._root = center;
                paintTiles();
            }
		}
	}

    public void addNeighbor(Territory other) {
        if(this._neighbors == null) {
            this._neighbors = new ArrayList<Territory>();
        }
        // Links both ways; the inner call finds this territory already listed and stops, so the
        // recursion ends after one step.
        if(!this._neighbors.contains(other) && other.getID() != this._id) {
            this._neighbors.add(other);
            other.addNeighbor(this);
        }
    }

    public void destroy() {
        debug("destroy");
    }
    
    @Override
    public boolean equals(Object territory) {
        if(territory instanceof Territory) {
            // Territories are equal when their IDs match.
            return (((Territory)territory).getID() == this._id);
        }
        return false;
    }

    private void debug(String msg) {
    	if(this._debug) {
			Gdx.app.log("Territory", msg);
    	}
    }
}
