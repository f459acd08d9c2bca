import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet once per test JVM in MicroEmulator's headless host, and drives it as the
 * phone does.
 */
final class Phone {
	interface Condition {
		boolean holds() throws Exception;
	}

	private static Manic manic;

	private Phone() {
	}

	static synchronized Manic manic() throws Exception {
		if (manic == null) {
			System.setProperty("java.awt.headless", "true");
			Thread host = new Thread() {
				public void run() {
					Headless.main(new String[] { "--appclassloader", "system", "Manic" });
				}
			};
			host.setDaemon(true);
			host.start();
			await("the MIDlet starts", new Condition() {
				public boolean holds() {
					return MIDletBridge.getCurrentMIDlet() instanceof Manic;
				}
			});
			manic = (Manic) MIDletBridge.getCurrentMIDlet();
		}
		return manic;
	}

	static void await(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting until " + what);
			}
			Thread.sleep(10);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	static void awaitCurrent(final Displayable displayable) throws Exception {
		await("" + displayable + " is shown", new Condition() {
			public boolean holds() throws Exception {
				return manic().display.getCurrent() == displayable;
			}
		});
	}

	static List menu() throws Exception {
		return (List) field(manic(), "menu");
	}

	/** Waits for the main menu, then chooses its item. */
	static void choose(int item) throws Exception {
		List menu = menu();
		awaitCurrent(menu);
		menu.setSelectedIndex(item, true);
		manic().commandAction(List.SELECT_COMMAND, menu);
	}

	/** Gives a form its Back command and waits for the main menu. */
	static void back(Displayable form) throws Exception {
		manic().commandAction((Command) field(manic(), "backCommand"), form);
		awaitCurrent(menu());
	}

	static GameScreen game() throws Exception {
		return (GameScreen) field(manic(), "game");
	}

	static void awaitState(final int state) throws Exception {
		await("the game reaches state " + state, new Condition() {
			public boolean holds() throws Exception {
				return intField(game(), "state") == state;
			}
		});
	}

	/** Chooses Start on the menu and waits until the first room is played. */
	static GameScreen start() throws Exception {
		choose(0);
		awaitState(GameScreen.STATE_PLAY);
		return game();
	}

	static void press(int key) throws Exception {
		game().keyPressed(key);
		game().keyReleased(key);
	}

	/** Leaves the game with 0, as a player does, and waits until its thread has ended. */
	static void leave() throws Exception {
		if (manic().display.getCurrent() == game()) {
			press('0');
		}
		awaitCurrent(menu());
		await("the game thread ends", new Condition() {
			public boolean holds() throws Exception {
				return field(game(), "gameThread") == null;
			}
		});
	}

	/** Puts the player standing at a point, as if it had walked there. */
	static void teleport(Player player, int x, int y) {
		player.jumpPhase = 0;
		player.fallDistance = 0;
		player.state = Player.STATE_STAND;
		player.y = y;
		player.x = x;
	}
}
