import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
extends MIDlet
        implements Runnable {

    public Thread loaderThread;
    public Display display;
    public GameScreen gameScreen;

    public void startApp() {
        // startApp runs again when the MIDlet resumes from a pause: the game goes on as it was.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
            loaderThread = new Thread(this);
        }
        display = Display.getDisplay(this);
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        System.gc();
        display.setCurrent(null);
    }

    /**
     * Clears the display before notifyDestroyed, while the MIDlet is still active.
     */
    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        // Blocks until loading returns, so the static loadingDone flag is set only after every
        // resource has loaded.
        gameScreen.loadGameData();
        GameScreen.loadingDone = true;
    }

}
