/*
 * Drives the app's screens. The constructor loads the saved flags and shows the splash, then
 * builds the menu and forms. startApp loads the sprite bank and creates the game, then blocks in
 * the splash loop, which hands over to mainMenu when it ends; commandAction then routes between
 * the menu, the game and the forms. The resource helpers read packed files made of a count byte, a
 * table of 4-byte offsets and records that each start with a 4-byte length.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet entry point. It shows a splash while the sprite sheets load, then the main menu. The
 * music, sound and vibration flags persist in the "prefs" record store.
 */
public final class Manic extends MIDlet implements CommandListener {
	protected final Display display;
	private final List menu;
	private final ChoiceGroup optionsGroup;
	private final Form optionsForm;
	private final Form helpForm;
	private final Form messageForm;
	private final Command exitCommand;
	private final Command backCommand;
	/**
	 * Cleared by mainMenu once the splash ends; getImageResourceArray checks it before reporting
	 * loading progress.
	 */
	private SplashCanvas splash;
	private GameScreen game;
	/**
	 * Stays null if the bank constructor throws, and the game is then built with that null.
	 */
	private TileSheetBank sprites;
	private boolean musicOn;
	private boolean soundOn;
	private boolean vibraOn;

	public Manic() {
		display = Display.getDisplay(this);
		// Must run before the splash is built, because musicOn decides whether the splash plays
		// music.
		loadPrefs();
		splash = new SplashCanvas(this, musicOn);
		display.setCurrent(splash);

		// setup commands and menus
		exitCommand = new Command(getStringResource(3), Command.EXIT, 0);
		backCommand = new Command(getStringResource(4), Command.BACK, 0);
		// IMPLICIT, so choosing an item arrives in commandAction as List.SELECT_COMMAND.
		menu = new List("Manic Miner", Choice.IMPLICIT);
		menu.append(getStringResource(5), getImageResource(6));
		menu.append(getStringResource(7), getImageResource(8));
		menu.append(getStringResource(9), getImageResource(10));
		// exitCommand is typed EXIT, and any non-select command on the menu ends the MIDlet.
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);

		// MULTIPLE lets the three flags be toggled independently; indexes 0 to 2 follow the append
		// order.
		optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		optionsGroup.append(getStringResource(12), null);
		optionsGroup.append(getStringResource(13), null);
		optionsGroup.append(getStringResource(14), null);

		optionsForm = new Form(getStringResource(7));
		optionsForm.append(optionsGroup);
		optionsForm.addCommand(backCommand);
		optionsForm.setCommandListener(this);

		helpForm = new Form(getStringResource(9));
		helpForm.append(getStringResource(11));
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);

		// Shown by displayMessage after the game is stopped; its back command returns to the menu
		// through the last branch of commandAction.
		messageForm = new Form(getStringResource(15));
		messageForm.append(getStringResource(16));
		messageForm.addCommand(backCommand);
		messageForm.setCommandListener(this);
	}

	public void startApp() {
		// Runs again on resume, when the game is built and the splash is gone: nothing to redo.
		if (game != null) {
			return;
		}
		try {
			sprites = new TileSheetBank("/sprites", splash);
		} catch (Exception e) {
			e.printStackTrace();
		}

		game = new GameScreen(this, sprites);
		// runSplash loops until a key press or the end of the tune and then calls mainMenu, so
		// startApp returns only after the splash is over.
		splash.runSplash();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean conditional) {
		game.stop();
	}

	public void mainMenu() {
		if (splash != null) {
			splash = null;
		}
		if (game != null) {
			game.stop();
		}
		display.setCurrent(menu);
	}

	public void displayMessage() {
		game.stop();
		display.setCurrent(messageForm);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == menu) {
			if (command == List.SELECT_COMMAND) {
				switch (menu.getSelectedIndex()) {
				case 0: // start
					display.setCurrent(game);
					// Only the sound and vibration flags go to the game; musicOn is used only by
					// the splash.
					game.start(0, soundOn, vibraOn);
					break;
				case 1: // options
					// Flag order is music, sound, vibration, matching the append order and the reads
					// below.
					optionsGroup.setSelectedFlags(new boolean[] { musicOn, soundOn, vibraOn });
					display.setCurrent(optionsForm);
					break;
				case 2: // help
					display.setCurrent(helpForm);
					break;
				default:
					break;
				}
			} else {
				// Any command on the menu other than an item choice lands here.
				destroyApp(true);
				notifyDestroyed();
			}
		} else if (displayable == optionsForm) {
			// The back command is the form's only command, so leaving it always saves whatever
			// boxes are ticked.
			musicOn = optionsGroup.isSelected(0);
			soundOn = optionsGroup.isSelected(1);
			vibraOn = optionsGroup.isSelected(2);
			savePrefs();
			display.setCurrent(menu);
		} else {
			// The help and message forms carry only the back command.
			display.setCurrent(menu);
		}
	}

	/**
	 * Failures are swallowed. If the stream fails before the count is read, the result is null; if
	 * a later record fails, the array is returned with the remaining entries left null.
	 */
	public Image[] getImageResourceArray(String filename) {
		Image[] resources = null;

		try {
			DataInputStream fileStream = new DataInputStream(getClass().getResourceAsStream(filename));

			// read the resource count and skip the offset table
			resources = new Image[fileStream.readUnsignedByte()];
			fileStream.skipBytes(fileStream.readInt());

			// read in each of the resources
			byte[] imageBuffer;
			for (int i = 0; i < resources.length; i++) {
				imageBuffer = new byte[fileStream.readInt()];
				fileStream.readFully(imageBuffer);
				resources[i] = Image.createImage(imageBuffer, 0, imageBuffer.length);

				// update the initial loading screen
				if (splash != null) {
					// The last index is passed as the count, so the final image fills the bar:
					// with 5 images, index 4 of 4 gives the full BAR_WIDTH.
					splash.setProgress(i, resources.length - 1);
				}
			}

			fileStream.close();
		} catch (Exception e) {
		}

		return resources;
	}

	/**
	 * Returns null if the record cannot be read or decoded.
	 */
	public Image getImageResource(String filename, int number) {
		Image resource = null;

		try {
			byte[] data = getResource(filename, number);
			resource = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
		}

		return resource;
	}

	public Image getImageResource(int number) {
		return getImageResource("/resource.dat", number);
	}

	public String getStringResource(String filename, int number) {
		// Decodes the bytes with the platform default charset.
		return new String(getResource(filename, number));
	}

	public String getStringResource(int number) {
		return getStringResource("/resource.dat", number);
	}

	/**
	 * cueResource leaves the stream at the record's length prefix; the buffer stays null on an
	 * IOException.
	 */
	public byte[] getResource(String filename, int number) {
		byte[] buffer = null;

		try {
			DataInputStream fileStream = (DataInputStream) cueResource(filename, number);
			buffer = new byte[fileStream.readInt()];
			fileStream.readFully(buffer);
			fileStream.close();
		} catch (IOException ioexc) {
		}

		return buffer;
	}

	/**
	 * Example: with a count byte of 30, number 22 skips 88 bytes of the table, reads entry 22 and
	 * skips that many bytes, so each offset is measured from the end of its own table entry. The
	 * number wraps modulo the count, so 35 selects entry 5. The caller must read the length and
	 * close the stream.
	 */
	public InputStream cueResource(String filename, int number) throws IOException {
		DataInputStream fileStream = new DataInputStream(getClass().getResourceAsStream(filename));
		fileStream.skipBytes(4 * (number % fileStream.readUnsignedByte()));
		fileStream.skipBytes(fileStream.readInt());
		return fileStream;
	}

	/**
	 * Returns 0 when the file cannot be read.
	 */
	public int getResourceCount(String filename) {
		int count = 0;

		try {
			DataInputStream fileStream = new DataInputStream(getClass().getResourceAsStream(filename));
			count = fileStream.readUnsignedByte();
			fileStream.close();
		} catch (IOException ioexc) {
		}

		return count;
	}

	/**
	 * Any failure, including a store that does not exist yet (opening with false throws), turns
	 * all three flags on.
	 */
	private void loadPrefs() {
		try {
			RecordStore rs = RecordStore.openRecordStore("prefs", false);
			byte[] prefs = rs.getRecord(1);
			musicOn = prefs[0] != 0;
			soundOn = prefs[1] != 0;
			vibraOn = prefs[2] != 0;
			rs.closeRecordStore();
		} catch (Exception e) {
			musicOn = true;
			soundOn = true;
			vibraOn = true;
		}
	}

	/**
	 * The record is 4 bytes and the fourth stays 0. The first save adds the record, which becomes
	 * record 1 in a new store, and later saves overwrite record 1. If saving fails, the new flags
	 * last only for this run.
	 */
	private void savePrefs() {
		byte[] prefs = new byte[4];
		prefs[0] = (byte) (musicOn ? 1 : 0);
		prefs[1] = (byte) (soundOn ? 1 : 0);
		prefs[2] = (byte) (vibraOn ? 1 : 0);
		try {
			RecordStore rs = RecordStore.openRecordStore("prefs", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(prefs, 0, prefs.length);
			} else {
				rs.setRecord(1, prefs, 0, prefs.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
