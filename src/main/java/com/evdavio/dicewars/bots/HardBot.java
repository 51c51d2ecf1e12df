/*
 * Hard computer player: same territory-by-neighbour search as the other bots, but calculateMove
 * scores the plain strength difference. findMove accepts any score of -1 or more, so it may attack
 * a defender one stronger when nothing better exists.
 */
package com.evdavio.dicewars.bots;

import com.evdavio.dicewars.Move;
import com.evdavio.dicewars.Territory;

public class HardBot extends Bot {

    @Override
    protected int calculateMove(Move move) {
        super.calculateMove(move);

        int score = 0;
        int god = 1;

        if (move.getAttacker().getStrength() == 1) {
            // -99 keeps a one-strength attacker far under the -1 cutoff in findMove.
            score = -99;
        }
        else if (move.getAttacker().getStrength() < move.getDefender().getStrength()) {
            // Both branches subtract defender from attacker; only the else branch, reached when
            // the attacker is at least as strong, adds the reserves bonus. Example: 3 against 4
            // gives -1 and is still accepted; 5 against 3 with reserves gives 3.
            score = move.getAttacker().getStrength() - move.getDefender().getStrength();
        }
        else {
            score = move.getAttacker().getStrength() - move.getDefender().getStrength();

            score += (move.getAttacker().getPlayer().getReserves() > 0 ?
                      god : 0);
        }

        return score;
    }

    @Override
    public Move findMove() {
        debug("getMoves");

        // Reused for every pair, which is why the best pair is stored as a clone.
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

                    current.setScore(calculateMove(current));

                    debug("Move: " + origin.getID() + " :: " + neighbor.getID() + " == " + current.getScore());

                    // Capture the max
                    if ((current.getScore() + 2) > 0 && (bestMove == null || bestMove.getScore() < current.getScore())) {
                        bestMove = current.clone();
                    }
                }
            }
        }

        return bestMove;
    }
}
