/*
 * Draws a flat grey rectangle with centred text and tests screen points against it. It draws
 * either through its own render() on the game's shared batch or as a scene2d widget through
 * draw(). Position and size are kept in its own int fields, which the overridden getters report.
 * Changing the size rebuilds the texture and font, while changing the position only re-centres the
 * text. Each rebuild grows the font until the text is tall enough and stores the resulting scale
 * in the global DiceWarsGame.TextScale, so later buttons start from that scale.
 */
package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Button extends Widget
{
    private Sprite _background;
    private int _textX;
    private int _textY;

    private boolean _debug = false;
    private String _text;

    private int _x;
    private int _y;
    private int _width;
    private int _height;

    private BitmapFont _font;
    private GlyphLayout _layout;

    public Button(String label)
    {
        debug("Created");

        _text = label;
        _x = 0;
        _y = 0;
        // The 1×1 size is a placeholder until setWidth and setHeight rebuild at the real size.
        _width = 1;
        _height = 1;

        _font = new BitmapFont();
        _layout = new GlyphLayout();

        build();
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String val)
    {
        _text = val;
        build();
    }

    @Override
    public float getX()
    {
        return _x;
    }

    public void setX(int x)
    {
        _x = x;
        layoutChildren();
    }

    @Override
    public float getY()
    {
        return _y;
    }

    public void setY(int y)
    {
        _y = y;
        layoutChildren();
    }

    @Override
    public float getWidth()
    {
        return _width;
    }

    public void setWidth(int value)
    {
        _width = value;
        build();
    }

    @Override
    public float getHeight()
    {
        return _height;
    }

    public void setHeight(int value)
    {
        _height = value;
        build();
    }

    public void render()
    {
        _background.draw(DiceWarsGame.batch);

        _font.draw(DiceWarsGame.batch, _text, _textX, _textY);
    }

    /**
     * Checks to see if the given coordinates are within the button's boundaries
     *
     * @param x The x coordinate
     * @param y The y coordinate
     * @return If the coordinates are contained
     */
    public boolean contains(float x, float y)
    {
        // Y Coordinates are flipped
        y = DiceWarsGame.Height - y;

        debug("contains: " + x + ":" + y);
        debug("X: " + _x + " Y: " + _y + " Width: " + _width + " Height: " + _height);
        // Edges are exclusive: with _x 100 and width 50, both x 100 and x 150 miss.
        return x > _x && x < (_x + _width) && y > _y && y < (_y + _height);
    }

    private void build()
    {
        debug("build");

        // Build the background
        Pixmap pixmap = new Pixmap(_width, _height, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0.40f, 0.40f, 0.40f, 1.0f));
        pixmap.fillRectangle(0, 0, _width, _height);
        // Frees the previous texture so that repeated resizes do not leave old GPU textures
        // behind.
        if (_background != null) {
            _background.getTexture().dispose();
        }
        _background = new Sprite(new Texture(pixmap));
        pixmap.dispose();

        // Build the text
        _font.dispose();
        _font = new BitmapFont();
        // Starts 0.1 low because the loop adds 0.1 before its first measure, so sizing begins at
        // the current global scale.
        float scale = DiceWarsGame.TextScale - 0.1f;
        int breakOut = 0;
        _layout.setText(_font, _text);
        do {
            scale += 0.1f;

            _font.getData().setScale(scale);
            _layout.setText(_font, _text);
        } while (++breakOut < 30 && _layout.height < (DiceWarsGame.Height / 40));
        DiceWarsGame.TextScale = scale;

        layoutChildren();
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        _background.draw(batch);
        _font.draw(batch, _text, _textX, _textY);
    }

    private void layoutChildren()
    {
        debug("layoutChildren");

        if (_background != null) {
            _background.setX(_x);
            _background.setY(_y);
        }

        _textX = (int) ((_width - _layout.width) / 2) + _x;
        // The font draws downward from y, so adding the text height centres it: with height 50 and
        // text height 20, it draws at y+35 and spans y+15 to y+35.
        _textY = (int) (((_height - _layout.height) / 2 + _layout.height) + _y);

        validate();
    }


    private void debug(String message)
    {
        if (_debug) {
            Gdx.app.log("Button", message);
        }
    }
}
