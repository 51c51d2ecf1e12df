/*
 * Generates a hex-grid map of player territories on a background thread, then draws, pans, zooms
 * and hit-tests it. setGame, setStage, setSkin and setSize must come before create, which starts a
 * daemon thread whose run builds the map: buildTileList allocates the grid, and buildTerritories
 * drops spaced seeds, hands them to players in turn, grows them until all touch, fills gaps and
 * gives out armies. The _tiles grid and _tileList hold the same tile objects. Progress reaches
 * Observers through updateStatus, and seed labels and the first tile build are posted to the
 * render thread.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class Map extends Observable implements Runnable {

	/**
	 * A separate type from the package-level MapSize enum; setSize takes this nested one.
	 */
	public enum MapSize { SMALL, MEDIUM, LARGE };
	
	/**
	 * When false, debug prints nothing; the zoom methods switch it on just around their size and
	 * position logs.
	 */
	private boolean _debug = false;

	/**
	 * Stays false until build has seeded and grown the territories; render draws nothing while it
	 * is false.
	 */
	private boolean _ready = false;
	/**
	 * Set for the duration of a zoom step, so a zoom call that arrives meanwhile is ignored.
	 */
	private boolean _busy;
	private int _numTerritories;
	private int _mapWidth;
	private int _mapHeight;
	private MapSize _size;
	private ArrayList<Territory> _territories;
	/**
	 * Placed tiles indexed [column][row]; a null cell is open land that growth and gap filling may
	 * take.
	 */
	private Tile[][] _tiles;
	private ArrayList<Tile> _tileList;	// for quick array-like iteration through tiles
	/**
	 * Pan offset in pixels, summed by drag and shifted by zooming; getTile subtracts it, and
	 * rebuilds pass it to Tile.build.
	 */
	private int _offsetX;
	private int _offsetY;
	private Thread _thread;
	private String _status;
	private Stage _stage;
	private Game _game;
	private Skin _skin;
	private List _listeners = new ArrayList();
	
	/**
	 * Only the territory list exists after construction; the grid and tile list stay null until
	 * buildTileList, which is why drag checks for null.
	 */
	public Map() {
		debug("created");
		
		_territories = new ArrayList<Territory>();
	}
	
	public void setGame(Game val) {
		_game = val;
	}
	
	public boolean isBusy() { return _busy; }
	
	public boolean isReady() { return _ready; }
	
	public String getStatus() { return _status; }
	
	public void setStage(Stage val) {
		_stage = val;
	}
	
	public void setSkin(Skin val) {
		_skin = val;
	}
	
	public synchronized void addListener(EventListener listener)  {
	     if (!_listeners.contains(listener))
	    	 _listeners.add(listener);
	}
	
	public synchronized void removeListener(EventListener listener)   {
	    _listeners.remove(listener);
	}
	
	/**
	 * Builds one event and hands it to each listener in registration order, under the same lock as
	 * addListener and removeListener.
	 */
	public synchronized void emitEvent(MapEventType type) {
		debug("emitEvent: " + type );
		MapEvent event = new MapEvent( this, type);
		Iterator listeners = _listeners.iterator();
		while ( listeners.hasNext() ) {
			( (EventListener)listeners.next() ).onEvent(event);
		}
	}
	
	/**
	 * Tiles are drawn first and territories after, so territory drawing lands on top.
	 */
	public void render(Batch batch) {
		if ( _ready ) {
			for ( Tile tile : _tileList ) {
				tile.render(batch);
			}
			
			for ( Territory territory : _territories ) {
				territory.render(batch);
			}
		}
	}
	
	/**
	 * A new build thread starts only when none is running, so repeated calls during a build do
	 * nothing; errors from starting it are only logged.
	 */
	public void create() {
		debug("create");
		
    	try {
    		if ( _thread == null || !_thread.isAlive() ) {
    			_thread = new Thread(this,"map");
    			// The build waits on the render thread, so it must not keep a closed program alive.
    			_thread.setDaemon(true);
    			_thread.start();
    		}
    	} catch ( IllegalThreadStateException ex ) {
    		debug("Error: " + ex.getMessage());
    	} catch ( Exception ex ) {
    		debug("Error: " + ex.getMessage());
    	}
	}
	
	/**
	 * Destroys any previous tiles and territories, then picks the territory count and grid
	 * dimensions; must run before create, since the build reads these values.
	 */
	public void setSize(MapSize size) {
		debug("setSize: " + size );
		
		_size = size;
		
		clear();
		
		switch (_size) {
		case SMALL: 
			_numTerritories = 15;
			_mapWidth = 16;
			_mapHeight = 16;
			break;
		case MEDIUM: 
			_numTerritories = 20;
			_mapWidth = 24;
			_mapHeight = 24;
			break;
		case LARGE: 
			_numTerritories = 25;
			_mapWidth = 32;
			_mapHeight = 32;
			break;
		}
		
		// One tile width per column plus one spare; for example a width of 850 over a 16-column
		// map gives 850 / 17 = 50 before setTileSize snaps it.
		Tile.Size = DiceWarsGame.Width / (_mapWidth + 1);
		
		setTileSize();
		
		debug("Tile Size: " + Tile.Size);
	}
	
	/**
	 * Accepts a cell only if it is off the border and Tile.distance to each tile already in
	 * _tileList is at least 4. The candidate from getOpenTile is in _tiles but not yet in
	 * _tileList, so it is never compared with itself. Keeping seeds off the border also keeps all
	 * six ring cells that growSeedTile adds inside the grid.
	 */
	private boolean isValidSeedTile(Tile tile) {
		boolean result = false;
		
		// don't put seed tiles on the outer edges of the map or too close to another territory
		if (tile.getCol() != 0 && tile.getRow() != 0 && tile.getCol() != _mapWidth - 1 && tile.getRow() != _mapHeight - 1) {
			result = true;
			for ( int i = 0; i < _tileList.size(); i++) {
				Tile current = _tileList.get(i);
				
				if ( tile.distance(current) < 4 ) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Converts a screen point into the hex tile under it, or null outside the grid. An open cell
	 * that touches at least one tile is filled on the spot with a new tile that joins a random
	 * neighbor's territory.
	 */
	public Tile getTile(float x, float y) {
		float localX = x - _offsetX;
		float localY = y - _offsetY;
		
		float size = Tile.Size * Tile.Scale;
		
		int dy = (int)(DiceWarsGame.Height - localY);		// invert y position
		
		// Counts quarter-tile bands from the top; rows sit three bands apart, so bands 3r+1 and
		// 3r+2 lie wholly in row r while band 3r is where row r's pointed top overlaps row r-1.
		// With a 64-pixel tile a point 100 pixels down is in band 6, the overlap above row 2.
		dy = (int)((double)dy / (size * 0.25));		// round to collision grid
		
		int col;
		int row;
		Tile tile;
		
		if ( dy % 3 == 0 ) {							// on a base collision row (evenly divisible y)
			// The overlap band is split into half-tile columns; in each, a diagonal from corner to
			// corner (x equal to twice y, or twice the band height minus y) separates the two
			// rows, and its slope flips with the half-column's parity and the row's parity.
			col = (int)( localX / (size * 0.5 ));	// x col
			row = 0;
			// Point position inside its half-column and inside the band, measured from that cell's
			// top-left corner.
			int localCol = (int)(localX - col * size * 0.5);	// actual tile x - collision section
			int localRow = (int)(DiceWarsGame.Height - localY - (dy * size * 0.25));		// actual tile y - collision section
			
			// Points on the upper side of the diagonal belong to the row above, hence the
			// decrement; a decrement from row 0 gives -1, which the bounds check turns into null.
			if ( col % 2 == 0 ) {
				row = (int)(dy / 3);
				
				if ( (dy / 3) % 2 == 0 ) {		// even vertical pieces, so local x needs to clear -1 row collision set
					if ( localCol < ( (size * 0.25) - localRow) * 2 )
						row--;
				} else {
					if (localCol > (localRow * 2) )
						row--;
				}
			} else {
				row = (int)(dy / 3);
				
				if ( (dy / 3) % 2 == 0 ) {		// even vertical pieces, so local x needs to clear -1 row collision set
					if (localCol > (localRow * 2) )
						row--;
				} else {
					if ( localCol < ( (size * 0.25) - localRow) * 2 )
						row--;
				}
			}
			
			// Odd rows are drawn half a tile to the right, so the shift is undone before dividing
			// by tile width; it uses the row chosen after the diagonal test.
			if ( row % 2 == 1 ) {
				localX -= size / 2;
			}
		} else {
			row = (int)(dy / 3);
			
			if ( row % 2 == 1 ) {
				localX -= size / 2;
			}
		}
		
		// floor rather than a cast, so a point just left of column 0 gives -1 and is rejected
		// instead of landing in column 0.
		col = (int)Math.floor(localX / size);
		if ( row >= _mapHeight || col >= _mapWidth || row < 0 || col < 0 ) {
			tile = null;
		} else {
			debug("Look for Tile @ " + col + "," + row);
			tile = _tiles[col][row];
			
			// Empty cell: a trial tile is made and kept only if at least one placed tile touches
			// it.
			if ( tile == null ) {
				tile = new Tile(col, row);
				getNeighbors(tile);
				debug("Neightbors: " + tile.getNeighborCount());
				if ( tile.getNeighborCount() == 0 )
					return null;
				
				_tiles[col][row] = tile;
				_tileList.add(tile);
		
				// randomly merge the new tile into one of its neighbor territories
				Random rand = new Random();
				((Tile)tile.getNeighbors().get(rand.nextInt(tile.getNeighborCount()))).getTerritory().addTile(tile); 
				tile.build(false, 0, 0);
				
				// rebuild tile and neighbor tile borders
				for (Tile t : tile.getNeighbors()) {
					// The neighbors were linked before the new tile existed, so their lists and
					// borders are refreshed to include it.
					getNeighbors(t);
					t.build(false, 0, 0);
				}
				
				// Every tile is rebuilt at the current offsets, which places the new tile with the map.
				for (Tile t : _tileList) {
					t.build(true, _offsetX, _offsetY);
				}
			}
			
			debug("Tile: " + tile.getID());
			// Neighbor IDs are joined only for the debug log; the string is built even with
			// logging off.
			String neighbors = "";
			for (Tile te : tile.getNeighbors() ) {
				neighbors += te.getID() + ",";
			}
			debug("Neighbors: " + neighbors);
		}
		
        return tile;
	}
	
	/**
	 * Bounds are tested first, so the grid is indexed only with valid coordinates.
	 */
	private boolean isOpenTile(int x, int y) {
		return ( x >= 0 && y >= 0 && x < _mapWidth && y < _mapHeight && _tiles[x][y] == null );
	}
	
	/**
	 * Samples random cells until an empty one turns up and reserves it in the grid at once, but
	 * not in _tileList; with no empty cell left the loop never ends.
	 */
	private Tile getOpenTile() {
		Random rand = new Random();
		
		int x = 0;
		int y = 0;
		
		do {
			x = rand.nextInt(_mapWidth);
			y = rand.nextInt(_mapHeight);
		} while (_tiles[x][y] != null);
		
		Tile ret = new Tile(x, y);
		_tiles[x][y] = ret;
		
		return ret;
	}
	
	private void clear() {
		
		debug("clear");
		
		clearTiles();
		clearTerritories();
	}
	
	/**
	 * Calls destroy on each listed tile but leaves the grid and list in place; buildTileList
	 * replaces both. The two are created together, so checking _tiles covers _tileList.
	 */
	private void clearTiles() {
		
		debug("clearTiles");
		
		// clear array
		if ( _tiles != null ) {
			for (int i = 0; i < _tileList.size(); i++ ) {
				_tileList.get(i).destroy();
			}
		}
	}
	
	/**
	 * Destroys each territory; buildTerritories empties the list itself later.
	 */
	private void clearTerritories() {
		
		debug("clearTerritories");
		
		if (_territories != null ) {
			for ( Territory territory : _territories ) {
				territory.destroy();
			}
		}
	}
	
	/**
	 * setChanged is required, since Observable.notifyObservers does nothing unless the changed
	 * flag is set; observers run on whichever thread calls this, the build thread or the render
	 * thread.
	 */
	private void updateStatus(String status) {
		_status = status;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Runs on the build thread. The grid must exist before territories are placed in it; the first
	 * tile build is posted to the render thread.
	 */
	private void build() {
		debug("build");
				
				updateStatus("Creating Tile List");
				buildTileList();

				updateStatus("Building Territories");
				buildTerritories();
				
				Gdx.app.postRunnable(new Runnable() {
					  @Override
					  public void run() {
						  updateStatus("Building Tiles");
							for ( Tile tile : _tileList ) {
								tile.build(true, 0, 0);
							}
							
					  }
					});
				
				_ready = true;
				setChanged();
				notifyObservers();
	}
	
	/**
	 * Rebuilds every tile with zero offsets, ignoring the pan; _tileList must already exist.
	 */
	public void paint() {
		debug("paint");
		
		for ( Tile tile : _tileList ) {
			tile.build(false, 0, 0);
		}
	}

	private void buildTileList() {
		debug("buildTileList");
		
		// The map is not drawn again until this build is done.
		_ready = false;
		_tileList = new ArrayList<Tile>();
		
		// Reflection creates a Tile[width][height] with every cell null, indexed column first like
		// the rest of the class.
		final int[] dims = new int[] {_mapWidth, _mapHeight};
		_tiles = (Tile[][]) Array.newInstance(Tile.class, dims);
	}
	
	/**
	 * Snaps the scaled size to a power of two: 17–24 gives 16, 25–48 gives 32, 49–96 gives 64,
	 * 97–192 gives 128, above 192 gives 256, and 16 or less leaves Tile.Size as it is. The result
	 * replaces Tile.Size unscaled, so with Scale 1 a size of 50 becomes 64.
	 */
	private void setTileSize() {
		int size = (int)(Tile.Size * Tile.Scale);
		float scale = (float)1;
		if ( size > 16 && size <= 24 ) {
			Tile.Size = 16;
		}
		if ( size > 24 && size <= 48 ) {
			Tile.Size = 32;
		}
		if ( size > 48  && size <= 96 ) {
			Tile.Size = 64;
		}
		if ( size > 96  && size <= 192 ) {
			Tile.Size = 128;
		}
		if ( size > 192 ) {
			Tile.Size = 256;
		}
		debug("Set Scale: " + scale);
	}
	
	/**
	 * Grows the tile by 10% or at least 4 pixels, rounds down to a multiple of 4 and caps at 256:
	 * 64 grows to about 70 and rounds to 68. The offsets move by the size change times the grid
	 * dimensions, here -64 in x and +64 in y on a 16 by 16 map; tiles are rebuilt only if the size
	 * changed.
	 */
	public void zoomIn() {
		if ( !_busy ) {
			_busy = true;
		
			debug("zoomIn");
			
			int size = Tile.Size;
			
			Tile.Size += Math.max((float)4, (float)Tile.Size * 0.10f);
			Tile.Size -= ( Tile.Size % 4 );
			Tile.Size = Math.min(256,Tile.Size);
			
			// Logging is forced on for the size and offset lines, then restored.
			boolean save = _debug;
			_debug = true;
			debug("Size: " + size + " Tile: " + Tile.Size + " Positions: " + _offsetX + "," + _offsetY );
			_offsetX += ((size - Tile.Size) * _mapWidth);
			_offsetY -= ((size - Tile.Size) * _mapHeight);
			debug("New Position: " + _offsetX + "," + _offsetY );
			_debug = save;
			
			if ( size != Tile.Size ) {
				for ( Tile tile : _tileList ) {
					tile.build(true, _offsetX, _offsetY);
				}
			}
			
			_busy = false;
		}
	}
	
	/**
	 * Mirror of zoomIn: shrinks by 10% or at least 4, rounds up to a multiple of 4 and floors at
	 * 16, so 64 becomes about 57 and then 60, while 16 stays 16 with no rebuild. On a 16 by 16 map
	 * the 64 to 60 step moves the offsets +64 in x and -64 in y.
	 */
	public void zoomOut() {
		if ( !_busy ) {
			_busy = true;
			
			debug("zoomOut");
			
			int size = Tile.Size;
			
			Tile.Size -= Math.max((float)4, (float)Tile.Size * 0.10f);
			// round up to the next multiple of 4
			Tile.Size += 4 - (Tile.Size % 4 == 0 ? 4 : Tile.Size % 4);
			Tile.Size = Math.max(16,Tile.Size);
			
			boolean save = _debug;
			_debug = true;
			debug("Size: " + size + " Tile: " + Tile.Size + " Positions: " + _offsetX + "," + _offsetY );
			_offsetX -= ((Tile.Size - size) * _mapWidth);
			_offsetY += ((Tile.Size - size) * _mapHeight);
			debug("New Position: " + _offsetX + "," + _offsetY );
			_debug = save;
			
			if ( size != Tile.Size ) {
				for ( Tile tile : _tileList ) {
					tile.build(true, _offsetX, _offsetY);
				}
			}
			
			_busy = false;
		}
	}
	
	/**
	 * Slots 0–4 give new 0.75-intensity colors, 5–22 the library's shared Color constants, and any
	 * other value, negative included, black. Callers pass a player ID modulo the player count, so
	 * only the first few slots are reached.
	 */
	private Color getColor(int offset) {
		 Color color;
		 switch (offset) {
		 	case 0:
		 		color = new Color((float)0, (float)0, (float).75, (float)1.0);
		 		break;
		 	case 1:
		 		color = new Color((float)0, (float).75, (float)0, (float)1.0);
		 		break;
		 	case 2:
		 		color = new Color((float).75, (float)0, (float)0, (float)1.0);
		 		break;
		 	case 3:
		 		color = new Color((float).75, (float)0, (float).75, (float)1.0);
		 		break;
		 	case 4:
		 		color = new Color((float).75, (float).75, (float)0, (float)1.0);
		 		break;
		 	case 5:
		 		color = Color.DARK_GRAY;
		 		break;
		 	case 6:
		 		color = Color.FIREBRICK;
		 		break;
		 	case 7:
		 		color = Color.FOREST;
		 		break;
		 	case 8:
		 		color = Color.GOLD;
		 		break;
			case 9: 
				color = Color.GOLDENROD;
				break;
			case 10: 
				color = Color.GRAY;
				break;
			case 11: 
				color = Color.GREEN;
				break;
			case 12:
				color = Color.LIGHT_GRAY;
				break;
			case 13:
				color = Color.LIME;
		 		break;
			case 14:
				color = Color.MAGENTA;
		 		break;
			case 15: 
				color = Color.MAROON;
				break;
		 	case 16:
		 		color = Color.NAVY;
		 		break;
		 	case 17:
		 		color = Color.OLIVE;
		 		break;
		 	case 18:
		 		color = Color.ORANGE;
		 		break;
			case 19: 
				color = Color.PINK;
				break;
			case 20: 
				color = Color.PURPLE;
				break;
			case 21: 
				color = Color.RED;
				break;
			case 22:
				color = Color.ROYAL;
				break;
			default:
				color = Color.BLACK;
				break;
		 }
		 
		 return color;
	 }
	
	/**
	 * Registers a tile in the grid, the flat list and its territory together; there is no bounds
	 * check, so coordinates must already be inside the grid.
	 */
	private void addSeedTile(Territory territory, Tile tile) {
		_tiles[tile.getCol()][tile.getRow()] = tile;
		_tileList.add(tile);
		territory.addTile(tile);
	}
	
	/**
	 * Each territory must hold at least one tile, since get(0) is read without a check.
	 */
	public void hideTerritoryStrengths() {
		debug("hideTerritoryStrengths");
		for ( Territory territory : _territories ) {
			territory.getTiles().get(0).getLabel().setVisible(false);
		}
	}
	
	/**
	 * Seeds up to _numTerritories territories, then grows them and hands out armies. A rejected
	 * cell is released and the loop index stepped back to retry; rejections are counted across the
	 * whole loop and never reset, so after 25 of them seeding stops early with fewer territories.
	 */
	private void buildTerritories() {
		debug("buildTerritories");
		
		_territories.clear();
		
		debug("Territory Count: " + _territories.size());
		
		int attempts = 0;
		
		int player = 0;
		
		ArrayList<Player> players = _game.getPlayers();
		
		for (int i = 0; i < _numTerritories; i++) {
			Tile tile = getOpenTile();
			
			if ( isValidSeedTile(tile) ) {
				// A label lays out its text through a pool that the render thread's text shares,
				// so the seed's label is made on the render thread, and the build waits for it.
				final Tile seed = tile;
				final CountDownLatch staged = new CountDownLatch(1);
				Gdx.app.postRunnable(new Runnable() {
					  @Override
					  public void run() {
						  seed.setStage(_stage, _skin);
						  staged.countDown();
					  }
					});
				try {
					staged.await();
				} catch ( InterruptedException ex ) {
					debug("Error: " + ex.getMessage());
				}
				Territory territory = new Territory();
				debug("player: " + player);
				// Seeds go to players in turn, wrapping to the first: with 3 players and 15 seeds
				// each player gets 5.
				if ( player >= players.size() || player < 0 )
					player = 0;
				players.get(player).addTerritory(territory);

				try {
					// A failure here is only logged and the territory gets no color from this
					// call.
					territory.setColor(getColor(players.get(player).getID() % players.size()));
				} catch (Exception e ) {
					Gdx.app.log("Map", "Player Count: " + players.size() + " -- " + player);
				}
				player++;
				
				addSeedTile(territory, tile);
				
				_territories.add(territory); 
			} else {
				_tiles[tile.getCol()][tile.getRow()] = null;	
				tile.destroy();
				
				i--;
				
				if ( ++attempts >= 25 )
					break;
			}
		}
		
		debug("Territory Count: " + _territories.size());
		
		updateStatus("Growing Territories");
		try {
			growTerritories();
		} catch ( InterruptedException ex ) {
			debug("Error: " + ex.getMessage());
		}
		
		// calculate power per player
		for ( Player p : _game.getPlayers() ) {
			// Power is computed once all tiles are placed and before reinforcements are added.
			p.calculatePower();
		}
		
		updateStatus("Adding Armies");
		
		// add reinforcements to territories
		for ( Player p : _game.getPlayers() ) {
			debug("Player: " + _game.getPlayers().indexOf(p) + " ::: Territories: " + p.getTerritories().size());
			// Territory total divided by 5, rounded down: 15 territories give 3, and 12 after an
			// early stop give 2.
			p.addReinforcements(_territories.size() / 5);
		}
		
	
	}
	
	/**
	 * Breadth-first walk over territory adjacency from the first territory; true only when it
	 * reaches every territory, false when there are none. A territory queued twice is skipped the
	 * second time by the contains check.
	 */
	public boolean checkTerritoryConnections() {
		boolean result = false;
		
		debug("checkTerritoryConnections");
		
		ArrayList<Territory> toCheck = new ArrayList<Territory>();
		ArrayList<Territory> connected = new ArrayList<Territory>();
		
		debug("Territory Size: " + _territories.size());
		if ( _territories.size() == 0)
			return result;
		toCheck.add(_territories.get(0));
		
		while ( toCheck.size() > 0 ) {
			Territory cur = toCheck.remove(0);
			if ( !connected.contains(cur) ) {
				connected.add(cur);
				cur.getNeighbors();
				
				for ( Iterator<Territory> n = cur.getNeighbors().iterator() ; n.hasNext();) {
					Territory neighbor = n.next();
					if ( !connected.contains(neighbor) ) {
						toCheck.add(neighbor);
					}
				}
			}
		}
		
		
		if ( connected.size() == _territories.size() )
			result = true;
		
		return result;
	}
	
	/**
	 * Surrounds the root tile with its six neighbor cells, using the same offsets as getNeighbors;
	 * returns false only for a missing territory or root.
	 */
	private boolean growSeedTile(Territory territory) { 
		boolean result = false;
		
		if ( territory != null ) {
			Tile seed = territory.getRoot();
			if ( seed != null ) {
				int x = seed.getCol();
				int y = seed.getRow();
				
				addSeedTile(territory, new Tile(x - 1, y) );
				addSeedTile(territory, new Tile(x + 1, y) );
				addSeedTile(territory, new Tile(x - 1 + y % 2, y + 1) );
				addSeedTile(territory, new Tile(y % 2 + x, y + 1) );
				addSeedTile(territory, new Tile(x - 1 + y % 2, y - 1) );
				addSeedTile(territory, new Tile(y % 2 + x, y - 1) );
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Lists the open cells next to any of the given tiles. The row±1 checks at column x+y%2
	 * cover the second diagonal. Only the left check removes duplicates, so a cell touching
	 * several tiles can appear more than once and is more likely to be picked.
	 */
	private synchronized ArrayList<GridPoint2> getAvailableTiles(ArrayList<Tile> tiles) {
		ArrayList<GridPoint2> available = new ArrayList<GridPoint2>();
		Iterator<Tile> it = tiles.iterator();
			while ( it.hasNext() ) {
				Tile tile = it.next();
				int x = tile.getCol();
				int y = tile.getRow();
						
				GridPoint2 coord;		
				
				if ( isOpenTile(x - 1, y ) ) {
					coord = new GridPoint2(x - 1, y);
					if ( !available.contains(coord) )
						available.add(coord);
				}
				
				if ( isOpenTile(x + 1, y ) ) {
					coord = new GridPoint2(x + 1, y);
					available.add(coord);
				}
				
				if ( isOpenTile( x - 1 + y % 2, y + 1 ) ) {
					coord = new GridPoint2(x - 1 + y % 2, y + 1);
					available.add(coord);
				}
					
				if ( isOpenTile( x - 1 + y % 2, y - 1 ) ) {
					coord = new GridPoint2(x - 1 + y % 2, y - 1);
					available.add(coord);
				}
				
				if ( isOpenTile( y % 2 + x, y + 1 ) ) {
					coord = new GridPoint2(y % 2 + x, y + 1);
					available.add(coord);
				}
					
				if ( isOpenTile( y % 2 + x, y - 1 ) ) {
					coord = new GridPoint2(y % 2 + x, y - 1);
					available.add(coord);
				}
		}
		
		return available;
	}
	
	/**
	 * Adds one random open cell next to the territory. The new tile learns its neighbors before it
	 * is stored, but existing tiles are not told of it; growTerritories relinks every tile at the
	 * end. Returns false when no open cell touches the territory.
	 */
	private synchronized boolean growTerritory(Territory territory) {
		boolean result;
		Random rand = new Random();
		
		ArrayList<GridPoint2> available = getAvailableTiles(territory.getTiles());
				
				if ( available.size() > 0 ) {
					int choice = rand.nextInt(available.size());
					
					GridPoint2 coord = available.get(choice);
					Tile tile = new Tile(coord.x, coord.y);
					getNeighbors(tile);
					_tiles[coord.x][coord.y] = tile;
					_tileList.add(tile);
					territory.addTile(tile);
					result = true;
				} else
					result = false;
		
		return result;
	}
	
	/**
	 * One pass over all empty cells: a cell with four or more placed neighbors joins a random
	 * neighbor's territory, others are dropped. Fills are stored at once, so later cells in the
	 * same pass see them; returns how many were filled.
	 */
	private int fillGaps() {
		
		debug("fillGaps");
		
		updateStatus("Smoothing Territories");
		
		Random rand = new Random();
		
		int count = 0;
		
		for ( int x = 0; x < _mapWidth; x++ ) {
			for ( int y = 0; y < _mapHeight; y++ ) {
				Tile tile = _tiles[x][y];
				if ( tile == null ) {
					tile = new Tile(x,y);
					getNeighbors(tile);
					if ( tile.getNeighborCount() >= 4 ) {
						int roll = rand.nextInt(tile.getNeighborCount());
						count++;
						debug("Filled in Tile: " + x + "," + y );
						((Tile)tile.getNeighbors().get(roll)).getTerritory().addTile(tile); 
						_tiles[x][y] = tile;
						_tileList.add(tile);
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Gives each seed its ring, then repeats rounds in which every territory gains at most one
	 * tile, until checkTerritoryConnections succeeds or five rounds in a row add nothing, in which
	 * case the map may stay disconnected.
	 */
	private synchronized void growTerritories() throws InterruptedException {
		
		debug("growTerritories");
		
		boolean result;
		
		for (Territory territory : _territories) {
			growSeedTile(territory);
		}
		
		int totalAvailable = _mapWidth * _mapHeight;
		int emptyLoops = 0;
		
		do {
			int size = _tileList.size();
			for (Territory t : _territories) {
				growTerritory(t);
			}
			
			result = checkTerritoryConnections();
			debug("Connected: " + result);
			debug("Tile List Size: " + _tileList.size() );
			
			if ( _tileList.size() == size ) {
				if ( ++emptyLoops >= 5 ) {
					debug("No Tiles Added!  ABORT");
					break;
				}
			} else
				emptyLoops = 0;
		} while ( !result );
		
		debug("Tile List Size: " + _tileList.size() );
		debug("Available: " + totalAvailable);
		debug("Ratio: " + (float)_tileList.size() * 1.0f / (float)totalAvailable);
		
		// Repeats until a pass fills nothing, since each fill can raise an earlier-scanned cell to
		// four neighbors.
		while ( fillGaps() > 0 ) {
			
		}
	
		updateStatus("Setting Neighbors");
		
		// Relinks every tile, because tiles placed earlier never learned of neighbors added after
		// them.
		for ( Tile t : _tileList ) {
			getNeighbors(t);
		}
		

		
		for (Territory t : _territories) {
			t.findCenter();			// find center tiles from the (potentially) newly added territory tiles
		}
	}
	
	/**
	 * Empty cells and cells outside the grid are skipped; otherwise the placed tile is linked
	 * under the direction name.
	 */
	private void getNeighbor(int x, int y, Tile tile, String type) {
		if ( x >= 0 && y >= 0 && x < _mapWidth && y < _mapHeight ) {
			if ( _tiles[x][y] != null ) {
					tile.addNeighbor(_tiles[x][y],type);
			}
		}
	}
	
	/**
	 * Odd rows sit half a tile to the right, so diagonal neighbors are at columns x+y%2-1 and
	 * x+y%2: for (5, 2) columns 4 and 5 of rows 1 and 3, for (5, 3) columns 5 and 6. Row y+1 is
	 * named Top here, and borders are set after all six checks.
	 */
	private void getNeighbors(Tile tile) {
		if (tile != null) {
			int x = tile.getCol();
			int y = tile.getRow();
				
			getNeighbor(x - 1 + y % 2, y + 1, tile, "TopLeft");
			getNeighbor(y % 2 + x, y + 1, tile, "TopRight");
			getNeighbor(x + 1, y, tile, "Right");
			getNeighbor(y % 2 + x, y - 1, tile, "BottomRight");
			getNeighbor(x - 1 + y % 2, y - 1, tile, "BottomLeft");
			getNeighbor(x - 1, y, tile, "Left");
			
			tile.setBorders();
		}
	}
	
	/**
	 * Adds the movement to the stored offset and moves each tile by the same amount; before the
	 * first build only the offset changes.
	 */
	public void drag(float x, float y) {
		_offsetX += x;
		_offsetY += y;
		
		if ( _tileList != null ) {
			for ( Tile tile : _tileList ) {
				tile.drag(x,y);
			}
		}
	}
	
	private void debug(String msg) {
		if ( _debug )
			Gdx.app.log(this.getClass().getSimpleName(), msg);
	}

	/**
	 * Build thread entry point, started by create.
	 */
	public void run() {
		debug("run");
		build();
	}

	public void start() {
		if ( _thread != null ) {
			
		}
	}

	
}
