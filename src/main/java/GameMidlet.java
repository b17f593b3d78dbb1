import javax.microedition.midlet.MIDlet;

/**
 * Starts the game on its title screen and runs the loop that advances the current screen every
 * 50 ms while the MIDlet is active.
 */
public class GameMidlet extends MIDlet implements Runnable {
    public Thread loop;

    protected void startApp() {
        if (BaseCanvas.canvas == null) {
            BaseCanvas.canvas = new MainCanvas(this);
            try {
                BaseCanvas.canvas.screen = new GameScreen((byte) 3);
            } catch (Exception e) {
                e.printStackTrace();
                notifyDestroyed();
                return;
            }
            BaseCanvas.canvas.show(BaseCanvas.canvas);
        }
        if (this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    // The loop ends when the MIDlet is paused or destroyed; startApp starts it again.
    protected void pauseApp() {
        this.loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        this.loop = null;
    }

    public void run() {
        while (this.loop == Thread.currentThread()) {
            try {
                BaseCanvas.canvas.screen.updateFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
