/*
 * Checks the main menu flow of the shared MIDlet: the splash ending at the menu, pause and resume
 * keeping the same game and screen, options written to the "prefs" record store and read by a new
 * Manic, and the help form. Each test ends with the menu current so the next test's awaits find
 * it.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ManicTest {
	@Test
	public void splashEndsAtTheMainMenu() throws Exception {
		Phone.awaitCurrent(Phone.menu());
		List menu = (List) Phone.manic().display.getCurrent();
		// Three items, with Start at index 0; the other tests choose 1 for options and 2 for help.
		Assert.assertEquals(3, menu.size());
		Assert.assertEquals("Start", menu.getString(0));
	}

	@Test
	public void resumeKeepsTheGameAndTheMenu() throws Exception {
		Phone.awaitCurrent(Phone.menu());
		GameScreen game = Phone.game();
		// What the host does when its window is minimised and restored.
		MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.manic());
		host.pauseApp();
		host.startApp();
		Assert.assertSame(game, Phone.game());
		Assert.assertSame(Phone.menu(), Phone.manic().display.getCurrent());
	}

	@Test
	public void optionsAreSavedAndReadBack() throws Exception {
		Manic manic = Phone.manic();
		Phone.choose(1);
		Form options = (Form) Phone.field(manic, "optionsForm");
		Phone.awaitCurrent(options);
		ChoiceGroup flags = (ChoiceGroup) options.get(0);
		// The second flag starts selected and is cleared before Back saves the options.
		Assert.assertTrue(flags.isSelected(1));
		flags.setSelectedIndex(1, false);
		Phone.back(options);

		RecordStore store = RecordStore.openRecordStore("prefs", false);
		// Record IDs in a MIDP record store start at 1, so this is the first record written.
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// The cleared second flag is stored as 0, and a freshly built Manic then reads soundOn
		// false while musicOn stays true.
		Assert.assertArrayEquals(new byte[] { 1, 0, 1 }, new byte[] { record[0], record[1], record[2] });
		Manic restarted = new Manic();
		Assert.assertEquals(Boolean.FALSE, Phone.field(restarted, "soundOn"));
		Assert.assertEquals(Boolean.TRUE, Phone.field(restarted, "musicOn"));
		manic.display.setCurrent(Phone.menu());
	}

	@Test
	public void helpShowsAndGoesBack() throws Exception {
		Manic manic = Phone.manic();
		Phone.choose(2);
		Form help = (Form) Phone.field(manic, "helpForm");
		Phone.awaitCurrent(help);
		Assert.assertEquals("Help", help.getTitle());
		Phone.back(help);
	}
}
