/*
 * Screen where a match is played: the constructor builds the buttons, modal and player bar, and
 * processParams creates the Game from the screen parameters and subscribes this screen to it.
 * addListeners wires the buttons and a gesture detector to that game. Each Game notification runs
 * update, which locks the Next button during bot turns and raises the win or loss modal. The
 * modal's button sends a showScreen home Command to this screen's observers. Deactivate detaches
 * the listeners and disposes the game; render, postRender and tap check _game for null before
 * using it.
 */
package com.evdavio.dicewars.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.evdavio.dicewars.Command;
import com.evdavio.dicewars.DiceWarsGame;
import com.evdavio.dicewars.Game;
import com.evdavio.dicewars.Map;
import com.evdavio.dicewars.PlayerBar;
import com.evdavio.dicewars.bots.Bot;

import java.util.Observable;
import java.util.Observer;

public class GameScreen extends Screen implements GestureDetector.GestureListener, Observer {
    private Game _game;
    private GestureDetector _gestureDetector;

    private TextButton _btnZoomIn;
    private ChangeListener _btnZoomInListener;
    private TextButton _btnZoomOut;
    private ChangeListener _btnZoomOutListener;
    private TextButton _btnStart;
    private ChangeListener _btnStartListener;
    private TextButton _btnNext;
    private ChangeListener _btnNextListener;
    /**
     * Set when Start is pressed and cleared in Deactivate; postRender shows the player bar only
     * while it is true and the game is unfinished.
     */
    private boolean _started = false;
    private PlayerBar _playerBar;

    private NinePatch _modalBackground1;
    private NinePatch _modalBackground2;
    private Sprite _backgroundOverlay;
    private String _modalLabel;
    private BitmapFont _font;
    private TextButton _modalButton;
    private ChangeListener _btnModalListener;
    /**
     * Modal geometry, computed by showModal from the label size and read every frame by render.
     */
    private float _modalWidth;
    private float _modalHeight;
    private float _modalX;
    private float _modalY;
    private float _modalTextX;
    private float _modalTextY;

    /**
     * Set by showModal and cleared by Deactivate; render draws the overlay and panel only while it
     * is true.
     */
    private boolean _modalShow;

    public GameScreen(DiceWarsGame app) {
        super(app);

        _gestureDetector = new GestureDetector(this);

        create();
    }

    protected void showModal(String msg) {
        _modalLabel = msg;

        // Width is the larger of text and button width plus 8 paddings, 4 per side; height stacks
        // text, button and 8 paddings. Example with text 300 wide, button 120 and _padding 10:
        // width 380, placed at (screenWidth - 380) / 2.
        GlyphLayout layout = new GlyphLayout(_font, _modalLabel);
        _modalWidth = layout.width > _modalButton.getWidth() ? layout.width : _modalButton.getWidth();
        _modalWidth += _padding * 8;
        _modalHeight = layout.height + _modalButton.getHeight() + (_padding * 8);
        _modalX = (Gdx.graphics.getWidth() - _modalWidth) / 2;
        _modalY = (Gdx.graphics.getHeight() - _modalHeight) / 2;
        _modalTextX = _modalX + (_padding * 4);
        // Text hangs 4 paddings below the top edge; the button sits 2 paddings above the bottom,
        // centred horizontally.
        _modalTextY = _modalY + _modalHeight - (_padding * 4);
        _modalButton.setPosition(_modalX + ((_modalWidth - _modalButton.getWidth()) / 2), _modalY + (_padding * 2));
        _modalButton.setVisible(true);

        _modalShow = true;

        // Strengths and the zoom and Next buttons are hidden so Next cannot end a turn behind the
        // modal.
        _game.hideTerritoryStrengths();

        // Hide buttons
        _btnZoomIn.setVisible(false);
        _btnZoomOut.setVisible(false);
        _btnNext.setVisible(false);
    }

    @Override
    protected void create() {
        super.create();

        debug("Screen: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());

        float screenRight = Gdx.graphics.getWidth();
        float screenTop = Gdx.graphics.getHeight();

        // Modal
        _modalShow = false;
        _font = new BitmapFont();
        _font.getData().setScale(3 * DiceWarsGame.TextScale);
        _font.setColor(new Color(0, 0, 0, 1));
        // Both nine-patches use 7-pixel borders; render draws the blue one as the frame and the
        // grey one inset by one padding.
        _modalBackground1 = new NinePatch(_app.Assets.getTexture("sprites/blue_panel.png"), 7, 7, 7, 7);
        _modalBackground2 = new NinePatch(_app.Assets.getTexture("sprites/grey_panel.png"), 7, 7, 7, 7);

        // Custom background overlay
        Pixmap pm = new Pixmap(100, 100, Pixmap.Format.RGBA8888);
        pm.setColor(new Color(0, 0, 0, 0.50f));
        pm.fillRectangle(0, 0, 100, 100);
        _backgroundOverlay = new Sprite(new Texture(pm));
        _backgroundOverlay.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        pm.dispose();

        _modalButton = new TextButton("OKAY", _skin);
        // Sizes derive from screen height: square buttons are a tenth of it, wide ones a fifth by
        // a tenth. This position uses modal fields showModal has not set yet; showModal places the
        // button before showing it.
        _modalButton.setSize(screenTop / 5, screenTop / 10);
        _modalButton.setPosition(_modalX + ((_modalWidth - _modalButton.getWidth()) / 2), _modalY + _padding);
        _modalButton.getLabel().setFontScale(DiceWarsGame.TextScale);
        _modalButton.setVisible(false);
        _stage.addActor(_modalButton);

        _btnZoomIn = new TextButton("+", _skin);
        _btnZoomIn.setSize(screenTop / 10, screenTop / 10);
        // Zoom-in sits in the top-right corner inset by one padding; zoom-out is stacked directly
        // below it.
        _btnZoomIn.setPosition(screenRight - _btnZoomIn.getWidth() - _padding, screenTop - _btnZoomIn.getHeight() - _padding);
        _btnZoomIn.getLabel().setFontScale(DiceWarsGame.TextScale);
        _stage.addActor(_btnZoomIn);

        _btnZoomOut = new TextButton("-", _skin);
        _btnZoomOut.setSize(screenTop / 10, screenTop / 10);
        _btnZoomOut.setPosition(_btnZoomIn.getX(), _btnZoomIn.getY() - _btnZoomOut.getHeight() - _padding);
        _btnZoomOut.getLabel().setFontScale(DiceWarsGame.TextScale);
        _stage.addActor(_btnZoomOut);

        _btnStart = new TextButton("Start", _skin);
        _btnStart.setSize(screenTop / 5, screenTop / 10);
        _btnStart.setPosition(screenRight - _btnStart.getWidth() - _padding, _padding);
        _btnStart.getLabel().setFontScale(DiceWarsGame.TextScale);
        _stage.addActor(_btnStart);

        _btnNext = new TextButton("Next", _skin);
        _btnNext.setSize(_btnStart.getWidth(), _btnStart.getHeight());
        // Next takes Start's size and bottom-right spot; Start's listener and Activate show them
        // one at a time.
        _btnNext.setPosition(screenRight - _btnStart.getWidth() - _padding, _padding);
        _btnNext.getLabel().setFontScale(DiceWarsGame.TextScale);
        _btnNext.setVisible(false);
        _stage.addActor(_btnNext);

        _playerBar = new PlayerBar(_app.Assets, _skin);
        _playerBar.setPosition(_padding, screenTop - _padding);
        _playerBar.setWidth((int)_btnStart.getWidth());

        // Listeners are only built here; addListeners attaches them and removeListeners detaches
        // the same instances.
        createListeners();
    }

    protected void createListeners() {
        _btnStartListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Start swaps itself for Next and sets _started so postRender begins drawing the
                // player bar.
                _btnStart.setVisible(false);
                _btnNext.setVisible(true);
                _started = true;
                _game.Start();
            }
        };

        _btnModalListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setChanged();
                notifyObservers(new Command("showScreen", "home"));
            }
        };

        _btnNextListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                debug("HIT NEXT");
                // Next is disabled before DoneTurn so a repeated tap cannot end another turn;
                // update re-enables it when the current player is not a Bot.
                _btnNext.setTouchable(Touchable.disabled);
                _game.DoneTurn();
            }
        };

        _btnZoomOutListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                _game.zoomOut();
            }
        };

        _btnZoomInListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                _game.zoomIn();
            }
        };
    }

    @Override
    protected void processParams() {
        super.processParams();

        // Get parameters
        int playerCount = Integer.parseInt(_params.get("players"));
        String sizeStr = _params.get("size");
        Map.MapSize size;
        if (sizeStr.equals("LARGE")) {
            size = Map.MapSize.LARGE;
        }
        else if (sizeStr.equals("MEDIUM")) {
            size = Map.MapSize.MEDIUM;
        }
        else {
            size = Map.MapSize.SMALL;
        }

        String difficulty = _params.get("difficulty");

        // Create new game
        _game = new Game(_stage, _skin, playerCount, size, difficulty);
        // From here every Game notification reaches update; the player bar is filled from the new
        // game's players.
        _game.addObserver(this);

        // Set players
        _playerBar.setPlayers(_game.getPlayers());
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        _btnStart.addListener(_btnStartListener);
        _btnNext.addListener(_btnNextListener);
        _btnZoomIn.addListener(_btnZoomInListener);
        _btnZoomOut.addListener(_btnZoomOutListener);
        _modalButton.addListener(_btnModalListener);

        // Registering the detector lets taps and pans reach this screen's gesture methods;
        // removeListeners takes it out again.
        _app.Input.addProcessor(_gestureDetector);
    }

    @Override
    public void draw() {
        _stage.draw();
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();

        _btnStart.removeListener(_btnStartListener);
        _btnNext.removeListener(_btnNextListener);
        _btnZoomIn.removeListener(_btnZoomInListener);
        _btnZoomOut.removeListener(_btnZoomOutListener);
        _modalButton.removeListener(_btnModalListener);

        _app.Input.removeProcessor(_gestureDetector);
    }

    @Override
    public void render(Batch batch) {
        // Order matters: the game first, then the dark overlay, the blue frame, the grey panel and
        // the text on top.
        if (_game != null) {
            _game.render(batch);
        }

        if (_modalShow) {
            _backgroundOverlay.draw(batch);
            _modalBackground1.draw(batch, _modalX, _modalY, _modalWidth, _modalHeight);
            _modalBackground2.draw(batch, _modalX + _padding, _modalY + _padding, _modalWidth - (_padding * 2), _modalHeight - (_padding * 2));
            _font.draw(batch, _modalLabel, _modalTextX, _modalTextY);
        }
    }

    @Override
    public void postRender(Batch batch) {
        if (_game != null) {
            _game.postRender();

            // The player bar appears only after Start and until the game reports it is finished.
            if (_started && !_game.isFinished()) {
                _playerBar.render();
            }
        }
    }

    @Override
    public void Activate() {
        super.Activate();

        // Reset buttons
        _btnStart.setVisible(true);
        _btnNext.setVisible(false);

        _btnZoomIn.setVisible(true);
        _btnZoomOut.setVisible(true);
    }

    @Override
    public void Deactivate() {
        super.Deactivate();
        removeListeners();

        // Clearing _modalShow and _started means a later activation starts with no modal and no
        // player bar.
        _modalShow = false;
        _modalButton.setVisible(false);

        // End game for cleanup
        _game.dispose();
        _started = false;
    }


    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Returning true marks each gesture as handled; only tap and pan forward anything to the
        // game.
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        debug("Tap");

        if (_game != null) {
            // Coordinates go to the game exactly as the detector delivers them.
            _game.processTap(x, y);
        }

        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // Pan deltas move the game view.
        _game.drag(deltaX, deltaY);
        return true;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return true;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return true;
    }

    @Override
    public void pinchStop() {

    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof Game) {
            // Only the literal "playerRemoved" argument rebuilds the player bar; other
            // notifications skip it.
            if (arg != null && arg.equals("playerRemoved")) {
                _playerBar.rebuildPlayers();
            }

            // Touchability is recomputed on every notification; this is what re-enables Next,
            // after its listener disabled it, once a non-bot player's turn comes.
            if (_game.getCurrentPlayer() instanceof Bot) {
                _btnNext.setTouchable(Touchable.disabled);
            }
            else {
                _btnNext.setTouchable(Touchable.enabled);
            }

            debug("Won? " + _game.isWon());
            debug("Lost? " + _game.isLost());

            // Won and lost are checked separately; if both held, the second showModal call would
            // replace the label with the loss message.
            if (_game.isWon()) {
                showModal("You Won!");
            }

            if (_game.isLost()) {
                showModal("You Lost!");
            }
        }


    }
}
