/*
 * Builds the title screen and its new-game setup panel on the inherited stage, then turns the
 * chosen options into a screen-change command. The constructor runs create, which lays out a title
 * label and a Play button, plus three hidden rows of toggle buttons for player count, map size and
 * difficulty. A ButtonGroup holds each row to one checked button. Play swaps the title view for
 * the rows, the Start button and a panel drawn by render. Row listeners copy the checked button's
 * text into _players, _map or _difficulty, and Start sends those values to observers as a
 * showScreen command for the game screen.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.evdavio.dicewars.Command;
import com.evdavio.dicewars.DiceWarsGame;

import java.util.HashMap;

public class HomeScreen extends Screen {

    private Label _label;
    private ChangeListener _playListener;
    private ChangeListener _btnPlayersListener;
    private ChangeListener _btnMapListener;
    private ChangeListener _btnDifficultyListener;
    private ChangeListener _startListener;

    private TextButton _btnPlay;
    private TextButton _btnStart;

    private TextButton _btnEasy;
    private TextButton _btnMedium;
    private TextButton _btnHard;

    private TextButton _btnSmallMap;
    private TextButton _btnMediumMap;
    private TextButton _btnLargeMap;

    private TextButton _btn2Players;
    private TextButton _btn3Players;
    private TextButton _btn4Players;
    private TextButton _btn5Players;
    private TextButton _btn6Players;
    private TextButton _btn7Players;
    private TextButton _btn8Players;

    private ButtonGroup _groupDifficulty;
    private ButtonGroup _groupMap;
    private ButtonGroup _groupPlayers;

    private Label _lblPlayers;
    private Label _lblMap;
    private Label _lblDifficulty;

    private int _height;
    private int _width;

    /**
     * create seeds these because the buttons it checks at build time have no listener yet, so
     * those checks never write here.
     */
    private int _players;
    private String _map;
    private String _difficulty;

    private NinePatch _background1;
    private NinePatch _background2;

    /**
     * Set by Activate, showGameButtons and hideGameButtons; render reads it to decide whether the
     * setup panel is drawn.
     */
    private Boolean _showBackground;

    public HomeScreen(DiceWarsGame app){
        super(app);
        create();
    }

    protected void create() {
        super.create();

        _height = Gdx.graphics.getHeight();
        _width = Gdx.graphics.getWidth();

        _players = 5;
        _map = "MEDIUM";
        _difficulty = "easy";

        _background1 = new NinePatch(_app.Assets.getTexture("sprites/blue_panel.png"), 7, 7, 7, 7);
        _background2 = new NinePatch(_app.Assets.getTexture("sprites/grey_panel.png"), 7, 7, 7, 7);

        _label = new Label("HOME SCREEN", _skin);
        _label.setFontScale(4);

        _label.setY((_height - _label.getHeight()) / 2);
        _label.setX(_width * .15f);
        _stage.addActor(_label);

        _btnPlay = new TextButton("Play", _skin);
        _btnPlay.setWidth(250);
        _btnPlay.setHeight(100);
        _btnPlay.getLabel().setFontScale(DiceWarsGame.TextScale * 1.5f);
        // Anchors Play to the bottom-right corner, one padding in from each edge. Start takes the
        // same spot, and the show and hide methods always make exactly one of the two visible.
        _btnPlay.setX(_width - _btnPlay.getWidth() - _padding);
        _btnPlay.setY(_padding);
        _stage.addActor(_btnPlay);

        _btnStart = new TextButton("Start", _skin);
        _btnStart.setWidth(250);
        _btnStart.setHeight(100);
        _btnStart.getLabel().setFontScale(DiceWarsGame.TextScale * 1.5f);
        _btnStart.setX(_width - _btnStart.getWidth() - _padding);
        _btnStart.setY(_padding);
        _btnStart.setVisible(false);
        _stage.addActor(_btnStart);

        // The row builders take their button height from _btnStart, so Start must exist first.
        // createDifficultyButtons also reads _lblMap, so the map row must be built before it.
        createPlayerButtons();
        createMapButtons();
        createDifficultyButtons();

        // The listeners are only built here; addListeners attaches them when the screen is
        // activated.
        createListeners();
    }

    /**
     * Runs each time the manager shows this screen: super.Activate attaches the listeners and
     * stage input, then the view resets to the title state. Earlier choices survive because
     * neither the buttons nor the fields are reset.
     */
    public void Activate(){
        super.Activate();

        _showBackground = false;

        _btnPlay.setVisible(true);
        hideGameButtons();

        debug("BtnPlay: " + _btnPlay.getWidth() + "x" + _btnPlay.getHeight() + " ::: " + _btnPlay.getX() + "," + _btnPlay.getY());
        debug("Parent: " + _btnPlay.getParent());
    }

    /**
     * Draws a blue panel behind the option rows, with a grey panel inset one padding on every
     * side. For a 1024x768 window the padding is 10, so the outer panel spans x 82.4 to 952.8 and
     * y 211.2 to 579.84. That encloses rows placed at y 230.4, 345.6 and 460.8, each 100 tall.
     */
    public void render(Batch batch){
        if(_showBackground) {
            _background1.draw(batch, _width * .10f - (_padding * 2f), _height * .275f, _width * .85f, _height * .48f);
            _background2.draw(batch, _width * .10f - (_padding), (_height * .275f) + _padding, _width * .85f - (_padding*2f) , _height * .48f - (_padding*2f));
        }
    }

    /**
     * Every option button starts hidden on the stage; showGameButtons reveals it.
     */
    protected TextButton createButton(String label, float x, float y, float width, float height){
        TextButton btn = new TextButton(label, _skin);
        btn.setPosition(x, y);
        btn.setSize(width, height);
        btn.getLabel().setFontScale(DiceWarsGame.TextScale * 1.5f);
        btn.setVisible(false);
        _stage.addActor(btn);

        return btn;
    }

    /**
     * Places the label and three equal buttons across 80% of the width, at 30% of the height. The
     * label's width is multiplied by fontScale to cover its enlarged text, and what is left after
     * two gaps of padding is split three ways. With width 1024, padding 10 and an unscaled label
     * width of 60, each button is (819.2 - 150 - 20) / 3 = 216.4 wide.
     */
    protected void createDifficultyButtons(){
        debug("createDifficultyButtons");
        float x = _width * .1f;
        float y = _height * .30f;
        float fontScale = 2.5f;

        _lblDifficulty = new Label("DIFFICULTY:", _skin);
        _lblDifficulty.setFontScale(fontScale);
        _lblDifficulty.setVisible(false);
        _stage.addActor(_lblDifficulty);

        float buttonWidth = ((_width * .80f) - (_lblDifficulty.getWidth() * fontScale) - (_padding * 2f)) / 3f;

        _lblDifficulty.setPosition(x, y + ((_btnStart.getHeight() - _lblMap.getHeight()) / 2f));

        // Each button starts at the label's scaled right edge plus one padding, then steps by
        // padding plus buttonWidth for each earlier button.
        _btnEasy = createButton("EASY", x + (_lblDifficulty.getWidth() * fontScale) + _padding, y, buttonWidth, _btnStart.getHeight());
        _btnEasy.setChecked(true);

        _btnMedium = createButton("MEDIUM", x + (_lblDifficulty.getWidth() * fontScale) + _padding + _padding + buttonWidth, y, buttonWidth, _btnStart.getHeight());

        _btnHard = createButton("HARD", x + (_lblDifficulty.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 2f), y, buttonWidth, _btnStart.getHeight());
        // A disabled button can't be checked by a click, so a player can choose only EASY or
        // MEDIUM.
        _btnHard.setDisabled(true);

        // At most and at least one button is checked, and uncheckLast is set. Checking another
        // button unchecks the previous one, and clicking the checked one leaves it checked, so the
        // row keeps exactly one selection.
        _groupDifficulty = new ButtonGroup(_btnEasy, _btnMedium, _btnHard);
        _groupDifficulty.setMaxCheckCount(1);
        _groupDifficulty.setMinCheckCount(1);
        _groupDifficulty.setUncheckLast(true);
    }

    /**
     * Uses the same layout as the difficulty row, placed at 45% of the height.
     */
    protected void createMapButtons(){
        debug("createMapButtons");
        float x = _width * .1f;
        float y = _height * .45f;
        float fontScale = 2.5f;

        _lblMap = new Label("MAP SIZE:", _skin);
        _lblMap.setFontScale(fontScale);
        _lblMap.setVisible(false);
        _stage.addActor(_lblMap);

        float buttonWidth = ((_width * .80f) - (_lblMap.getWidth() * fontScale) - (_padding * 2f)) / 3f;

        _lblMap.setPosition(x, y + ((_btnStart.getHeight() - _lblMap.getHeight()) / 2f));

        _btnSmallMap = createButton("SMALL", x + (_lblMap.getWidth() * fontScale) + _padding, y, buttonWidth, _btnStart.getHeight());

        _btnMediumMap = createButton("MEDIUM", x + (_lblMap.getWidth() * fontScale) + _padding + _padding + buttonWidth, y, buttonWidth, _btnStart.getHeight());
        _btnMediumMap.setChecked(true);

        _btnLargeMap = createButton("LARGE", x + (_lblMap.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 2f), y, buttonWidth, _btnStart.getHeight());

        _groupMap = new ButtonGroup(_btnSmallMap, _btnMediumMap, _btnLargeMap);
        _groupMap.setMaxCheckCount(1);
        _groupMap.setMinCheckCount(1);
        _groupMap.setUncheckLast(true);
    }

    /**
     * Uses the same scheme with seven buttons at 60% of the height, so six gaps of padding come
     * out before dividing by seven. With the numbers above, each button is (819.2 - 150 - 60) / 7,
     * about 87 wide.
     */
    protected void createPlayerButtons(){
        debug("createPlayerButtons");
        float x = _width * .1f;
        float y = _height * .60f;
        float fontScale = 2.5f;

        _lblPlayers = new Label("PLAYERS:", _skin);
        _lblPlayers.setFontScale(fontScale);
        _lblPlayers.setVisible(false);
        _stage.addActor(_lblPlayers);

        float buttonWidth = ((_width * .80f) - (_lblPlayers.getWidth() * fontScale) - (_padding * 6f)) / 7f;

        _lblPlayers.setPosition(x, y + ((_btnStart.getHeight() - _lblPlayers.getHeight()) / 2f));

        _btn2Players = createButton("2", x + (_lblPlayers.getWidth() * fontScale) + _padding, y, buttonWidth, _btnStart.getHeight());

        _btn3Players = createButton("3", x + (_lblPlayers.getWidth() * fontScale) + _padding + _padding + buttonWidth, y, buttonWidth, _btnStart.getHeight());

        _btn4Players = createButton("4", x + (_lblPlayers.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 2f), y, buttonWidth, _btnStart.getHeight());

        _btn5Players = createButton("5", x + (_lblPlayers.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 3f), y, buttonWidth, _btnStart.getHeight());
        _btn5Players.setChecked(true);

        _btn6Players = createButton("6", x + (_lblPlayers.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 4f), y, buttonWidth, _btnStart.getHeight());

        _btn7Players = createButton("7", x + (_lblPlayers.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 5f), y, buttonWidth, _btnStart.getHeight());

        _btn8Players = createButton("8", x + (_lblPlayers.getWidth() * fontScale) + _padding + ((_padding + buttonWidth) * 6f), y, buttonWidth, _btnStart.getHeight());

        _groupPlayers = new ButtonGroup(_btn2Players, _btn3Players, _btn4Players, _btn5Players, _btn6Players, _btn7Players, _btn8Players);
        _groupPlayers.setMaxCheckCount(1);
        _groupPlayers.setMinCheckCount(1);
        _groupPlayers.setUncheckLast(true);
    }

    /**
     * hideGameButtons is the exact inverse of this method, so any control added to one must be
     * handled in the other.
     */
    protected void showGameButtons(){
        debug("showGameButtons");
        _showBackground = true;
        _label.setVisible(false);
        _btnPlay.setVisible(false);

        _lblPlayers.setVisible(true);
        _btn2Players.setVisible(true);
        _btn3Players.setVisible(true);
        _btn4Players.setVisible(true);
        _btn5Players.setVisible(true);
        _btn6Players.setVisible(true);
        _btn7Players.setVisible(true);
        _btn8Players.setVisible(true);

        _lblMap.setVisible(true);
        _btnSmallMap.setVisible(true);
        _btnMediumMap.setVisible(true);
        _btnLargeMap.setVisible(true);

        _lblDifficulty.setVisible(true);
        _btnEasy.setVisible(true);
        _btnMedium.setVisible(true);
        _btnHard.setVisible(true);

        _btnStart.setVisible(true);
    }

    protected void hideGameButtons(){
        debug("hideGameButtons");
        _showBackground = false;
        _label.setVisible(true);
        _btnPlay.setVisible(true);

        _lblPlayers.setVisible(false);
        _btn2Players.setVisible(false);
        _btn3Players.setVisible(false);
        _btn4Players.setVisible(false);
        _btn5Players.setVisible(false);
        _btn6Players.setVisible(false);
        _btn7Players.setVisible(false);
        _btn8Players.setVisible(false);

        _lblMap.setVisible(false);
        _btnSmallMap.setVisible(false);
        _btnMediumMap.setVisible(false);
        _btnLargeMap.setVisible(false);

        _lblDifficulty.setVisible(false);
        _btnEasy.setVisible(false);
        _btnMedium.setVisible(false);
        _btnHard.setVisible(false);

        _btnStart.setVisible(false);
    }

    protected void createListeners(){
        _playListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A TextButton toggles its checked state on click, so Play is unchecked to keep it
                // from appearing pressed when it is shown again.
                _btnPlay.setChecked(false);
                showGameButtons();
            }
        };

        _btnPlayersListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // ChangeListener fires on both check and uncheck, so only the newly checked button
                // is read and the one the group unchecks is ignored.
                TextButton btn = (TextButton)actor;
                if(btn != null && btn.isChecked()){
                    // The button text is taken from the label's toString output
                    _players = Integer.parseInt(btn.getLabel().toString().replace("Label: ",""));
                    debug("Set Players: " + _players) ;
                }
            }
        };

        _btnMapListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btn = (TextButton)actor;
                if(btn != null && btn.isChecked()){
                    _map = btn.getLabel().toString().replace("Label: ","");
                    debug("Set Map Size: " + _map);

                }
            }
        };

        _btnDifficultyListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btn = (TextButton)actor;
                if(btn != null && btn.isChecked()){
                    _difficulty = btn.getLabel().toString().replace("Label: ","");
                    debug("Set Difficulty: " + _difficulty);

                }
            }
        };

        _startListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Observable delivers notifyObservers only after setChanged, so without this the
                // ScreenManager would never get the command.
                setChanged();
                _btnStart.setChecked(false);
                // Each value is sent as a string. ScreenManager removes the screen entry and hands
                // players, size and difficulty to the game screen.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("screen", "game");
                params.put("players", _players + "");
                params.put("size", _map);
                params.put("difficulty", _difficulty);
                notifyObservers(new Command("showScreen", params));
            }
        };
    }

    /**
     * The same listener instances are reused so removeListeners detaches exactly what was
     * attached. Each row shares one listener and finds the clicked button through the actor
     * argument.
     */
    protected void addListeners(){
        super.addListeners();
        _btnPlay.addListener(_playListener);
        _btnStart.addListener(_startListener);

        _btn2Players.addListener(_btnPlayersListener);
        _btn3Players.addListener(_btnPlayersListener);
        _btn4Players.addListener(_btnPlayersListener);
        _btn5Players.addListener(_btnPlayersListener);
        _btn6Players.addListener(_btnPlayersListener);
        _btn7Players.addListener(_btnPlayersListener);
        _btn8Players.addListener(_btnPlayersListener);

        _btnSmallMap.addListener(_btnMapListener);
        _btnMediumMap.addListener(_btnMapListener);
        _btnLargeMap.addListener(_btnMapListener);

        _btnEasy.addListener(_btnDifficultyListener);
        _btnMedium.addListener(_btnDifficultyListener);
        _btnHard.addListener(_btnDifficultyListener);
    }

    /**
     * Mirrors addListeners and runs on Deactivate, so a screen that is no longer current stops
     * reacting to input.
     */
    protected void removeListeners(){
        super.removeListeners();

        _btnPlay.removeListener(_playListener);
        _btnStart.removeListener(_startListener);

        _btn2Players.removeListener(_btnPlayersListener);
        _btn3Players.removeListener(_btnPlayersListener);
        _btn4Players.removeListener(_btnPlayersListener);
        _btn5Players.removeListener(_btnPlayersListener);
        _btn6Players.removeListener(_btnPlayersListener);
        _btn7Players.removeListener(_btnPlayersListener);
        _btn8Players.removeListener(_btnPlayersListener);

        _btnSmallMap.removeListener(_btnMapListener);
        _btnMediumMap.removeListener(_btnMapListener);
        _btnLargeMap.removeListener(_btnMapListener);

        _btnEasy.removeListener(_btnDifficultyListener);
        _btnMedium.removeListener(_btnDifficultyListener);
        _btnHard.removeListener(_btnDifficultyListener);
    }
}
