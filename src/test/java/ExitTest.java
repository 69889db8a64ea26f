/*
 * Checks that choosing Quit on the main menu stops the game loop and ends the MIDlet, and that the
 * unlocked level is written so that a freshly built game reads it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesTheUnlockedLevelForTheNextStartAndEndsTheMIDlet() throws Exception {
        GaneshGame game = Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Set directly rather than earned by play, so the assertion holds only if the quit path
        // saves the value it finds.
        game.unlockedLevel = 3;
        Phone.select(GameEngine.QUIT_GAME_STATE);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> !game.running);
        // The MIDlet has ended once the bridge no longer reports the same MIDlet object.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(3, Phone.savedLevel());
    }
}
