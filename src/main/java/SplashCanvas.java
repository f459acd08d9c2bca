/*
 * Full-screen splash with two phases. It first shows a logo whose loading bar is driven by
 * setProgress. Once runSplash starts, it shows a second image, alternating its top and bottom
 * halves every 400 ms while an optional tone tune plays. The loop ends on a key press or when the
 * tune stops; the tune is then stopped and released, and control passes to the main menu.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas implements SoundListener {
	private final Manic manic;
	private boolean running;
	private Image image;
	private int imageX;
	private int imageY;
	private final int barX;
	private final int barY;
	private int progress;
	private int clipHeight;
	private final Font font;
	private final String loadingText;
	private Sound music;
	
	/**
	 * 0 is the loading screen, 1 the top half of the logo and 2 the bottom half; only runSplash
	 * changes it.
	 */
	private int stage;
	
	public static final int BAR_WIDTH = 50;
	
	public SplashCanvas(Manic manic, boolean musicOn) {
		this.manic = manic;
		image = manic.getImageResource(0);
		imageX = (getWidth() - image.getWidth()) / 2;
		imageY = (getHeight() - image.getHeight()) / 2 - (getHeight() / 10);
		progress = 0;
		barX = (getWidth() - BAR_WIDTH) / 2;
		barY = getHeight() - getHeight() / 10;

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		loadingText = manic.getStringResource(2);
		if(musicOn) {
			music = new Sound(manic.getResource("/resource.dat", 22), Sound.FORMAT_TONE);
			music.setSoundListener(this);
		} else {
			music = null;
		}
		stage = 0; // display loading screen
	}
	
	public void setProgress(int index, int count) {
		// Multiplying before dividing keeps precision: index 3 of count 6 gives 25 pixels.
		progress = BAR_WIDTH * index / count;
		repaint();
	}
	
	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch(stage) {
		case 0: // display loading screen
			g.drawImage(image, imageX, imageY, 0);
			if(progress > 0) {
				g.setColor(255, 255, 255);
				g.drawRect(barX - 2, barY, BAR_WIDTH + 3, 5);
				if(progress > BAR_WIDTH) {
					g.fillRect(barX, barY + 2, BAR_WIDTH, 2);
				} else {
					g.fillRect(barX, barY + 2, progress, 2);
				}
			}
			break;
		case 1: // top half of the logo
			g.setClip(imageX, imageY, getWidth(), clipHeight);
			g.drawImage(image, imageX, imageY, 0);
			break;
		case 2: // bottom half of the logo
			g.setClip(imageX, imageY, getWidth(), clipHeight);
			// Shifting the image up by clipHeight moves its bottom half into the same clipped box.
			g.drawImage(image, imageX, imageY - clipHeight, 0);
			break;
		}
		if(stage > 0) {
			g.setFont(font);
			// The clip is reset so the text, which sits below the clip box, still draws.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xFF0000);
			g.drawString(loadingText, getWidth() / 2, getHeight() - 12, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	protected void keyPressed(int keyCode) {
		running = false;
	}
	
	public void runSplash() {
		running = true;
		while(running) {
			repaint();
			try {
				// The first pass loads the logo and starts the tune without sleeping; every later
				// pass sleeps and toggles the half shown.
				if(stage == 0) {
					image = manic.getImageResource(1);
					imageX = (getWidth() - image.getWidth()) / 2;
					clipHeight = image.getHeight() / 2;
					imageY = (getHeight() - clipHeight) / 2;
					// Centres the half-height logo and then lifts it by a quarter of the screen.
					imageY -= getHeight() / 4;
					// Plays the tune once.
					if(music != null) music.play(1);
					stage = 1;
				} else {
					Thread.sleep(400);
					if(stage == 1) stage = 2;
					else stage = 1;
				}
			} catch(InterruptedException ie) {}			
		}
		if(music != null) music.stop();
		// The splash is not shown again, so its tune gives back what it holds.
		if(music != null) music.release();
		manic.mainMenu();
	}

	public void soundStateChanged(Sound sound, int event) {
		// The end of the tune ends the loop, so with music on the splash lasts as long as the
		// tune; without music only a key press ends it.
		if(event == Sound.SOUND_STOPPED) running = false;
	}
}
