/*
 * Checks the hex map: how it is built on its own thread into connected territories shared out
 * among the players with their starting dice, the hit test that turns a screen point into a tile,
 * the zoom limits, dragging, and growing the map by tapping an empty cell. It also checks the
 * neighbour cells of a tile on an odd row and the rules for linking and connecting territories.
 * Private fields are read through Headless.get, and private methods are called through the local
 * call helper.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.math.GridPoint2;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MapTest {

    @Test
    void mapBuildsOnItsOwnThreadIntoConnectedOwnedTerritoriesWithTheirArmies() {
        Game game = Headless.game(Headless.newGame("4", "SMALL"));
        Map map = Headless.get(game, "_map");
        List<Territory> territories = Headless.get(map, "_territories");

        assertTrue(map.isReady());
        assertEquals("Adding Armies", game.getStatus(), "the game follows the status until the map is ready");
        assertTrue(map.checkTerritoryConnections());
        int owned = 0;
        for (Player player : game.getPlayers()) {
            int count = player.getTerritories().size();
            // Territories are dealt in turn, so each count lies within one of an even share: with
            // 21 territories and four players, each gets five or six.
            assertTrue(Math.abs(count - territories.size() / 4.0) < 1, "seeded round-robin");
            int dice = player.getReserves();
            for (Territory territory : player.getTerritories()) {
                assertSame(player, territory.getPlayer());
                dice += territory.getStrength();
            }
            // Each player's dice, reserves included, are one per territory plus the territory
            // total divided by five: with 20 territories and five each, that is 5 + 4 = 9.
            assertEquals(count + territories.size() / 5, dice);
            owned += count;
        }
        assertEquals(territories.size(), owned);
        // Each tile in the build list must be recorded by the territory it points to.
        for (Tile tile : Headless.<List<Tile>>get(map, "_tileList")) {
            assertTrue(tile.getTerritory().hasTile(tile));
        }

        call(map, "buildTileList");
        assertFalse(map.isReady(), "a new build is not drawn until it is done");
    }

    @Test
    void getTileFindsTheHexUnderAPointOnEvenAndOddRowsAndNothingOutsideTheGrid() {
        Map map = Headless.get(Headless.game(Headless.newGame("2", "SMALL")), "_map");
        int size = Tile.Size;
        // Offsets from the tile's lower-left corner, y up: the centre, 3 pixels in from the left
        // and right edges at mid height, and 4 pixels off the centre line near the bottom and top,
        // where the hex's slanted sides leave the least room.
        int[][] inside = { {size / 2, size / 2}, {3, size / 2}, {size - 3, size / 2},
                {size / 2 - 4, 4}, {size / 2 + 4, 4}, {size / 2 - 4, size - 4}, {size / 2 + 4, size - 4} };
        // Records which row parities were seen, since odd rows sit half a tile to the right and
        // both kinds must be covered.
        boolean[] rows = new boolean[2];
        for (Tile tile : new ArrayList<>(Headless.<List<Tile>>get(map, "_tileList"))) {
            rows[tile.getRow() % 2] = true;
            for (int[] point : inside) {
                // The stage point is turned into a screen point, y down, before getTile, which
                // takes screen coordinates.
                assertSame(tile, map.getTile(tile.getX() + point[0], DiceWarsGame.Height - tile.getY() - point[1]),
                        "tile " + tile.getCol() + "," + tile.getRow() + " at " + point[0] + "," + point[1]);
            }
        }
        assertTrue(rows[0] && rows[1]);

        // Points left, right, above and below the grid miss every tile: at 64 pixels, 17 tile
        // widths is 1088, past 16 columns plus the half-tile shift of odd rows.
        assertNull(map.getTile(-10, 300));
        assertNull(map.getTile(size * 17, 300));
        assertNull(map.getTile(300, DiceWarsGame.Height - size * 13));
        assertNull(map.getTile(300, DiceWarsGame.Height + size));
    }

    @Test
    void zoomButtonsGrowAndShrinkTheTilesBetween16And256() {
        DiceWarsGame app = Headless.newGame("2", "SMALL");
        Tile tile = Headless.<List<Tile>>get(Headless.get(Headless.game(app), "_map"), "_tileList").get(0);
        assertEquals(64, Tile.Size);

        Headless.click(app, "+");
        assertEquals(68, Tile.Size);
        // The tile's sprite is resized along with the shared size.
        assertEquals(68, tile._sprite.getWidth());
        Headless.click(app, "-");
        assertEquals(64, Tile.Size);

        // Twenty clicks are enough to reach the upper limit of 256 and thirty to reach the lower
        // limit of 16, where the size then stays.
        for (int i = 0; i < 20; i++) {
            Headless.click(app, "+");
        }
        assertEquals(256, Tile.Size);
        for (int i = 0; i < 30; i++) {
            Headless.click(app, "-");
        }
        assertEquals(16, Tile.Size);
    }

    @Test
    void draggingTheMapMovesEveryTileWithIt() {
        DiceWarsGame app = Headless.newGame("2", "SMALL");
        Map map = Headless.get(Headless.game(app), "_map");
        List<Tile> tiles = Headless.get(map, "_tileList");
        int[][] before = new int[tiles.size()][];
        for (int i = 0; i < tiles.size(); i++) {
            before[i] = new int[] {tiles.get(i).getX(), tiles.get(i).getY()};
        }

        // A drag of 100 right and 50 down in screen coordinates moves each tile 100 right and,
        // since stage y points up, 50 down.
        app.Input.touchDown(500, 400, 0, 0);
        app.Input.touchDragged(600, 450, 0);
        app.Input.touchUp(600, 450, 0, 0);

        for (int i = 0; i < tiles.size(); i++) {
            assertEquals(before[i][0] + 100, tiles.get(i).getX());
            assertEquals(before[i][1] - 50, tiles.get(i).getY());
        }
        Tile tile = tiles.get(0);
        assertSame(tile, map.getTile(tile.getX() + 32, DiceWarsGame.Height - tile.getY() - 32), "the hit test follows the map");
    }

    @Test
    void tapOnAnEmptyCellBesideTheMapAddsATileToANeighbouringTerritoryAndOnALoneCellDoesNothing() {
        DiceWarsGame app;
        Tile[][] cells;
        int[] lone;
        int maps = 0;
        // About one map in a hundred has no lone cell.
        do {
            // Builds up to five maps until one has an empty cell with no tile anywhere in the 3 by
            // 3 block around it.
            app = Headless.newGame("2", "SMALL");
            cells = Headless.get(Headless.get(Headless.game(app), "_map"), "_tiles");
            lone = emptyCell(app, cells, false);
        } while (lone == null && ++maps < 5);
        // An empty cell with a tile directly left or right of it, where the map should grow.
        int[] beside = emptyCell(app, cells, true);

        // A tap on a lone cell adds nothing.
        tapCell(app, lone);
        assertNull(cells[lone[0]][lone[1]]);

        tapCell(app, beside);
        Tile added = cells[beside[0]][beside[1]];
        assertNotNull(added);
        assertTrue(added.getTerritory().hasTile(added));
        // The new tile joins a territory that one of its neighbours already belongs to.
        assertTrue(added.getNeighbors().stream().anyMatch(n -> n.getTerritory() == added.getTerritory()));
        assertEquals(64, Tile.Size);
    }

    // An empty cell that no button covers, with a tile left or right of it, or with none around it.
    private static int[] emptyCell(DiceWarsGame app, Tile[][] cells, boolean beside) {
        // Scans the 16 by 16 grid column by column; near counts the tiles in the 3 by 3 block
        // around the cell, clipped at the edges.
        for (int col = 0; col < 16; col++) {
            for (int row = 0; row < 16; row++) {
                int near = 0;
                for (int c = Math.max(0, col - 1); c <= Math.min(15, col + 1); c++) {
                    for (int r = Math.max(0, row - 1); r <= Math.min(15, row + 1); r++) {
                        near += cells[c][r] == null ? 0 : 1;
                    }
                }
                // Only the left and right cells of the same row count, since those are neighbours
                // on even and odd rows alike.
                boolean nextTo = (col > 0 && cells[col - 1][row] != null) || (col < 15 && cells[col + 1][row] != null);
                float[] centre = centre(col, row);
                if (cells[col][row] == null && (beside ? nextTo : near == 0) && Headless.uncovered(app, centre[0], centre[1])) {
                    return new int[] {col, row};
                }
            }
        }
        return null;
    }

    // The centre of a cell on the stage, y up.
    private static float[] centre(int col, int row) {
        int size = Tile.Size;
        // Columns are one size apart with odd rows half a tile to the right, and rows are three
        // quarters of a size apart: at 64 pixels, cell (2,3) is centred at 128 + 32 + 32 = 192 and
        // 144 + 32 = 176.
        return new float[] {size * col + (row % 2) * size / 2 + size / 2, size * row * 3 / 4 + size / 2};
    }

    private static void tapCell(DiceWarsGame app, int[] cell) {
        float[] centre = centre(cell[0], cell[1]);
        // Converts to screen y, down, and taps with button 0, the left button.
        Headless.tap(app, centre[0], DiceWarsGame.Height - centre[1], 0);
    }

    @Test
    void aTerritoryGrowsFromATileOnAnOddRowIntoEachOfItsSixNeighbouringCells() {
        // Booting sets up the headless backend before a map is made by hand and its tile list
        // built through reflection.
        Headless.boot();
        Map map = new Map();
        map.setSize(Map.MapSize.SMALL);
        call(map, "buildTileList");

        // For column 5 on odd row 5 the neighbours are columns 4 and 6 on its own row and, since
        // odd rows sit half a tile right, columns 5 and 6 in the rows above and below.
        List<GridPoint2> cells = call(map, "getAvailableTiles", new ArrayList<>(List.of(new Tile(5, 5))));
        assertEquals(Set.of(new GridPoint2(4, 5), new GridPoint2(6, 5), new GridPoint2(5, 4), new GridPoint2(6, 4),
                new GridPoint2(5, 6), new GridPoint2(6, 6)), new HashSet<>(cells));
        // The list size also rules out duplicates that the set would hide.
        assertEquals(6, cells.size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Object owner, String name, Object... args) {
        // Takes the first declared method with the name, whatever its parameters, so overloads are
        // not told apart and superclass methods are not searched.
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.setAccessible(true);
                    return (T) method.invoke(owner, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    @Test
    void territoriesConnectOnlyWhenEveryOneIsReachedThroughNeighbours() {
        Map map = new Map();
        List<Territory> territories = Headless.get(map, "_territories");
        // A map with no territories does not count as connected.
        assertFalse(map.checkTerritoryConnections());

        Territory a = new Territory();
        Territory b = new Territory();
        Territory c = new Territory();
        territories.add(a);
        territories.add(b);
        territories.add(c);
        a.addNeighbor(b);
        // c is still cut off from a and b.
        assertFalse(map.checkTerritoryConnections());
        // Linking c to b joins all three, so reaching a territory through neighbours is enough
        // without a direct link from a to c.
        c.addNeighbor(b);
        assertTrue(map.checkTerritoryConnections());
    }

    @Test
    void addNeighborLinksBothWaysOnceAndNeverToItself() {
        Territory a = new Territory();
        Territory b = new Territory();
        // Repeating a link and linking a territory to itself add nothing, and each side lists the
        // other once.
        a.addNeighbor(b);
        a.addNeighbor(b);
        a.addNeighbor(a);
        assertEquals(List.of(b), a.getNeighbors());
        assertEquals(List.of(a), b.getNeighbors());
    }
}
