/*
 * Checks how the three bot levels score a single attack and how a bot picks a move or gives one
 * up. Scores come from a helper that builds an attacker and an enemy defender of given strengths,
 * optionally with one banked reserve army, and asks the bot to rate that move.
 */
package com.evdavio.dicewars.bots;

import com.evdavio.dicewars.Headless;
import com.evdavio.dicewars.Move;
import com.evdavio.dicewars.Player;
import com.evdavio.dicewars.Territory;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BotTest {

    @Test
    void easyBotSkipsStrengthOneAndMuchStrongerDefendersAndScoresTheRestWithALuckyPoint() {
        // Easy bot scores carry a random extra point, so 4 against 2 is accepted as 3 or 4, and
        // one reserve lifts it to 4 or 5.
        assertEquals(-1, score(new EasyBot(), 1, 1, false));
        assertEquals(0, score(new EasyBot(), 2, 4, false));
        assertTrue(Set.of(3, 4).contains(score(new EasyBot(), 4, 2, false)));
        assertTrue(Set.of(4, 5).contains(score(new EasyBot(), 4, 2, true)));
    }

    @Test
    void mediumBotScoresOnlyAttacksOnWeakerOrEqualDefenders() {
        assertEquals(-1, score(new MediumBot(), 1, 1, false));
        assertEquals(0, score(new MediumBot(), 2, 3, false));
        assertEquals(2, score(new MediumBot(), 4, 2, false));
        assertEquals(3, score(new MediumBot(), 4, 2, true));
    }

    @Test
    void hardBotScoresStrengthOneLowestAndOtherwiseTheAttackersLead() {
        // Hard bot scores the attacker's lead: 2 against 5 gives 2 - 5 = -3, 4 against 2 gives 2,
        // and a reserve adds 1.
        assertEquals(-99, score(new HardBot(), 1, 1, false));
        assertEquals(-3, score(new HardBot(), 2, 5, false), "a stronger defender scores below zero");
        assertEquals(2, score(new HardBot(), 4, 2, false));
        assertEquals(3, score(new HardBot(), 4, 2, true));
    }

    @Test
    void findMovePicksTheBestAttackOnAnEnemyAndProcessEndsTheTurnWhenNoneScores() {
        MediumBot bot = new MediumBot();
        Player enemy = new Player();
        Territory attacker = Headless.territory(bot, 6);
        Territory own = Headless.territory(bot, 1);
        Territory weak = Headless.territory(enemy, 1);
        Territory strong = Headless.territory(enemy, 5);
        attacker.addNeighbor(own);
        attacker.addNeighbor(strong);
        attacker.addNeighbor(weak);

        // The bot's own neighbour is never a target. Of the two enemies, 6 against weak 1 scores 5
        // and beats 6 against strong 5, so weak is chosen.
        Move move = bot.findMove();
        assertSame(attacker, move.getAttacker());
        assertSame(weak, move.getDefender());
        assertEquals(5, move.getScore());

        weak.setStrength(6);
        strong.setStrength(6);
        // With both enemies at 6 the medium bot finds no move, and processing then finishes the
        // turn with no move held.
        assertNull(bot.findMove());
        bot.process();
        assertTrue(bot.isFinished());
        assertNull(bot.getMove());

        HardBot hard = new HardBot();
        Territory even = Headless.territory(hard, 6);
        even.addNeighbor(weak);
        assertSame(weak, hard.findMove().getDefender(), "the hard bot takes an even fight too");
    }

    // The bot's score for an attack of the given strength on a defender of the given strength.
    private static int score(Bot bot, int attacker, int defender, boolean reserves) {
        // Starting at 8 leaves no room for the reinforcement below, so it is banked. The real
        // attacker strength is set only afterwards.
        Territory territory = Headless.territory(bot, 8);
        if (reserves) {
            // No room, so the army is kept in reserve.
            bot.addReinforcements(1);
        }
        territory.setStrength(attacker);
        Move move = new Move();
        move.setAttacker(territory);
        move.setDefender(Headless.territory(new Player(), defender));
        return bot.calculateMove(move);
    }
}
