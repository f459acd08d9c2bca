/*
 * Drives the running MIDlet through the Phone helpers: each test starts play from the main menu,
 * moves the player by keys or by setting its coordinates, then polls game fields read by
 * reflection until the expected score, lives, title or state appears. All tests share one MIDlet
 * and one GameScreen, so a game left running would carry into the next test; the @After method
 * returns to the menu and waits for the game thread to end before the next test begins.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class GameScreenTest {
	@After
	public void backToMenu() throws Exception {
		// Presses 0 only while the game is the current screen, then waits for the menu and for
		// gameThread to be null, so the next test's choose(0) finds the menu current.
		Phone.leave();
	}

	private static void awaitTitle(final String title) throws Exception {
		Phone.await("the title " + title + " shows", new Phone.Condition() {
			public boolean holds() throws Exception {
				return title.equals(((String[]) Phone.field(Phone.game(), "textLines"))[0]);
			}
		});
	}

	private static void awaitScore(final int score) throws Exception {
		Phone.await("the score is " + score, new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.intField(Phone.game(), "score") == score;
			}
		});
	}

	/**
	 * Keeps the key down for ticks times 55 ms, so hold(KEY_NUM6, 4) holds it for 220 ms before
	 * release.
	 */
	private static void hold(int key, int ticks) throws Exception {
		Phone.game().keyPressed(key);
		Thread.sleep(ticks * 55L);
		Phone.game().keyReleased(key);
	}

	/** Takes every item of room 1 by standing at each, then enters the open exit. */
	private static void finishFirstRoom(GameScreen game) throws Exception {
		// Each spot scores 100, so the awaits expect 100, 200 and 300 in turn; a spot that scores
		// nothing fails the test after Phone.await's 20-second timeout.
		int[][] spots = { { 112, 182 }, { 336, 144 }, { 400, 144 } };
		for (int i = 0; i < spots.length; i++) {
			Phone.teleport(game.player, spots[i][0], spots[i][1]);
			awaitScore(100 * (i + 1));
		}
		// With all three items taken, standing at the exit starts the fade that leads to the next
		// room.
		Phone.teleport(game.player, 460, 208);
		Phone.awaitState(GameScreen.STATE_FADE);
	}

	@Test
	public void playWalksAndJumpsInTheFirstRoom() throws Exception {
		Phone.choose(0);
		awaitTitle("First Shaft");
		Phone.awaitState(GameScreen.STATE_PLAY);
		GameScreen game = Phone.game();
		// The player begins each room at x 32.
		Assert.assertEquals(32, game.player.x);
		hold(Canvas.KEY_NUM6, 4);
		int right = game.player.x;
		Assert.assertTrue("walks right", right > 32);
		hold(Canvas.KEY_NUM4, 6);
		Assert.assertTrue("walks left", game.player.x < right);
		Phone.game().keyPressed(Canvas.KEY_NUM2);
		Phone.await("the player jumps", new Phone.Condition() {
			public boolean holds() throws Exception {
				// A y smaller than the floor value 208 means the player has risen.
				return Phone.game().player.y < 208;
			}
		});
		Phone.game().keyReleased(Canvas.KEY_NUM2);
		Phone.await("the player lands", new Phone.Condition() {
			public boolean holds() throws Exception {
				// Landing needs both the floor y and the standing state, since y alone also passes
				// 208 during a fall.
				return Phone.game().player.y == 208 && Phone.game().player.state == Player.STATE_STAND;
			}
		});
	}

	@Test
	public void itemsOpenTheExitWhichLeadsToTheNextRoom() throws Exception {
		GameScreen game = Phone.start();
		finishFirstRoom(game);
		awaitTitle("Deep Works");
		int score = Phone.intField(game, "score");
		// Three items give 300 and the time bonus is between 0 and 1800 exclusive, so the total
		// must lie strictly between 300 and 2100.
		Assert.assertTrue("the time left is added: " + score, score > 300 && score < 300 + 1800);
		Phone.awaitState(GameScreen.STATE_PLAY);
		// The new room's timer is reset to about 1800, with a tolerance of 20 for ticks already
		// run.
		Assert.assertEquals(1800, Phone.intField(game, "timeLeft"), 20);
	}

	@Test
	public void guardiansTakeLivesUntilGameOver() throws Exception {
		GameScreen game = Phone.start();
		// Four touches for lives 3 down to 0: lives fall to 2, 1, 0 and finally -1, which ends the
		// game.
		for (int lives = 3; lives >= 0; lives--) {
			Actor guardian = game.guardians[1];
			game.player.y = guardian.y;
			game.player.x = guardian.x;
			final int left = lives - 1;
			Phone.await("a life is lost", new Phone.Condition() {
				public boolean holds() throws Exception {
					return Phone.intField(Phone.game(), "lives") == left;
				}
			});
			// Only while lives remain does the room restart with the player back at x 32; the last
			// loss leads to game over and then the menu.
			if (left >= 0) {
				Phone.awaitState(GameScreen.STATE_PLAY);
				Assert.assertEquals("the room restarts", 32, game.player.x);
			}
		}
		Phone.awaitState(GameScreen.STATE_GAME_OVER);
		Phone.awaitCurrent(Phone.menu());
	}

	@Test
	public void leavingTheLastRoomShowsTheMessage() throws Exception {
		Manic manic = Phone.manic();
		GameScreen game = Phone.start();
		finishFirstRoom(game);
		Phone.awaitState(GameScreen.STATE_PLAY);
		int score = Phone.intField(game, "score");
		// Two items in the second room each add 100 to the score carried over from the first room,
		// and standing at 450, 208 leaves the last room.
		Phone.teleport(game.player, 124, 160);
		awaitScore(score + 100);
		Phone.teleport(game.player, 344, 208);
		awaitScore(score + 200);
		Phone.teleport(game.player, 450, 208);
		Form message = (Form) Phone.field(manic, "messageForm");
		Phone.awaitCurrent(message);
		// The message form's title comes from string resource 15.
		Assert.assertEquals(manic.getStringResource(15), message.getTitle());
		Phone.back(message);
	}

	@Test
	public void fiveTogglesTheMap() throws Exception {
		GameScreen game = Phone.start();
		Object map = Phone.field(game, "minimap");
		Phone.press(Canvas.KEY_NUM5);
		Assert.assertEquals(Boolean.TRUE, Phone.field(map, "visible"));
		Phone.press(Canvas.KEY_NUM5);
		Assert.assertEquals(Boolean.FALSE, Phone.field(map, "visible"));
	}

	@Test
	public void mapDotsSitOnTheirTilesAtAnyScale() throws Exception {
		GameScreen game = Phone.start();
		// A separate Minimap at scale 2 is drawn offscreen, so the game's own map is not touched.
		Minimap map = new Minimap(game, 2);
		map.toggle();
		Image screen = Image.createImage(128, 128);
		// The player's dot blinks in on the second draw.
		map.draw(screen.getGraphics(), 3, 5);
		map.draw(screen.getGraphics(), 3, 5);
		int[] pixel = new int[1];
		// Past the map's corner and border, two pixels a tile: the player stands on tile (2, 13).
		screen.getRGB(pixel, 0, 1, 3 + 1 + 2 * 2, 5 + 1 + 13 * 2, 1, 1);
		// The alpha byte is masked off, so only the white colour is compared.
		Assert.assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void sequenceThenPoundSkipsARoom() throws Exception {
		Phone.start();
		Phone.press(Canvas.KEY_POUND);
		// Pound pressed alone within 200 ms leaves the room being played.
		Thread.sleep(200);
		Assert.assertEquals(GameScreen.STATE_PLAY, Phone.intField(Phone.game(), "state"));
		String keys = "8973974837";
		// Each char is passed as its key code; in MIDP the KEY_NUM codes equal the digits'
		// character codes.
		for (int i = 0; i < keys.length(); i++) {
			Phone.press(keys.charAt(i));
		}
		Phone.press(Canvas.KEY_POUND);
		awaitTitle("Deep Works");
	}

	@Test
	public void zeroLeavesAndStartBeginsAgain() throws Exception {
		GameScreen game = Phone.start();
		// Score and a lost life are changed before leaving so that the restart can be seen to
		// reset them.
		game.addScore(500);
		Phone.teleport(game.player, game.guardians[1].x, game.guardians[1].y);
		Phone.await("a life is lost", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.intField(Phone.game(), "lives") == 2;
			}
		});
		Phone.leave();
		Phone.start();
		// The same GameScreen object is reused by the new game, so its fields show the fresh
		// start.
		Assert.assertEquals(0, Phone.intField(game, "score"));
		Assert.assertEquals(3, Phone.intField(game, "lives"));
		Assert.assertEquals("First Shaft", game.level.levelName);
	}
}
