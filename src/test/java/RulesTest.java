/*
 * Tests the tile and player rules on the rooms as shipped. room() starts a room through
 * GameScreen.start, keeps its Level and tile bank, then leaves so the game thread stops, and the
 * tests step Player.update or Level.animateTiles by hand, so every frame is counted. Tests that
 * need the live loop use play() and poll fields instead. The @After method returns to the menu
 * each time.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/** The rules that play rests on, on the shipped rooms. */
public class RulesTest {
	/**
	 * Set by room(), so player() must only be called after room().
	 */
	private TileSheetBank bank;

	@After
	public void backToMenu() throws Exception {
		Phone.leave();
	}

	/** Starts the game at a room and waits until it is played. */
	private static GameScreen play(int index) throws Exception {
		GameScreen game = Phone.game();
		Phone.awaitCurrent(Phone.menu());
		// The game is made the current screen before start, as the menu would do.
		Phone.manic().display.setCurrent(game);
		game.start(index, false, false);
		Phone.awaitState(GameScreen.STATE_PLAY);
		return game;
	}

	/** Starts the game at a room, then stops it and returns the room as it was loaded. */
	private Level room(int index) throws Exception {
		GameScreen game = play(index);
		Level level = game.level;
		bank = (TileSheetBank) Phone.field(game, "resources");
		// Leaving first stops the game thread, so later updates on this level are not raced by the
		// game loop.
		Phone.leave();
		level.updateAll();
		return level;
	}

	private Player player(Level level, int x, int y) {
		return new Player(level, bank, 0, x, y, true);
	}

	@Test
	public void roomReadsWholeThroughABufferedStream() throws Exception {
		DataInputStream rooms = new DataInputStream(getClass().getResourceAsStream("/rooms.dat"));
		rooms.skipBytes(3);
		// Skips a 3-byte header, then a block whose length is read as an int plus 2 more bytes,
		// landing on the first room's data.
		rooms.skipBytes(rooms.readInt() + 2);
		// The title takes 13 of the 16 buffered bytes, so a skip of the 5 header bytes gets 3.
		Level level = new Level(new DataInputStream(new BufferedInputStream(rooms, 16)), null, 8, 8);
		Assert.assertEquals("First Shaft", level.levelName);
		Assert.assertEquals(32, level.columns);
		Assert.assertEquals(16, level.rows);
	}

	@Test
	public void latchGivesWayAfterItsFrames() throws Exception {
		Level level = room(0);
		Player player = player(level, 416, 176);
		// The latch stays visible through seven updates, vanishes on the eighth, and on the ninth
		// the player has nothing below and falls.
		for (int i = 0; i < 7; i++) {
			player.update(0);
		}
		Assert.assertTrue(level.getTile(26, 13).isVisible());
		player.update(0);
		Assert.assertFalse(level.getTile(26, 13).isVisible());
		player.update(0);
		Assert.assertEquals(Player.STATE_FALL, player.state);
	}

	@Test
	public void cyclerPushesAnIdlePlayer() throws Exception {
		Player player = player(room(0), 352, 176);
		for (int i = 0; i < 5; i++) {
			player.update(0);
		}
		// Five updates move the idle player 16 pixels left, from 352 to 336, i.e. 4 pixels on four
		// of them.
		Assert.assertEquals(352 - 4 * 4, player.x);
	}

	@Test
	public void togglerKillsOnlyWhileOn() throws Exception {
		Level level = room(0);
		Player player = player(level, 224, 208);
		Assert.assertEquals(Player.EVENT_HURT, player.update(0));
		Assert.assertEquals(Player.STATE_DEAD, player.state);
		for (int i = 0; i < 20; i++) {
			// Twenty tile animation steps turn the toggler off; a new player is made because the
			// first one is dead.
			level.animateTiles();
		}
		player = player(level, 224, 208);
		Assert.assertEquals(Player.NO_EVENT, player.update(0));
		Assert.assertEquals(Player.STATE_STAND, player.state);
	}

	@Test
	public void fallFromTooHighKills() throws Exception {
		Level level = room(0);
		Player player = player(level, 32, 144);
		// A drop from y 144 to the floor at 208 is survived and ends standing, which sets a drop
		// that is short enough against the one below.
		while (player.state != Player.STATE_STAND || player.y != 208) {
			player.update(0);
		}
		// Falling from y 16 to the floor is too far and kills.
		player = player(level, 32, 16);
		while (player.y < 208) {
			player.update(0);
		}
		Assert.assertEquals(Player.STATE_DEAD, player.state);
	}

	@Test
	public void mapPatcherOpensSwitchesUntilTheRoomRestarts() throws Exception {
		final GameScreen game = play(1);
		Phone.teleport(game.player, 256, 208);
		Phone.await("the trapdoor opens and the Crawler falls, scoring", new Phone.Condition() {
			public boolean holds() throws Exception {
				return !game.level.getTile(18, 11).isVisible() && !game.level.getTile(19, 11).isVisible()
						&& Phone.intField(game, "score") > 0;
			}
		});
		// Forcing death makes the room restart, which must put back the opened trapdoor tiles.
		game.player.state = Player.STATE_DEAD;
		Phone.await("the room restarts", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.intField(game, "lives") == 2 && Phone.intField(game, "state") == GameScreen.STATE_PLAY;
			}
		});
		Assert.assertTrue(game.level.getTile(18, 11).isVisible());
		Assert.assertTrue(game.level.getTile(19, 11).isVisible());
	}

	@Test
	public void extraLifeAtEachTenThousand() throws Exception {
		GameScreen game = Phone.start();
		// 9950 stays below 10000, so lives remain 3; adding 100 crosses 10000 and gives a fourth.
		game.addScore(9950);
		Assert.assertEquals(3, Phone.intField(game, "lives"));
		game.addScore(100);
		Assert.assertEquals(4, Phone.intField(game, "lives"));
	}
}
