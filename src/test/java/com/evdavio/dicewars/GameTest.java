/*
 * Plays whole games through the headless harness by tapping territories and clicking buttons as a
 * player would, then checks turn order, selection borders, combat results, bot turns, tinting, the
 * win and loss modals and the thread on which text is laid out. The helpers at the end start a
 * game with the human first, find a front line between two owners, run an attack until it settles
 * and hand all of one player's territories to another. Game state is read through reflection on
 * private fields, so renaming those fields breaks these tests without any compile error.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.evdavio.dicewars.bots.Bot;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GameTest {

    @Test
    void startMakesTheFirstPlayerActiveAndThePlayerBarShowsEachPowerAndTheActiveOne() {
        DiceWarsGame app = started("3");
        Game game = Headless.game(app);
        Player first = game.getPlayers().get(0);

        assertSame(first, game.getCurrentPlayer());
        assertNotNull(Headless.button(app, "Next"));
        // The player bar and its items are private, so they are read by field name; one item per
        // player is expected.
        List<PlayerBarItem> items = Headless.get(Headless.get(Headless.screen(app), "_playerBar"), "_items");
        assertEquals(3, items.size());
        for (PlayerBarItem item : items) {
            // Only the first player is active, and the player's own flag and its bar item's flag
            // must agree.
            assertEquals(item.getPlayer() == first, item.getPlayer().getActive());
            assertEquals(item.getPlayer() == first, item.getActive());
            assertEquals(item.getPlayer().getPower(), (int) Headless.get(item, "_power"));
        }
    }

    @Test
    void tapsSelectDeselectAndMoveTheSelectionThenAttackANeighbouringEnemy() {
        DiceWarsGame app = started("2");
        Game game = Headless.game(app);
        // front[0] belongs to the human and front[1] is an enemy neighbour, so tapping front[1]
        // while front[0] is selected starts an attack.
        Territory[] front = front(game.getCurrentPlayer());
        // A second territory of the human's, used to show that tapping an own territory moves the
        // selection instead of attacking.
        Territory other = game.getCurrentPlayer().getTerritories().stream().filter(t -> t != front[0]).findFirst().get();
        // Both start from a known two dice, so the single die left on front[0] after the attack
        // can be checked.
        front[0].setStrength(2);
        other.setStrength(2);
        Tile tile = front[0].getTiles().get(0);
        // The tile's textures are kept from before the tap, so the test can see that selecting
        // rebuilds the tile and disposes of the old ones.
        Texture background = tile._background;
        Texture overlay = tile._overlay.getTexture();

        Headless.tap(app, front[0]);
        assertEquals(BorderType.SELECTED, front[0].getBorderType());
        assertEquals(0, background.getTextureObjectHandle(), "a rebuilt tile frees its old textures");
        assertEquals(0, overlay.getTextureObjectHandle());
        // A second tap on the selected territory deselects it.
        Headless.tap(app, front[0]);
        assertEquals(BorderType.NORMAL, front[0].getBorderType());
        // Selecting the other territory and then front[0] leaves only front[0] selected, so the
        // selection moves rather than piling up.
        Headless.tap(app, other);
        Headless.tap(app, front[0]);
        assertEquals(BorderType.NORMAL, other.getBorderType());
        assertEquals(BorderType.SELECTED, front[0].getBorderType());

        Headless.tap(app, front[1]);
        assertEquals(BorderType.DEFENDING, front[1].getBorderType());
        Combat combat = Headless.get(game, "_combat");
        int[] notified = {0};
        // The combat is fetched before it ends, because the game sets its field to null
        // afterwards; each notice it sends is counted.
        combat.addObserver((o, arg) -> notified[0]++);
        Headless.until(app, () -> Headless.get(game, "_combat") == null);
        // The other roll's thread may report too once both have rolled.
        combat.update(null, null);
        assertEquals(1, notified[0], "the combat ends once");
        // The attacker keeps one die whether it wins or loses, and the defender's border goes back
        // to normal.
        assertEquals(1, front[0].getStrength());
        assertEquals(BorderType.NORMAL, front[1].getBorderType());
    }

    @Test
    void theAttackerWinsOnlyWithTheHigherTotalAndAWinMovesAllButOneDie() {
        DiceWarsGame app = started("2");
        Game game = Headless.game(app);
        Player human = game.getCurrentPlayer();
        Territory[] front = front(human);
        Player defender = front[1].getPlayer();

        // Two dice never beat twelve.
        front[0].setStrength(2);
        front[1].setStrength(12);
        // The helper runs frames until the game clears its combat, so the checks below see the
        // settled result.
        attack(app, front);
        // A lost attack leaves the attacker one die and the defender's dice and owner untouched.
        assertEquals(1, front[0].getStrength());
        assertEquals(12, front[1].getStrength());
        assertSame(defender, front[1].getPlayer());

        // Eight dice always beat one.
        front[0].setStrength(8);
        front[1].setStrength(1);
        // Eight dice against one: the attacker keeps one die, the other seven move into the
        // captured territory, and it changes hands in both players' lists.
        attack(app, front);
        assertEquals(1, front[0].getStrength());
        assertEquals(7, front[1].getStrength());
        assertSame(human, front[1].getPlayer());
        assertTrue(human.getTerritories().contains(front[1]));
        assertFalse(defender.getTerritories().contains(front[1]));
    }

    @Test
    void startingAGameAndAttackingLayOutTextOnlyOnTheRenderThread() throws Exception {
        // Every text layout takes glyph runs from one shared pool that is not thread-safe. The
        // pool is filled and then records each thread that takes a run.
        Field field = GlyphLayout.class.getDeclaredField("glyphRunPool");
        field.setAccessible(true);
        Pool<?> pool = (Pool<?>) field.get(null);
        Field free = Pool.class.getDeclaredField("freeObjects");
        free.setAccessible(true);
        // The pool's own free list is saved so the finally block can put it back, since this
        // static pool is shared by every test in the run.
        Object runs = free.get(pool);
        Set<String> threads = ConcurrentHashMap.newKeySet();
        // The replacement list records the current thread on each pop, which is how the pool hands
        // out a free run.
        free.set(pool, new Array<Object>(false, 16) {
            @Override
            public Object pop() {
                threads.add(Thread.currentThread().getName());
                return super.pop();
            }
        });
        // With the pool filled first, every obtain pops from the recording list instead of
        // creating a new run that would go unrecorded.
        pool.fill(10000);
        try {
            DiceWarsGame app = started("2");
            Territory[] front = front(Headless.game(app).getCurrentPlayer());
            front[0].setStrength(8);
            attack(app, front);
        } finally {
            free.set(pool, runs);
        }
        // Only the test thread, which runs every frame, may have laid out text; a layout on the
        // map's build thread or a combat roll's thread adds another name and fails this.
        assertEquals(Set.of(Thread.currentThread().getName()), threads);
    }

    @Test
    void nextDuringAnAttackEndsTheTurnOnlyOnceTheCombatIsSettled() {
        DiceWarsGame app = started("2");
        Game game = Headless.game(app);
        Player human = game.getCurrentPlayer();
        Territory[] front = front(human);
        Player bot = front[1].getPlayer();
        // The bot has no move, so its turn ends at once.
        for (Territory territory : bot.getTerritories()) {
            territory.setStrength(1);
        }
        // Eight dice against the bot's single dice always win, so front[1] is sure to change
        // hands.
        front[0].setStrength(8);
        List<Player> turns = new ArrayList<>();
        // Records the current player on each notice from the game, so the list shows the order of
        // turns.
        game.addObserver((o, arg) -> turns.add(game.getCurrentPlayer()));

        Headless.tap(app, front[0]);
        Headless.tap(app, front[1]);
        // Next is clicked while the combat is still rolling, so the end of the turn has to wait
        // for it.
        Headless.click(app, "Next");
        assertTrue(turns.isEmpty(), "the turn waits for the combat");
        // Two notices follow: one as the bot's turn starts and one as it passes straight back to
        // the human.
        Headless.until(app, () -> turns.size() == 2);
        assertSame(human, front[1].getPlayer());
        assertEquals(List.of(bot, human), turns);
    }

    @Test
    void nextReinforcesThePlayerThenTheBotAttacksTintedWhileAMoveScoresAndPassesOn() {
        // MEDIUM here is the difficulty button, the last of the two MEDIUM buttons that the button
        // helper finds.
        DiceWarsGame app = Headless.newGame("2", "SMALL", "MEDIUM");
        Game game = Headless.game(app);
        Player human = humanFirst(game);
        // With the human moved to the front, the other player of the two is the bot.
        Bot bot = (Bot) game.getPlayers().get(1);
        Territory attacker = front(bot)[0];
        for (Territory territory : bot.getTerritories()) {
            territory.setStrength(8);
        }
        // No room, so the army is kept in reserve, which lets 8 take on 8.
        bot.addReinforcements(1);
        // With the extra army kept in reserve, the other bot territories drop to one die, leaving
        // the attacker as the bot's only strong territory.
        for (Territory territory : bot.getTerritories()) {
            territory.setStrength(territory == attacker ? 8 : 1);
        }
        // Every human territory is full except room, which is one die short, so the human's
        // reinforcement has exactly one free place.
        for (Territory territory : human.getTerritories()) {
            territory.setStrength(8);
        }
        Territory room = human.getTerritories().get(0);
        room.setStrength(7);

        Headless.click(app, "Start");
        Headless.click(app, "Next");

        // Next put one die into room, taking it from 7 to 8, and the rest of the human's power
        // stayed in reserve.
        assertEquals(8, room.getStrength());
        assertEquals(human.getPower() - 1, human.getReserves());
        assertSame(bot, game.getCurrentPlayer());
        assertTrue(bot.getActive());
        assertFalse(human.getActive());
        Territory defender = human.getTerritories().stream().filter(t -> t.getBorderType() == BorderType.DEFENDING).findFirst().get();
        assertEquals(BorderType.SELECTED, attacker.getBorderType());
        // While the bot attacks, its attacking territory is tinted white and the defender red.
        assertTint(attacker, Color.WHITE);
        assertTint(defender, Color.RED);

        // Once the bot's turn ends the human is active again and both tints are cleared.
        Headless.until(app, () -> game.getCurrentPlayer() == human);
        assertTrue(human.getActive());
        assertFalse(bot.getActive());
        assertTint(attacker, null);
        assertTint(defender, null);
    }

    @Test
    void losingTheLastOpponentWinsAndOkayLeadsHomeToANewGame() {
        DiceWarsGame app = started("3");
        Game game = Headless.game(app);
        Object screen = Headless.screen(app);
        Player human = game.getCurrentPlayer();
        // A copy, so removing the human leaves the game's own player list alone.
        List<Player> bots = new ArrayList<>(game.getPlayers());
        bots.remove(human);

        // Taking all of one bot's territories removes that bot from the game and from the player
        // bar, with no modal yet while another opponent is left.
        take(human, bots.get(0));
        assertEquals(2, game.getPlayers().size());
        assertFalse(game.getPlayers().contains(bots.get(0)));
        assertEquals(2, ((List<?>) Headless.get(Headless.get(screen, "_playerBar"), "_items")).size());
        assertNull(Headless.button(app, "OKAY"));

        // With the last opponent gone the game is won and the modal shows the win message.
        take(human, bots.get(1));
        assertTrue(game.isWon());
        assertEquals("You Won!", Headless.get(screen, "_modalLabel"));

        // OKAY leads back home, Play and Start begin a new game, and ready waits until its map is
        // built.
        Headless.click(app, "OKAY");
        Headless.click(app, "Play");
        Headless.click(app, "Start");
        Headless.ready(app);
        // A fresh game object with three players shows its Start button and no leftover modal.
        assertNotSame(game, Headless.game(app));
        assertEquals(3, Headless.game(app).getPlayers().size());
        assertNull(Headless.button(app, "OKAY"));
        assertNotNull(Headless.button(app, "Start"));
    }

    @Test
    void losingTheHumansLastTerritoryLoses() {
        DiceWarsGame app = started("2");
        Game game = Headless.game(app);

        // The second player takes every territory of the human, which the game counts as a loss.
        take(game.getPlayers().get(1), game.getCurrentPlayer());

        assertTrue(game.isLost());
        assertEquals("You Lost!", Headless.get(Headless.screen(app), "_modalLabel"));
        assertNotNull(Headless.button(app, "OKAY"));
    }

    @Test
    void aRightClickOnAnEasyBotsTerritoryMakesThatBotWorkOutItsMoves() {
        DiceWarsGame app = Headless.newGame("2", "SMALL");
        Game game = Headless.game(app);
        Territory land = game.getPlayers().stream().filter(p -> p instanceof Bot).findFirst().get().getTerritories().get(0);
        // The log is cleared so only messages from these taps are checked.
        Headless.LOG.clear();

        Headless.tap(app, land);
        // A left tap on the bot's land does not make the bot work out its moves.
        assertFalse(Headless.LOG.contains("EasyBot: getMoves"));
        // The same tap with the right button does.
        Headless.tap(app, land, Input.Buttons.RIGHT);
        assertTrue(Headless.LOG.contains("EasyBot: getMoves"));
    }

    /** A new game on a small map, the human first in turn, after the game screen's Start. */
    private static DiceWarsGame started(String players) {
        DiceWarsGame app = Headless.newGame(players, "SMALL");
        humanFirst(Headless.game(app));
        Headless.click(app, "Start");
        return app;
    }

    /**
     * Moves the human to the front of the game's own player list, so the human becomes the first
     * player.
     */
    private static Player humanFirst(Game game) {
        Player human = game.getPlayers().stream().filter(p -> !(p instanceof Bot)).findFirst().get();
        game.getPlayers().remove(human);
        game.getPlayers().add(0, human);
        return human;
    }

    /** A territory of the owner and a neighbour of another player's. */
    private static Territory[] front(Player owner) {
        // Returns the first pair found in list order, and throws when the owner borders nobody
        // else.
        for (Territory territory : owner.getTerritories()) {
            for (Territory neighbor : territory.getNeighbors()) {
                if (neighbor.getPlayer() != owner) {
                    return new Territory[] {territory, neighbor};
                }
            }
        }
        throw new AssertionError("no front");
    }

    /**
     * Selects the attacker, taps the defender and runs frames until the game drops its combat, so
     * callers see the settled result.
     */
    private static void attack(DiceWarsGame app, Territory[] front) {
        Game game = Headless.game(app);
        Headless.tap(app, front[0]);
        Headless.tap(app, front[1]);
        Headless.until(app, () -> Headless.get(game, "_combat") == null);
    }

    /**
     * A copy is iterated because handing a territory over takes it out of the loser's list, as the
     * attack test checks.
     */
    private static void take(Player taker, Player loser) {
        for (Territory territory : new ArrayList<>(loser.getTerritories())) {
            taker.addTerritory(territory);
        }
    }

    /** Every tile's overlay shows the tint, or nothing when it is null. */
    private static void assertTint(Territory territory, Color tint) {
        for (Tile tile : territory.getTiles()) {
            if (tint == null) {
                // Only alpha is compared, so a cleared tint passes whatever its red, green and
                // blue values are.
                assertEquals(0, tile._overlay.getColor().a);
            } else {
                assertEquals(tint, tile._overlay.getColor());
            }
        }
    }
}
