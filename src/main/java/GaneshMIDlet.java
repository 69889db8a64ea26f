import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the game and shows it; the game ends the MIDlet when it quits.
public class GaneshMIDlet extends MIDlet {

    GaneshGame game;

    protected void startApp() {
        if (game == null) {
            game = new GaneshGame(this);
        }
        // Reuses the game made on the first start when the MIDlet is started again.
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
