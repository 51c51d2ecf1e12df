package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Disposable;

import java.util.Observable;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Shows a label and a dice total. Its own thread waits one second, then rolls once and notifies
 * observers. Until then render shows a fresh random number every frame.
 */
public class CombatRoll extends Observable implements Runnable, Disposable
{
    private Sprite _background;
    private int _labelX;
    private int _labelY;
    private int _rollX;
    private int _rollY;

    private boolean _debug = false;
    private String _label;
    private Random _random;
    private int _roll;
    private int _dice;

    private BitmapFont _font;
    private GlyphLayout _layout;

    private int _y;
    private int _x;
    private int _height;
    private int _width;
    private Thread _thread;

    public CombatRoll(String label, int dice)
    {
        debug("Created");

        _label = label;
        _random = new Random();
        _roll = -1;
        _dice = dice;

        _font = new BitmapFont();
        _font.getData().setScale(DiceWarsGame.TextScale);
        _font.setColor(Color.BLACK);

        _layout = new GlyphLayout();

        _y = 0;
        _x = 0;
        // Size follows screen height: Height 800 gives 100 tall and 150 wide.
        _height = (DiceWarsGame.Height / 8);
        _width = (int) ((float) _height * 1.5f);

        // The background must exist before setX or setY, since setPosition moves that sprite.
        build();

        // Started last, so roll() runs only after every field is set.
        _thread = new Thread(this);
        _thread.start();
    }

    /**
     * Gets the x of the roll
     *
     * @return The x of the roll
     */
    public int getX()
    {
        return _x;
    }

    /**
     * Sets the x of the roll
     *
     * @param val The x of the roll
     */
    public void setX(int val)
    {
        _x = val;
        setPosition();
    }

    /**
     * Sets the x of the roll
     *
     * @param val The x of the roll
     */
    public void setX(float val)
    {
        _x = (int) val;
        setPosition();
    }

    /**
     * Gets the y of the roll
     *
     * @return The y of the roll
     */
    public int getY()
    {
        return _y;
    }

    /**
     * Sets the y of the roll
     *
     * @param val The y of the roll
     */
    public void setY(int val)
    {
        _y = val;
        setPosition();
    }

    /**
     * Sets the y of the roll
     *
     * @param val The y of the roll
     */
    public void setY(float val)
    {
        _y = (int) val;
        setPosition();
    }

    /**
     * Gets the width of the roll
     *
     * @return The width of the roll
     */
    public int getWidth()
    {
        return _width;
    }

    /**
     * Gets the height of the roll
     *
     * @return The height of the roll
     */
    public int getHeight()
    {
        return _height;
    }

    /**
     * Sets the dice amount for the combat roll
     *
     * @param value The number of dice
     */
    public void setDice(int value)
    {
        // Takes effect only if called before roll() runs.
        _dice = value;
    }

    /**
     * Gets the value of the combat roll
     *
     * @return The value of the combat roll
     */
    public int getRoll()
    {
        return _roll;
    }

    public void render()
    {
        _background.draw(DiceWarsGame.batch);
        _font.draw(DiceWarsGame.batch, _label, _labelX, _labelY);

        // The placeholder ranges from _dice to 6 * _dice - 1; for example, 3 dice give 3 to 17.
        // With no dice, the else branch draws -1.
        if (_roll == -1 && _dice > 0) {
            debug("Dice: " + _dice);
            int roll = _random.nextInt((_dice * 5)) + _dice;
            _layout.setText(_font, "" + roll);
            _rollX = (int) ((_x) + ((float) (_width - _layout.width) / 2));
            _rollY = (int) ((_y) + ((float) _layout.height * 2));

            _font.draw(DiceWarsGame.batch, "" + roll, _rollX, _rollY);
        }
        else {
            _font.draw(DiceWarsGame.batch, "" + _roll, _rollX, _rollY);
        }
    }

    /**
     * Starts the roll
     */
    public void start()
    {
        // roll() runs whether the sleep completes or is interrupted, so observers are always
        // notified.
        try {
            TimeUnit.SECONDS.sleep(1);
            roll();
        }
        catch (InterruptedException e) {
            roll();
        }
    }

    /**
     * Rolls the value of the dice
     */
    private void roll()
    {
        debug("roll");

        // Get overall roll. It is summed locally, so another thread never reads a partial total.
        int roll = 0;
        for (int i = 0; i < _dice; i++) {
            roll += _random.nextInt(6) + 1;
        }
        _roll = roll;

        if (_layout != null) {
            // The layout shares a pool with the render thread's text, so it runs there.
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    _layout.setText(_font, "" + _roll);
                    // Same placement as the placeholder, so the final number replaces it in place.
                    _rollX = (int) ((_x) + ((float) (_width - _layout.width) / 2));
                    _rollY = (int) ((_y) + ((float) _layout.height * 2));
                }
            });
        }

        // Observers are called on this roll's thread, not the render thread.
        setChanged();
        notifyObservers();
    }

    /**
     * Builds the visual elements
     */
    private void build()
    {
        debug("build");

        Pixmap pixmap = new Pixmap(_width, _height, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        pixmap.fillRectangle(0, 0, _width, _height);
        _background = new Sprite(new Texture(pixmap));
        pixmap.dispose();
    }

    /**
     * Sets the position of the visual elements
     */
    private void setPosition()
    {
        debug("setPosition");

        _layout.setText(_font, _label);
        _labelX = (int) ((_x) + ((float) (_width - _layout.width) / 2));
        // Puts the label just inside the top edge of the background.
        _labelY = (int) ((_y) + ((float) _height - (_layout.height / 2)));

        _background.setX(_x);
        _background.setY(_y);
    }

    @Override
    public void run()
    {
        start();
    }

    @Override
    public void dispose()
    {
        _font.dispose();
        _background.getTexture().dispose();
    }

    /**
     * Prints out a debug message
     *
     * @param msg The message to log out
     */
    private void debug(String msg)
    {
        if (_debug) {
            Gdx.app.log("CombatRoll", msg);
        }
    }

}
