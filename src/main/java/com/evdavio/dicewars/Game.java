/*
 * Runs one match: the constructor builds the players (slot 0 is a human Player, the rest are bots
 * of the chosen difficulty), shuffles the turn order and creates the map. Game then observes the
 * map, every player and each combat. A human attack comes from processTap, and a bot attack comes
 * from a move the bot publishes through update; both set _selected and create a Combat. When that
 * combat reports finished, processCombat settles the dice on a later frame, clears the selection
 * and asks the current player to process again. Start must run before any turn ends, because
 * nextPlayer and processCombat dereference _currentPlayer.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.evdavio.dicewars.bots.Bot;
import com.evdavio.dicewars.bots.EasyBot;
import com.evdavio.dicewars.bots.HardBot;
import com.evdavio.dicewars.bots.MediumBot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Game also notifies its own observers: with no argument on a turn change, and with "lost", "won"
 * or "playerRemoved" when a player dies.
 */
public class Game extends Observable implements Observer {

    /**
     * At most one combat exists at a time; while it is non-null, taps are ignored and DoneTurn
     * keeps deferring itself.
     */
    private Combat _combat;
    private Player _currentPlayer;
    /**
     * The attacking or selected territory. Human taps, bot moves and processCombat all read and
     * write it.
     */
    private Territory _selected;
    private String _status;
    private boolean _won = false;
    private boolean _lost = false;
    private boolean _ready = false;
    /**
     * Set once the game is won or lost, and checked by processCombat so no player is asked to move
     * afterwards.
     */
    private boolean _finished = false;
    private boolean _debug = true;
    private Stage _stage;
    private Skin _skin;
    private ArrayList<Player> _players;
    private Map _map;

    public Game(Stage stage, Skin skin, int players, Map.MapSize size, String difficulty) {
        debug("Created");
        
        // Assign Properties
        _stage = stage;
        _skin = skin;
        
        _players = new ArrayList<>();
        Player p;
        // Colours are assigned before the shuffle, so the human always gets colour 0. Since c <
        // players, c % players equals c, so a ninth player and beyond fall through to black.
        for (int c = 0; c < players; c++) {
            if (c == 0) {
                p = new Player();
            } else {
                p = getBot(difficulty);
            }
            p.setColor(getColor(c % players));
            _players.add(p);
        }
        // Start takes index 0 of the shuffled list, so the human does not necessarily move first.
        Collections.shuffle(_players);
        
        // Map
        _map = new Map();
        _map.setGame(this);
        _map.setSize(size);
        // Game is registered as an observer before create, so any notifications sent while the map
        // is being created reach update.
        _map.addObserver(this);
        _map.setStage(_stage);
        _map.setSkin(_skin);
        _map.create();

        // Finish
        for (Player player : _players) {
            player.addObserver(this);
        }
    }

    public Player getCurrentPlayer() {
        return _currentPlayer;
    }

    public ArrayList<Player> getPlayers() {
        return _players;
    }

    public boolean isFinished() {
        // Reports won or lost straight from the flags; _finished is only set inside update.
        return (_won || _lost) ? true : false;
    }

    public boolean isReady() {
        return (_ready) ? true : false;
    }

    public boolean isWon() {
        return (_won) ? true : false;
    }

    public boolean isLost() {
        return (_lost) ? true : false;
    }

    public String getStatus() {
        return _status;
    }

    private Bot getBot(String type) {
        // The comparison is case-sensitive, and any string other than "HARD" or "MEDIUM" yields an
        // EasyBot.
        return (type.equals("HARD")) ? new HardBot() : (type.equals("MEDIUM")) ? new MediumBot() : new EasyBot();
    }

    private void nextPlayer() {
        debug("nextPlayer");
        // This removes a selection highlight left over from the outgoing turn.
        if (_selected != null) {
            _selected.setBorder(BorderType.NORMAL);
            _selected = null;
        }

        // Only Process if there Are More Players
        if (_players.size() != 1) {
            
            // Add Reinforcements to Current Player
            _currentPlayer.addReinforcements(_currentPlayer.getPower());
            
            // Find Current Player's Position
            int index = _players.indexOf(_currentPlayer);
            // For example, with three players and the current one at index 2, index becomes 3 and
            // wraps to 0; the outgoing player has already received reinforcements equal to its
            // getPower.
            index++; // Next Player;
            if (index >= _players.size()) {
                index = 0; // Circle Around
            }
            _currentPlayer.setActive(false);
            _currentPlayer = _players.get(index);
            _currentPlayer.setActive(true);
            // Observers hear about the new active player before process runs, so a bot that acts
            // at once does so after the UI has been told.
            setChanged();
            notifyObservers();
            _currentPlayer.process();
        }
    }

    public void Start() {
        debug("Start");
        // Unlike nextPlayer, this starts the first player before notifying observers, and it adds
        // no reinforcements.
        _currentPlayer = _players.get(0);
        _currentPlayer.setActive(true);
        _currentPlayer.process();
        setChanged();
        notifyObservers();
    }

    public void DoneTurn() {
        // A pending combat is settled through the current selection first, so the turn ends on a
        // later frame once it is.
        if (_combat != null) {
            // This polls once per frame until the posted runnable in processCombat has set _combat
            // back to null.
            Gdx.app.postRunnable(this::DoneTurn);
            return;
        }
        debug("DoneTurn");
        nextPlayer();
    }

    public void processTap(float x, float y) {
        debug("processTap: " + x + "," + y);
        if (_combat == null) {
            Tile tile = _map.getTile(x, y);
            if (tile != null) {
                tile.setBorders();
                tile.build(false, 0, 0);

                // Am I Selected One Again?
                if (_selected != null) {
                    // Unselect
                    if (_selected.equals(tile.getTerritory())) {
                        _selected.setBorder(BorderType.NORMAL);
                        _selected.clearOverlay();
                        _selected = null;
                        // Attack a Neighboring Enemy Territory
                    } else if ((_selected.getNeighbors().contains(tile.getTerritory()))
                            && (tile.getTerritory().getPlayer() != _selected.getPlayer())) {
                        // An attack needs the tapped territory to border the selection and to
                        // belong to a different player than the selection.
                        Territory defender = tile.getTerritory();
                        defender.setBorder(BorderType.DEFENDING);
                        defender.setOverlay("defending");
                        // Start Combat
                        _combat = new Combat(_selected, defender);
                        // Game observes the combat, and update calls processCombat when the combat
                        // reports finished.
                        _combat.addObserver(this);
                        // Change Selection
                    } else if ((tile.getTerritory().getPlayer() == _selected.getPlayer()) && (tile.getTerritory().getStrength() > 1)) {
                        // The selection can move only to another territory with the same owner as
                        // the current selection and with more than one die.
                        _selected.setBorder(BorderType.NORMAL);
                        _selected.clearOverlay();
                        _selected = tile.getTerritory();
                        _selected.setBorder(BorderType.SELECTED);
                        _selected.setOverlay("selected");
                    }
                } else {
                    Gdx.app.log("Game", "Territory: " + tile.getTerritory().getID());

                    // Special Ability For Bot Highlighting
                    if (DiceWarsGame.Button == Input.Buttons.RIGHT) {
                        if (tile.getTerritory().getPlayer() != _currentPlayer) {
                            if (tile.getTerritory().getPlayer() instanceof EasyBot) {
                                EasyBot bot = (EasyBot)tile.getTerritory().getPlayer();
                                if (bot != null) {
                                    bot.findMove();
                                }
                            }
                        }
                    }
                    
                    // Only the current player's territories with at least two dice can be
                    // selected, since an attacker is always left with one die.
                    if (tile.getTerritory().getPlayer() == _currentPlayer && (tile.getTerritory().getStrength() > 1)) {
                        _selected = tile.getTerritory();
                        // The border is set first, since it rebuilds the tiles and their overlays.
                        _selected.setBorder(BorderType.SELECTED);
                        _selected.setOverlay("selected");
                    }                  
                    
                }
            }
        }
    }

    private void processCombat() {
        debug("processCombat");        
        // Settlement runs through postRunnable on a later iteration of the application loop rather
        // than inside the combat's notification.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (_combat != null) {
                    Territory defender = _combat.getDefender();
                    if (_combat.isVictory()) {
                        // A win moves all but one die: an attacker with 5 dice leaves 4 on the
                        // captured territory and keeps 1. A loss drops the attacker to 1 and
                        // leaves the defender unchanged.
                        defender.setStrength(_selected.getStrength() - 1);
                        _selected.setStrength(1);
                        // Change Player
                        _selected.getPlayer().addTerritory(defender);
                    } else {
                        _selected.setStrength(1);
                    }

                    defender.clearOverlay();
                    _selected.clearOverlay();
                    _selected.setBorder(BorderType.NORMAL);
                    _selected = null;
                    defender.setBorder(BorderType.NORMAL);

                    // Dispose of Combat
                    _combat.dispose();
                    _combat = null;
                }

                if (!_finished) {
                    // The current player processes again, so a bot can choose its next attack
                    // after each combat.
                    _currentPlayer.process();
                }
            }
        });        
    }

    private Color getColor(int offset) {
        Color color;
        // Offsets 0 to 7 map to fixed colours, and any other offset gets black.
        switch (offset) {
            case 0:
                color = new Color(0, 0, 0.5f, 1);
                break;
            case 1:
                color = new Color(0, 0.75f, 0, 1);
                break;
            case 2:
                color = new Color(0.5f, 0, 0, 1);
                break;
            case 3:
                color = new Color(0.5f, 0, 0.5f, 1);
                break;
            case 4:
                color = new Color(0.5f, 0.25f, 0.25f, 1);
                break;
            case 5:
                color = new Color(0.5f, 0.5f, 0, 1);
                break;
            case 6:
                color = new Color(0.25f, 0.5f, 0.25f, 1);
                break;
            case 7:
                color = new Color(0.25f, 0.25f, 0.5f, 1);
                break;
            default:
                color = Color.BLACK;
        }
        return color;
    }

    public void dispose() {
        debug("dispose");
        // This drops the player list only; the map and any combat are left as they are.
        _players.clear();
        _players = null;
    }

    public void drag(float x, float y) {
        // Panning is blocked once the game is won or lost.
        if (!isFinished()) {
            _map.drag(x, y);
        }
    }

    public void render(Batch batch) {
        // Render Map
        _map.render(batch);
    }

    public void hideTerritoryStrengths() {
        debug("hideTerritoryStrengths");
        _map.hideTerritoryStrengths();
    }

    public void draw() {
        // No Code Yet
    }

    public void postRender() {
        // The combat is drawn only while it exists, after the map's own render.
        if (_combat != null) {
            _combat.render();
        }
    }

    public void zoomIn() {
        debug("zoomIn");
        if (!_map.isBusy()) {
            _map.zoomIn();
        }
    }

    public void zoomOut() {
        debug("zoomOut");
        if (!_map.isBusy()) {
            _map.zoomOut();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The map status is copied only while the map is not ready, so once the map is ready
        // _status keeps the last value copied.
        if (o instanceof Map) {
            if (_map.isReady()) {
                debug("Map Is Ready");
            } else {
                _status = _map.getStatus();
            }
            debug("Map Status: " + _status);
        }

        // Player Notifications
        if (o instanceof Player) {
            Player player = (Player) o;

            if (player != null && arg !=null) {
                // Only the "dead" argument is handled; other player notifications are ignored
                // here.
                if (arg.equals("dead")) {
                    debug("Player is Dead");
                    // The player is removed before the checks below, so the size counts only the
                    // survivors.
                    _players.remove(player);
                    setChanged();
                    // If Real Player, it's The Player Lost
                    if (!(o instanceof Bot)) {
                        _lost = true;
                        notifyObservers("lost");
                    } else if (_players.size() == 1) {
                        _won = true;
                        notifyObservers("won");
                    } else {
                        notifyObservers("playerRemoved");
                    }

                    // Check If Game Finished
                    if (_lost || _won) {
                        _finished = true;
                    }
                }
            }
        }

        // Process Bot Data
        if (o instanceof Bot) {
            Bot bot = (Bot) o;
            // Bot is Done
            if (bot.isFinished()) {
                // Clear Flag
                bot.clearFinished();
                try {
                    // This sleep blocks the calling thread for 250 ms to pace bot turns, and
                    // nextPlayer runs in finally even if the sleep is interrupted.
                    TimeUnit.MILLISECONDS.sleep(250);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Game.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // Next Player
                    nextPlayer();                    
                }
            } else {
                // A published move is handled like a human attack: the previous highlight is
                // cleared, the attacker is selected and a combat is created.
                if (bot.getMove() != null) {
                    // Clear Previous Selection
                    if (_selected != null) {
                        _selected.setBorder(BorderType.NORMAL);
                        _selected.clearOverlay();
                    }
                    _selected = bot.getMove().getAttacker();
                    // Switch Status
                    if (_selected != null) {
                        _selected.setBorder(BorderType.SELECTED);
                        _selected.setOverlay("selected");
                    }
                    _combat = new Combat(bot.getMove().getAttacker(), bot.getMove().getDefender());
                    _combat.addObserver(this);
                    bot.getMove().getDefender().setBorder(BorderType.DEFENDING);
                    bot.getMove().getDefender().setOverlay("defending");
                    // The move is cleared so a later notification from the same bot does not start
                    // the attack again.
                    bot.clearMove();
                }
            }
        }

        // Combat is Done, Process It
        if (o instanceof Combat) {
            debug("Combat Updated: " + arg);
            Combat combat = (Combat) o;
            // Combat updates that are not finished are only logged.
            if (combat.isFinished()) {
                processCombat();
            }
        }
    }

    private void debug(String msg) {
        if (_debug) {
            // The log tag is the class's simple name.
            Gdx.app.log(getClass().getSimpleName(), msg);
        }
    }
}
