/*
 * Checks the main menu and its screens in the shared running game. The tests cover the startup
 * sequence, key wrapping and opening items, scrolling the tutorial and help, the high-score list,
 * and the volume range.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    GaneshGame game;

    @Before
    public void atMenu() throws Exception {
        game = Phone.start();
    }

    @Test
    public void startShowsLogoThenSplashThenMenuAndAsksForItsMusic() throws Exception {
        // Each state that `Phone.start` saw before the menu is added with a leading space.
        assertEquals(" 8 10 9", Phone.statesSeen);
        assertEquals("New Game", GameEngine.texts[1]);
        assertEquals("LEFT/RIGHT, FIRE plays", GameEngine.texts[30]);
        Phone.waitFor(() -> game.musicState == 1);
    }

    @Test
    public void upAndDownWrapPastContinueAndFiveOpensTheItem() throws Exception {
        Phone.select(7);
        // The 8 and 2 keys move down and up through the menu: from 7, the 8 key wraps to 2 and the
        // 2 key wraps back to 7.
        Phone.key('8');
        assertEquals(2, game.menuIndex);
        Phone.key('2');
        assertEquals(7, game.menuIndex);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        // Two steps down from 7 reach the tutorial item, and the 5 key opens it.
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(GameEngine.SHOW_TUTORIAL_STATE, game.screenState);
        Phone.key(Canvas.KEY_POUND);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
    }

    @Test
    public void tutorialAndHelpScrollDownAndBackUp() throws Exception {
        int[] screens = {GameEngine.SHOW_TUTORIAL_STATE, GameEngine.SHOW_HELP_STATE};
        for (int i = 0; i < screens.length; i++) {
            Phone.select(screens[i]);
            Phone.press(Canvas.FIRE);
            // Waits until the text is laid out and longer than one page, so scrolling has room to
            // move.
            Phone.waitFor(() -> game.linesPerPage > 0 && game.lineCount > game.linesPerPage);
            Phone.press(Canvas.UP);
            assertEquals(0, game.scrollOffset);
            while (game.scrollOffset < game.lineCount - game.linesPerPage) {
                Phone.press(Canvas.DOWN);
            }
            // A press at the bottom must not scroll past `lineCount - linesPerPage`.
            Phone.press(Canvas.DOWN);
            assertEquals(game.lineCount - game.linesPerPage, game.scrollOffset);
            Phone.press(Canvas.UP);
            assertEquals(game.lineCount - game.linesPerPage - 1, game.scrollOffset);
            // Pound closes the tutorial and 5 closes help; both return to the menu with the scroll
            // reset to 0.
            Phone.key(i == 0 ? Canvas.KEY_POUND : Canvas.KEY_NUM5);
            assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
            assertEquals(0, game.scrollOffset);
        }
    }

    @Test
    public void highScoreShowsZeroThenTheBestSavedScore() throws Exception {
        assertEquals(0, Phone.shownScores().size());
        HighScoreStore store = new HighScoreStore();
        store.open("ganeshHS");
        // Saved out of order so that the first shown score proves the list is sorted best first.
        store.addScore(30);
        store.addScore(50);
        store.addScore(20);
        store.close();
        assertEquals("50", Phone.shownScores().elementAt(0).toString());
    }

    @Test
    public void soundMovesTheVolumeWithinZeroToFiveAndZeroTurnsItOff() throws Exception {
        Phone.select(GameEngine.SHOW_MUSIC_STATE);
        Phone.press(Canvas.FIRE);
        assertEquals(GameEngine.SHOW_MUSIC_STATE, game.screenState);
        // Six presses reach the end of the 0-to-5 range from any volume, and a seventh step would
        // not move it.
        for (int i = 0; i < 6; i++) {
            Phone.press(Canvas.LEFT);
        }
        assertEquals(0, game.volumeLevel);
        assertFalse(game.musicOn);
        for (int i = 0; i < 6; i++) {
            Phone.press(Canvas.RIGHT);
        }
        assertEquals(5, game.volumeLevel);
        assertTrue(game.musicOn);
        Phone.key(Canvas.KEY_POUND);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
    }
}
