/*
 * Each test starts a new game from the main menu and first checks that the player begins one tile
 * in. The tests cover running, normal and power-up jumps, pausing and Continue, and a fall that
 * ends the game. Every test ends by leaving the game with pound, so the next one starts from the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    GaneshGame game;

    @Before
    public void newGame() throws Exception {
        game = Phone.start();
        Phone.select(GameEngine.SHOW_GAME_STATE);
        Phone.press(Canvas.FIRE);
        assertEquals(GameEngine.SHOW_GAME_STATE, game.screenState);
        assertEquals(GaneshGame.TILE, game.px);
    }

    // The first power-up floats above the start: a jump there takes it.
    private void takeFirstPowerUp() throws Exception {
        Player jump = game.jumpPlayer;
        Phone.press(Canvas.UP);
        // A new jump player object after pressing UP shows that the jump sound made a fresh
        // player.
        assertNotSame(jump, game.jumpPlayer);
        Phone.waitFor(() -> game.score == 10 && game.onGround);
        // The power-up countdown is running.
        assertEquals(1, game.pendingCount);
    }

    @Test
    public void runJumpAndAPowerUpGivesTenAndAHigherJump() throws Exception {
        Player powerup = game.powerupPlayer;
        takeFirstPowerUp();
        assertNotSame(powerup, game.powerupPlayer);
        Player jump = game.jumpPlayer;
        Phone.press(Canvas.UP);
        // Playing the second jump sound has closed the player from the first.
        assertEquals(Player.CLOSED, jump.getState());
        int highest = game.py;
        while (!game.onGround) {
            highest = Math.min(highest, game.py);
            Thread.sleep(2);
        }
        // A power-up jump rises 90 px and a normal one 42 px, so passing 60 px proves the higher
        // jump.
        assertTrue(highest < game.groundTop() - 60);
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> game.px > 2 * GaneshGame.TILE);
        Phone.release(Canvas.RIGHT);
        int x = game.px;
        Thread.sleep(150);
        // Once RIGHT is released, `dir` is 0, so `px` stays the same while steps go on.
        assertEquals(x, game.px);
        Phone.key(Canvas.KEY_POUND);
    }

    @Test
    public void starPausesAndResumesPoundGoesToMenuWhereContinueGoesOn() throws Exception {
        Phone.press(Canvas.UP);
        Player jump = game.jumpPlayer;
        Phone.key('*');
        assertTrue(game.paused && game.showPauseMenu);
        assertEquals(Player.CLOSED, jump.getState());
        int y = game.py;
        Thread.sleep(150);
        // The player is frozen in mid-jump while paused, because `drawGame` skips `step`.
        assertEquals(y, game.py);
        Phone.key('*');
        assertFalse(game.paused || game.showPauseMenu);
        Phone.waitFor(() -> game.onGround);
        Phone.press(Canvas.UP);
        // Pound leaves during a jump, so Continue must resume the player in the air.
        Phone.key(Canvas.KEY_POUND);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
        int y2 = game.py;
        Phone.press(Canvas.UP);
        // UP from the main menu lands on Continue, which is offered while a game can go on.
        assertEquals(GameEngine.PAUSE_MENU_STATE, game.menuIndex);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.screenState == GameEngine.SHOW_GAME_STATE && !game.paused);
        // A few steps may run before the check, so the player is allowed up to 20 px below the
        // height at which the game was left.
        assertTrue(!game.onGround && game.py <= y2 + 20);
        Phone.waitFor(() -> game.onGround);
        Phone.key(Canvas.KEY_POUND);
    }

    @Test
    public void aFallEndsTheGameSavesTheScoreAndDropsContinueUntilTheNextGame() throws Exception {
        takeFirstPowerUp();
        Player fall = game.fallPlayer;
        // Running right from the start goes over the block tops into the gap at column 8.
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> game.locked && game.canContinue == 0);
        Phone.release(Canvas.RIGHT);
        assertNotSame(fall, game.fallPlayer);
        Phone.press(Canvas.FIRE);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
        Phone.press(Canvas.UP);
        // After the fall, UP skips Continue and reaches Quit.
        assertEquals(GameEngine.QUIT_GAME_STATE, game.menuIndex);
        // The fall saved the score of 10 from the power-up, and it ranks first.
        assertEquals("10", Phone.shownScores().elementAt(0).toString());
        Phone.select(GameEngine.SHOW_GAME_STATE);
        Phone.press(Canvas.FIRE);
        Phone.key(Canvas.KEY_POUND);
        Phone.press(Canvas.UP);
        // Starting a new game makes Continue available again.
        assertEquals(GameEngine.PAUSE_MENU_STATE, game.menuIndex);
    }
}
