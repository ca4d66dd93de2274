import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet {

    // The running MIDlet, for the canvas and its worker threads to end it
    public static Main currentMidlet = null;
    private MainCanvas canvas = null;

    public final void startApp() {
        // Set on every start, so it stays current after a pause.
        currentMidlet = this;
        // The host calls startApp again after a pause; the canvas is made once
        if (this.canvas == null) {
            // The settings are read before the canvas is made.
            MainCanvas.loadSettings();
            this.canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.startTransition();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // Saved before notifyDestroyed, after which the host ends the MIDlet.
        MainCanvas.saveSettings();
        this.notifyDestroyed();
    }
}
