/*
 * Checks Player bookkeeping: giving a territory to one player takes it from its previous owner,
 * power is recomputed from how the owned territories connect, and observers hear of each change.
 * Reinforcements top territories up to 8, and the remainder is banked in a capped reserve.
 */
package com.evdavio.dicewars;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayerTest {

    @Test
    void powerIsTheLargestConnectedGroupAndLosingTheLastTerritoryNoticesDead() {
        Headless.start();
        Player player = new Player();
        Player other = new Player();
        List<Object> notices = new ArrayList<>();
        player.addObserver((o, arg) -> notices.add(arg));
        Territory a = new Territory();
        Territory b = new Territory();
        Territory c = new Territory();
        Territory d = new Territory();
        a.addNeighbor(b);
        b.addNeighbor(c);

        // Only a-b-c are linked and b is not yet owned, so a, c and d are three groups of one and
        // power is 1.
        player.addTerritory(a);
        player.addTerritory(c);
        player.addTerritory(d);
        assertEquals(1, player.getPower());
        player.addTerritory(b);
        assertEquals(3, player.getPower());
        // Giving b to the other player takes it from this one, which splits the chain back into
        // single territories.
        other.addTerritory(b);
        assertEquals(1, player.getPower());
        assertEquals("powerChanged", notices.get(notices.size() - 1));

        other.addTerritory(a);
        other.addTerritory(c);
        other.addTerritory(d);
        assertEquals(0, player.getPower());
        assertTrue(player.isDead());
        assertEquals("dead", notices.get(notices.size() - 1));
    }

    @Test
    void reinforcementsGoToTerritoriesUnder8AndTheRestIsKeptInReserveUpTo40() {
        Player player = new Player();
        Territory low = Headless.territory(player, 6);
        Territory full = Headless.territory(player, 8);

        player.addReinforcements(5);
        assertEquals(8, low.getStrength());
        assertEquals(8, full.getStrength());
        assertEquals(3, player.getReserves());

        // The banked 3 join the 2 new armies. One of them fills low to 8, and the other 4 stay in
        // reserve.
        low.setStrength(7);
        player.addReinforcements(2);
        assertEquals(8, low.getStrength());
        assertEquals(4, player.getReserves(), "the reserve is placed with the new armies");

        player.addReinforcements(50);
        assertEquals(40, player.getReserves());
    }
}
