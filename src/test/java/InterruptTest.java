/*
 * Takes the first power-up so that its end timer is pending, then hides the screen. The test
 * checks that hiding pauses the game and cancels the timer, that the star key resumes play with a
 * new timer, and that pound then quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InterruptTest {

    @Test
    public void hideNotifySuspendsThePowerUpStarResumesItAndPoundQuits() throws Exception {
        GaneshGame game = Phone.start();
        Phone.select(GameEngine.SHOW_GAME_STATE);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.UP);
        // The jump from the start column takes the power-up above it.
        Phone.waitFor(() -> game.pendingCount == 1);
        TimerTask powerUpEnd = game.auxTimerTask;
        game.hideNotify();
        assertTrue(game.paused && game.showPauseOverlay);
        // `cancel` returns false here because `hideNotify` has already cancelled the task.
        assertFalse(powerUpEnd.cancel());
        Phone.key('*');
        assertFalse(game.paused || game.showPauseOverlay);
        // The power-up survives the pause: `pendingCount` is still 1, so resuming schedules a new
        // end.
        assertEquals(1, game.pendingCount);
        assertNotSame(powerUpEnd, game.auxTimerTask);
        game.hideNotify();
        Phone.key(Canvas.KEY_POUND);
        assertFalse(game.running);
    }
}
