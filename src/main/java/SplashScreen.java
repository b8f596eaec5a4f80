/*
 * Loading screen that paints the logo centered on white with a progress bar near the bottom, while
 * run, on the thread startApp creates, builds the GameCanvas and sets its state to 11.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {
    public MainMidlet midlet;
    public Thread loadingThread;
    public Image logo;
    public int progress = 0;

    public SplashScreen(MainMidlet midlet) {
        this.midlet = midlet;

        try {
            logo = Image.createImage("/CompanyLogo.i");
        } catch (Exception e) {
            System.out.println("logo image not found\n" + e);
        }

        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Placing the bottom edge half an image height below center centers the logo vertically.
        g.drawImage(logo, getWidth() / 2, getHeight() / 2
                + logo.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0, 0, 0);
        // A black 104x9 frame with a white 102x7 inside it, then a grey fill starting 50 left of
        // center, so progress 100 spans the full inner 100 pixels.
        g.fillRect(getWidth() / 2 - 52, getHeight() - 15, 104, 9);
        g.setColor(255, 255, 255);
        g.fillRect(getWidth() / 2 - 51, getHeight() - 14, 102, 7);
        g.setColor(155, 155, 155);
        g.fillRect(getWidth() / 2 - 50, getHeight() - 13, progress, 5);
        g.setColor(0, 0, 0);
    }

    public final void run() {
        midlet.game = new GameCanvas(midlet);
        midlet.game.setState(11);
        System.gc();
    }

    public final void advanceProgress() {
        // Capped at 100, which ten calls reach; serviceRepaints makes the new bar show before the
        // method returns.
        if (progress < 100) {
            progress += 10;
        }
        repaint();
        serviceRepaints();
    }
}
