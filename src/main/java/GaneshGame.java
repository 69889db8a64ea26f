/*
 * Builds each level as two per-column arrays (ground blocks and floating power-ups) and moves the
 * player over them. `drawGame` calls `step` once per paint unless the game is paused or locked,
 * then draws the visible columns, the goal flag, the sprite and the level and score. `step`
 * changes the game in three ways: a power-up raises the jump speed and starts a timer on
 * `auxTimer` that puts it back, a fall locks the game, and reaching the goal unlocks and saves the
 * next level. The key handlers set the running direction, start jumps and drive the level screen,
 * while `onSuspend` and `onResume` cancel and re-arm the power-up timer around interruptions.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The game itself: Ganesh runs and jumps along a row of blocks to the goal at its end.
public class GaneshGame extends GameEngine {

    static final int LAST_LEVEL = 5;
    static final int TILE = 16;
    static final int SPEED = 4;
    static final int GRAVITY = 2;
    /**
     * Upward speed in pixels per step: with `GRAVITY` 2 the player rises 12+10+8+6+4+2 = 42 px
     * before falling again.
     */
    static final int JUMP = 14;
    /**
     * A power-up jump starts at 20, rising 18+16+...+2 = 90 px.
     */
    static final int HIGH_JUMP = 20;
    static final int POWER_HEIGHT = 40; // how far above the blocks a power-up floats
    /**
     * Delay in milliseconds given to `Timer.schedule` before the higher jump ends.
     */
    static final int POWER_TIME = 5000;
    /**
     * Record 1 of this store holds the highest unlocked level as a single byte.
     */
    static final String PROGRESS_STORE = "ganeshLevel";

    MIDlet midlet;

    int level;
    int cols;
    boolean[] ground;   // a block in each column, or a gap
    boolean[] powerUps; // a power-up above the column
    int px, py;         // the player's left edge and feet
    int vy;
    int dir;            // -1 running left, 1 right, 0 standing
    boolean onGround;
    /**
     * `JUMP` normally; `HIGH_JUMP` from taking a power-up until the `auxTimer` task resets it.
     */
    int jumpSpeed;
    int score;

    public GaneshGame(MIDlet midlet) {
        this.midlet = midlet;
    }

    void initGame() {
        try {
            sprite = new Sprite(Image.createImage("/ganesh.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectedLevel = 1;
        auxTimer = new Timer();
        try {
            // The store is created if it is missing; while it has no records, `unlockedLevel`
            // keeps the value it already had.
            RecordStore store = RecordStore.openRecordStore(PROGRESS_STORE, true);
            if (store.getNumRecords() > 0) {
                unlockedLevel = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore(PROGRESS_STORE, true);
            // One byte is enough, because `step` never unlocks past `LAST_LEVEL`.
            byte[] data = { (byte) unlockedLevel };
            // The first save adds the record, which gets ID 1 in a new store; later saves
            // overwrite record 1, which `initGame` reads back.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onExit() {
        midlet.notifyDestroyed();
    }

    // Builds level selectedLevel: more columns and more one-block gaps the higher it is.
    public void startLevel() {
        // Cancels a power-up timer left over from an earlier game so that it cannot reset
        // `jumpSpeed` in this one.
        onSuspend();
        level = selectedLevel;
        // Level 1 has 40 columns and level 5 has 80.
        cols = 30 + 10 * level;
        ground = new boolean[cols];
        powerUps = new boolean[cols];
        for (int c = 0; c < cols; c++) {
            ground[c] = true;
        }
        int gaps = 1 + 2 * level;
        for (int i = 0; i < gaps; i++) {
            // Gaps are spread between column 8 and `cols-9`, because `i*(cols-16)/gaps` stays
            // below `cols-16`. For level 1 (40 columns, 3 gaps) this gives 8+0, 8+24/3 and 8+48/3,
            // so columns 8, 16 and 24. The start and the goal therefore always stand on blocks.
            ground[8 + i * (cols - 16) / gaps] = false;
        }
        for (int c = 1; c < cols; c += 6) {
            // Power-ups go in columns 1, 7, 13 and so on, but only where there is a block; column
            // 1 is the start column, so the first jump takes that power-up.
            powerUps[c] = ground[c];
        }
        px = TILE;
        py = groundTop();
        vy = 0;
        dir = 0;
        onGround = true;
        jumpSpeed = JUMP;
        score = 0;
        pendingCount = 0;
        ready = 1;
        canContinue = 1;
        locked = false;
    }

    int groundTop() {
        // Blocks are two tiles tall and sit at the bottom of the screen; y values grow downward.
        return screenHeight - 2 * TILE;
    }

    void drawGame(Graphics g) {
        if (!paused && !locked) {
            step();
        }
        int groundTop = groundTop();
        // Keeps the player a third of the way across the screen, clamped to the level. Example: 40
        // columns are 640 px, so on a 240 px screen `viewX` stays between 0 and 400.
        int viewX = Math.max(0, Math.min(px - screenWidth / 3, cols * TILE - screenWidth));
        g.setColor(0x87ceeb);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Starts at the first column the view touches and stops past the right edge, so only
        // visible columns are drawn.
        for (int c = viewX / TILE; c < cols && c * TILE < viewX + screenWidth; c++) {
            int x = c * TILE - viewX;
            if (ground[c]) {
                g.setColor(0x8b4513);
                g.fillRect(x, groundTop, TILE, 2 * TILE);
                g.setColor(0x5a2d0c);
                g.drawRect(x, groundTop, TILE - 1, 2 * TILE - 1);
            }
            if (powerUps[c]) {
                g.setColor(0xffd700);
                g.fillArc(x + 4, groundTop - POWER_HEIGHT, 8, 8, 0, 360);
            }
        }
        // The flag stands at column `cols-2`; `step` ends the level one column earlier, at
        // `cols-3`.
        int goalX = (cols - 2) * TILE - viewX;
        g.setColor(0);
        g.fillRect(goalX, groundTop - 3 * TILE, 2, 3 * TILE);
        g.setColor(0xff0000);
        g.fillRect(goalX + 2, groundTop - 3 * TILE, 12, 8);
        // `py` is the player's feet, so the sprite's top-left corner is placed one tile above
        // them.
        sprite.setPosition(px - viewX, py - TILE);
        sprite.paint(g);
        g.setColor(0);
        g.setFont(smallFont);
        g.drawString(texts[16] + level, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(texts[9] + score, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }

    // Moves the world one step: run, gravity, landing, power-ups, a fall or the goal.
    private void step() {
        int groundTop = groundTop();
        // The player can only steer while the feet are at or above the block tops; once they sink
        // into a gap, the player cannot move sideways.
        if (py <= groundTop) {
            px = Math.max(0, Math.min(px + dir * SPEED, (cols - 1) * TILE));
        }
        // The column under the player's centre. Example: `px` 16 gives (16+8)/16 = column 1.
        int under = (px + TILE / 2) / TILE;
        if (onGround && !ground[under]) {
            onGround = false;
        }
        if (!onGround) {
            vy += GRAVITY;
            // The player lands only if this step carries the feet from above the block tops to at
            // or below them, over a block. Otherwise the player keeps falling, which is what
            // carries them down into a gap.
            if (py <= groundTop && py + vy >= groundTop && ground[under]) {
                py = groundTop;
                vy = 0;
                onGround = true;
            } else {
                py += vy;
            }
        }
        // The power-up counts as taken while the feet are between 40 and 16 px above the block
        // tops. A normal jump peaks 42 px up, so it passes through this band.
        if (powerUps[under] && py - TILE < groundTop - POWER_HEIGHT + 8 && py > groundTop - POWER_HEIGHT) {
            powerUps[under] = false;
            score += 10;
            playPowerupSound();
            jumpSpeed = HIGH_JUMP;
            // `pendingCount` 1 makes `onResume` cancel any running timer and start a fresh
            // `POWER_TIME` countdown.
            pendingCount = 1;
            onResume();
        }
        // The player has fallen once even the head (one tile above the feet) is below the block
        // tops. The game then locks and pauses, and only FIRE can leave it.
        if (py - TILE > groundTop) {
            playFallSound();
            saveScore();
            locked = true;
            paused = true;
            repaint();
        } else if (px >= (cols - 3) * TILE) {
            saveScore();
            // After the last level, the level screen opens on that same level again.
            selectedLevel = Math.min(level + 1, LAST_LEVEL);
            if (unlockedLevel < selectedLevel) {
                unlockedLevel = selectedLevel;
            }
            saveProgress();
            screenState = LEVEL_MENU_STATE;
        }
    }

    private void saveScore() {
        try {
            // Every fall and every finished level adds one score record, even a score of 0.
            highScores.open("ganeshHS");
            highScores.addScore(score);
            highScores.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void handleKey(int keyCode) {
        int action = getGameAction(keyCode);
        boolean fire = action == FIRE || keyCode == KEY_NUM5;
        if (screenState == LEVEL_MENU_STATE) {
            if (action == LEFT && selectedLevel > 1) {
                selectedLevel--;
            }
            if (action == RIGHT && selectedLevel < LAST_LEVEL) {
                selectedLevel++;
            }
            // Locked levels ignore FIRE. `paused` stays true while `startLevel` replaces the
            // arrays, so `drawGame` does not step them meanwhile.
            if (fire && selectedLevel <= unlockedLevel) {
                screenState = SHOW_GAME_STATE;
                paused = true;
                startLevel();
                onResume();
                paused = false;
            }
            if (keyCode == KEY_POUND) {
                // Returns to the main menu with the New Game item highlighted.
                menuIndex = SHOW_GAME_STATE;
                screenState = SHOW_MENU_STATE;
            }
            repaint();
        } else if (locked) {
            if (fire) {
                screenState = SHOW_MENU_STATE;
                repaint();
            }
        } else if (!paused) {
            // A press sets the direction just as a repeat does, so running starts on the first
            // press.
            handleKeyRepeated(keyCode);
            // Only UP or the FIRE action starts a jump, and only from the ground; the 5 key, which
            // `fire` also accepts, does not.
            if ((action == UP || action == FIRE) && onGround) {
                vy = -jumpSpeed;
                onGround = false;
                playJumpSound();
            }
        }
    }

    void handleKeyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT || action == RIGHT) {
            dir = action == LEFT ? -1 : 1;
        }
    }

    void handleKeyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT || action == RIGHT) {
            // Releasing either direction stops the run, even if the other direction is still held.
            dir = 0;
        }
    }

    // The end of a power-up's higher jumps waits on auxTimer while pendingCount > 0.
    void onResume() {
        if (pendingCount > 0) {
            // Cancels the previous task first, so at most one reset is pending. The task runs on
            // the timer thread after `POWER_TIME` ms and writes fields that `step` reads.
            onSuspend();
            auxTimerTask = new TimerTask() {
                public void run() {
                    jumpSpeed = JUMP;
                    pendingCount = 0;
                }
            };
            auxTimer.schedule(auxTimerTask, POWER_TIME);
        }
    }

    void onSuspend() {
        // Null until the first power-up has been taken.
        if (auxTimerTask != null) {
            auxTimerTask.cancel();
        }
    }
}
