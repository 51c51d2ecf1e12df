/*
 * Easy computer player: findMove pairs every owned territory with each neighbour owned by a
 * different player. It scores each pair with calculateMove, which adds a random extra point, and
 * returns a copy of the highest score above 0, or null when none qualifies.
 */
package com.evdavio.dicewars.bots;

import com.evdavio.dicewars.Move;
import com.evdavio.dicewars.Territory;

import java.util.Random;

public class EasyBot extends Bot {

    @Override
    protected int calculateMove(Move move) {
        super.calculateMove(move);

        Random rand = new Random();
        int score;
        int god = 1;

        // A one-strength attacker scores -1, which findMove never keeps.
        if (move.getAttacker().getStrength() == 1) {
            score = -1;
        }
        else if (move.getAttacker().getStrength() + 1 < move.getDefender().getStrength()) {
            score = 0;
        }
        else {
            // nextInt(100) > 75 holds for 76 to 99, about 24% of draws. Example: attacker 3,
            // defender 4, no reserves, no extra point gives 3 + 1 - 4 = 0, which is rejected; with
            // reserves it becomes 1.
            score = move.getAttacker().getStrength() + 1 + (rand.nextInt(100) > 75 ? 1 : 0);
            score -= move.getDefender().getStrength();

            score += (move.getAttacker().getPlayer().getReserves() > 0 ?
                      god : 0);
        }

        return score;
    }

    @Override
    public Move findMove() {
        debug("getMoves");

        int score;
        // One Move is reused for every pair, so the best is kept as a clone; storing current
        // itself would let later setDefender and setScore calls overwrite it.
        Move current = new Move();

        // Loop over owned territories
        Move bestMove = null;
        for (Territory origin : _territories) {

            // Add origin
            current.setAttacker(origin);

            // Loop over neighbors
            for (Territory neighbor : origin.getNeighbors()) {

                // Skip if neighbor is player owned
                if (neighbor.getPlayer() != origin.getPlayer()) {

                    // Add neighbor and add move
                    current.setDefender(neighbor);

                    score = calculateMove(current);
                    current.setScore(score);

                    debug("Move: " + origin.getID() + " :: " + neighbor.getID() + " == " + current.getScore());

                    // Capture the max
                    if (current.getScore() > 0 && (bestMove == null || bestMove.getScore() < current.getScore())) {
                        bestMove = current.clone();
                    }
                }
            }
        }

        return bestMove;
    }
}
