import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GaneshMIDlet in the headless MicroEmulator (one MIDlet a JVM) and presses the phone's keys.
class Phone {

    static GaneshGame game;
    static String statesSeen = "";

    // The game, once it shows the main menu.
    static GaneshGame start() throws Exception {
        // The emulator runs one MIDlet a JVM, so only the first call starts it and later calls
        // reuse the game.
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "GaneshMIDlet"});
            waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GaneshGame);
            game = (GaneshGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            waitFor(() -> {
                // Each new state is recorded once; one lasting less than the 5 ms poll can be
                // missed.
                if (!statesSeen.endsWith(" " + game.screenState)) {
                    statesSeen += " " + game.screenState;
                }
                return game.screenState == GameEngine.SHOW_MENU_STATE;
            });
        }
        // Every test starts at the main menu, so each test must leave the game there.
        waitFor(() -> game.screenState == GameEngine.SHOW_MENU_STATE);
        return game;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, polling every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    static void press(int gameAction) throws InterruptedException {
        key(game.getKeyCode(gameAction));
    }

    static void key(int keyCode) throws InterruptedException {
        // Called on the test thread, as the emulator would deliver a key.
        game.keyPressed(keyCode);
        // 50 ms gives the game loop time to act on the key before the test checks.
        Thread.sleep(50);
    }

    static void release(int gameAction) {
        game.keyReleased(game.getKeyCode(gameAction));
    }

    // Highlights the main menu's item that opens the given state.
    static void select(int state) throws InterruptedException {
        // state must be a main menu item, or this loop never ends.
        while (game.menuIndex != state) {
            press(Canvas.DOWN);
        }
    }

    // The unlocked level that a new start of the game loads from the record store.
    static int savedLevel() {
        GaneshGame loaded = new GaneshGame(null);
        // Cleared at once so this second game does not run alongside the shown one.
        loaded.running = false;
        return loaded.unlockedLevel;
    }

    // The scores that the High Score screen read, opened from the main menu and closed again.
    static Vector shownScores() throws Exception {
        select(GameEngine.SHOW_HIGHSCORE_STATE);
        Vector before = game.scoreList;
        press(Canvas.FIRE);
        // The High Score screen puts a new list in scoreList once it has read the store.
        waitFor(() -> game.scoreList != before);
        // The second FIRE closes the screen again.
        press(Canvas.FIRE);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
        return game.scoreList;
    }
}
