package com.evdavio.dicewars;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import org.mockito.invocation.InvocationOnMock;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

/**
 * Test support: one headless libGDX application for the whole run, with a 1024x768 screen and a
 * mock GL20. It runs no loop of its own; the tests run the frames on their own thread, as the
 * backend would.
 */
public final class Headless {

    /** Every message logged through Gdx.app.log, as "tag: message". */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private static HeadlessApplication _app;
    private static Stage _stage;
    private static Skin _skin;

    public static synchronized void start() {
        if (_app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        _app = new HeadlessApplication(new ApplicationAdapter() { }, config);
        _app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                LOG.add(tag + ": " + message);
            }
        });
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1024;
            }

            @Override
            public int getHeight() {
                return 768;
            }
        };
        Gdx.gl = Gdx.gl20 = mock(GL20.class, Headless::answer);
    }

    // Int queries answer 1; shader compile and link status read 1, any other iv query 0.
    private static Object answer(InvocationOnMock call) throws Throwable {
        String name = call.getMethod().getName();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int query = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }
        return call.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(call);
    }

    /** Creates the game and runs frames until the splash screen hands over to the home screen. */
    public static DiceWarsGame boot() {
        start();
        DiceWarsGame app = new DiceWarsGame();
        app.create();
        until(app, () -> button(app, "Play") != null);
        return app;
    }

    /** Boots, presses Play, the given choices and Start, and waits until the map is built. */
    public static DiceWarsGame newGame(String... choices) {
        DiceWarsGame app = boot();
        click(app, "Play");
        for (String choice : choices) {
            click(app, choice);
        }
        click(app, "Start");
        ready(app);
        return app;
    }

    /** Runs frames until the map's own thread ends, then the frame that builds its tiles. */
    public static void ready(DiceWarsGame app) {
        Thread thread = get(get(game(app), "_map"), "_thread");
        until(app, () -> !thread.isAlive());
        frame(app);
    }

    public static Game game(DiceWarsGame app) {
        return get(screen(app), "_game");
    }

    public static Object screen(DiceWarsGame app) {
        return get(get(app, "_screens"), "_current");
    }

    /** One frame as the backend runs it: the posted runnables, then render. */
    public static void frame(DiceWarsGame app) {
        _app.executeRunnables();
        app.render();
    }

    public static void until(DiceWarsGame app, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            frame(app);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }

    /**
     * The last visible button with this text on a stage that takes input, or null. Of the two
     * MEDIUM buttons on the home screen, that is the difficulty.
     */
    public static TextButton button(DiceWarsGame app, String text) {
        TextButton found = null;
        for (InputProcessor processor : app.Input.getProcessors()) {
            if (processor instanceof Stage) {
                for (Actor actor : ((Stage) processor).getActors()) {
                    if (actor instanceof TextButton && actor.isVisible() && ((TextButton) actor).getText().toString().equals(text)) {
                        found = (TextButton) actor;
                    }
                }
            }
        }
        return found;
    }

    public static void click(DiceWarsGame app, String text) {
        TextButton button = button(app, text);
        if (button == null) {
            fail("no button " + text);
        }
        tap(app, button.getX() + button.getWidth() / 2, DiceWarsGame.Height - button.getY() - button.getHeight() / 2, Input.Buttons.LEFT);
    }

    /** A press and release at a screen point (y down), through the game's input. */
    public static void tap(DiceWarsGame app, float x, float y, int button) {
        app.Input.touchDown((int) x, (int) y, 0, button);
        app.Input.touchUp((int) x, (int) y, 0, button);
    }

    /** Taps the centre of one of the territory's tiles that no button covers. */
    public static void tap(DiceWarsGame app, Territory territory, int button) {
        float half = Tile.Size * Tile.Scale / 2;
        for (Tile tile : territory.getTiles()) {
            if (uncovered(app, tile.getX() + half, tile.getY() + half)) {
                tap(app, tile.getX() + half, DiceWarsGame.Height - tile.getY() - half, button);
                return;
            }
        }
        fail("every tile of territory " + territory.getID() + " lies under a button");
    }

    /** Whether no button covers this stage point. */
    public static boolean uncovered(DiceWarsGame app, float x, float y) {
        for (InputProcessor processor : app.Input.getProcessors()) {
            if (processor instanceof Stage) {
                Actor hit = ((Stage) processor).hit(x, y, true);
                if (hit != null && hit.firstAscendant(Button.class) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void tap(DiceWarsGame app, Territory territory) {
        tap(app, territory, Input.Buttons.LEFT);
    }

    /** A territory of one labelled tile, owned by the player, at the given strength. */
    public static Territory territory(Player owner, int strength) {
        start();
        if (_stage == null) {
            _stage = new Stage();
            _skin = new Skin();
            _skin.add("default", new Label.LabelStyle(new BitmapFont(), null));
        }
        if (owner.getColor() == null) {
            owner.setColor(Color.GRAY);
        }
        Tile tile = new Tile(0, 0);
        tile.setStage(_stage, _skin);
        Territory territory = new Territory();
        territory.addTile(tile);
        owner.addTerritory(territory);
        territory.setStrength(strength);
        return territory;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
