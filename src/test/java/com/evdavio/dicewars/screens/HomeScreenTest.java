/*
 * Drives the home screen through the headless app. The Play button swaps in the setup choices, and
 * Start builds a game from the chosen player count, map size and bot difficulty, or from defaults
 * when nothing is chosen.
 */
package com.evdavio.dicewars.screens;

import com.evdavio.dicewars.DiceWarsGame;
import com.evdavio.dicewars.Game;
import com.evdavio.dicewars.Headless;
import com.evdavio.dicewars.Player;
import com.evdavio.dicewars.bots.Bot;
import com.evdavio.dicewars.bots.EasyBot;
import com.evdavio.dicewars.bots.MediumBot;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HomeScreenTest {

    @Test
    void playShowsTheSetupAndStartOpensAGameOfTheChosenPlayersSizeAndDifficulty() {
        DiceWarsGame app = Headless.boot();
        // The setup's Start button only appears once Play has been clicked.
        assertNull(Headless.button(app, "Start"));

        Headless.click(app, "Play");
        assertNull(Headless.button(app, "Play"));
        assertNotNull(Headless.button(app, "Start"));
        Headless.click(app, "3");
        Headless.click(app, "LARGE");
        Headless.click(app, "MEDIUM");
        Headless.click(app, "Start");
        Headless.ready(app);

        assertTrue(Headless.screen(app) instanceof GameScreen);
        Game game = Headless.game(app);
        assertEquals(3, game.getPlayers().size());
        // Of the 3 players exactly one is human and the other two are medium bots.
        assertEquals(1, game.getPlayers().stream().filter(p -> !(p instanceof Bot)).count());
        assertEquals(2, game.getPlayers().stream().filter(p -> p instanceof MediumBot).count());
        // The map width is read from private fields, and a large map is 32 wide.
        assertEquals(32, (int) Headless.get(Headless.get(game, "_map"), "_mapWidth"));
    }

    @Test
    void theDefaultChoiceIsFivePlayersOnAMediumMapAgainstEasyBots() {
        Game game = Headless.game(Headless.newGame());

        // With no choices made the map is 24 wide, the medium size.
        assertEquals(24, (int) Headless.get(Headless.get(game, "_map"), "_mapWidth"));
        assertEquals(5, game.getPlayers().size());
        for (Player player : game.getPlayers()) {
            assertTrue(!(player instanceof Bot) || player instanceof EasyBot);
        }
    }
}
