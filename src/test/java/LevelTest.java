/*
 * Finishes a level, then checks the saved score, the unlocked and saved next level, and the level
 * screen's rule that only unlocked levels start. All tests share one running game through `Phone`,
 * and each begins at the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {

    GaneshGame game;

    @Before
    public void atMenu() throws Exception {
        game = Phone.start();
    }

    // New Game, then a run from past the gaps to the goal.
    private void finishLevel() throws Exception {
        Phone.select(GameEngine.SHOW_GAME_STATE);
        Phone.press(Canvas.FIRE);
        // Puts the player five columns before the end, past the last gap (gaps stop at `cols-9`).
        // The goal at `cols-3` is then 2 tiles (32 px) away, which is 8 steps at `SPEED` 4.
        game.px = (game.cols - 5) * GaneshGame.TILE;
        Phone.press(Canvas.RIGHT);
        Phone.waitFor(() -> game.screenState == GameEngine.LEVEL_MENU_STATE);
        // Released only after the level screen opens, so the next game does not start running.
        Phone.release(Canvas.RIGHT);
    }

    private int savedScores() throws Exception {
        HighScoreStore scores = new HighScoreStore();
        scores.open("ganeshHS");
        int count = scores.readScores().size();
        scores.close();
        return count;
    }

    @Test
    public void finishingALevelSavesItsScoreUnlocksAndSavesTheNextAndOpensTheLevelScreenOnIt() throws Exception {
        int saved = savedScores();
        finishLevel();
        assertEquals(saved + 1, savedScores());
        assertEquals(game.level + 1, game.unlockedLevel);
        assertEquals(game.unlockedLevel, game.selectedLevel);
        assertEquals(game.unlockedLevel, Phone.savedLevel());
        Phone.key(Canvas.KEY_POUND);
        assertEquals(GameEngine.SHOW_MENU_STATE, game.screenState);
    }

    @Test
    public void theLevelScreenBrowsesAndStartsOnlyUnlockedLevels() throws Exception {
        finishLevel();
        // One past the unlocked level; the FIRE that follows must leave the level screen open.
        Phone.press(Canvas.RIGHT);
        assertEquals(game.unlockedLevel + 1, game.selectedLevel);
        Phone.press(Canvas.FIRE);
        assertEquals(GameEngine.LEVEL_MENU_STATE, game.screenState);
        // `LAST_LEVEL` presses reach level 1 from any level, because LEFT stops there.
        for (int i = 0; i < GaneshGame.LAST_LEVEL; i++) {
            Phone.press(Canvas.LEFT);
        }
        Phone.press(Canvas.FIRE);
        assertEquals(GameEngine.SHOW_GAME_STATE, game.screenState);
        assertEquals(1, game.level);
        Phone.key(Canvas.KEY_POUND);
    }
}
