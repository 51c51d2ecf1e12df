package com.evdavio.dicewars;

import com.badlogic.gdx.Gdx;

/**
 * A type string plus an optional payload. When type or data is omitted, the constructors store an
 * empty string rather than null.
 */
public class Command
{
    /**
     * Type of command
     */
    private String _type;

    /**
     * Holds any command data that is relevant
     */
    private Object _data;

    /**
     * Gets the type of command
     *
     * @return The type of command
     */
    public String getType()
    {
        return _type;
    }

    /**
     * Gets the command data
     *
     * @return The command data
     */
    public Object getData()
    {
        return _data;
    }

    /**
     * Constructor
     */
    public Command()
    {
        this._type = "";
        this._data = "";
    }

    /**
     * Constructor
     *
     * @param type The type of command
     */
    public Command(String type)
    {
        this._type = type;
        this._data = "";
    }

    /**
     * Constructor
     *
     * @param type The type of command
     * @param data The data of command
     */
    public Command(String type, Object data)
    {
        this._type = type;
        this._data = data;
    }

    /**
     * Dumps the contents of the command
     */
    public void dump()
    {
        // Data is joined by string concatenation, so null data prints as "null".
        Gdx.app.log("Command", "Type: " + _type + " :: Data: " + _data);
    }
}
