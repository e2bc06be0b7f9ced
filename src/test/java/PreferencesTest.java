/*
 * Checks that quitting writes the user's settings to .jein/preferences in the home folder and that
 * a new launch restores them. Also checks that closing the window asks about each unsaved script
 * before quitting. Gui.exits counts the exits the tests expect.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PreferencesTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	void quitSavesThePreferencesAndTheNextStartTakesThemBack() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		Gui.output(app, "22050", "16", "stereo", "3");
		// Picks the 18 font size from the menu; after relaunch the editor font must be 18 and that
		// menu item must carry a trailing asterisk.
		Gui.menu(app, "18");
		File folder = Gui.temp("scripts").getParentFile();
		Gui.onEdt(() -> {
			app.setSize(900, 760);
			((JFileChooser) Gui.field(app, "fileChooser")).setCurrentDirectory(folder);
			return null;
		});
		// Validating after the resize lays the editor out at 900 × 760 before its sizes are
		// recorded, so they can be compared with the relaunched window's sizes after its own
		// validate.
		Gui.onEdt(() -> {
			app.validate();
			return null;
		});
		Dimension[] sizes = Gui.onEdt(() -> Gui.editor(app).getSizes());
		Gui.closeWindow(app);
		Gui.awaitTrue(() -> Gui.exits == 1);
		assertTrue(new File(System.getProperty("user.home"), ".jein/preferences").isFile());

		// Each value read below comes from the preferences written on quit; the compiler path
		// comes back in absolute form.
		jein again = Gui.launch();
		Object control = Gui.field(again, "outputControl");
		assertEquals("22050", Gui.onEdt(() -> ((JComboBox) Gui.field(control, "samplingRateComboBox")).getSelectedItem()));
		assertEquals("stereo", Gui.onEdt(() -> ((JComboBox) Gui.field(control, "numChansComboBox")).getSelectedItem()));
		assertEquals("3", Gui.onEdt(() -> ((JTextField) Gui.field(control, "durationField")).getText()));
		assertEquals(Gui.JAVAC.getAbsoluteFile(), Gui.field(again, "javacPath"));
		assertEquals(folder, Gui.onEdt(() -> ((JFileChooser) Gui.field(again, "fileChooser")).getCurrentDirectory()));
		assertEquals(18, Gui.part(again, 2).getFont().getSize());
		assertEquals("18 *", Gui.find(again.getJMenuBar(), JMenuItem.class, m -> m.getText().startsWith("18")).getText());
		assertEquals(new Dimension(900, 760), Gui.onEdt(again::getSize));
		Gui.onEdt(() -> {
			again.validate();
			return null;
		});
		assertArrayEquals(sizes, Gui.onEdt(() -> Gui.editor(again).getSizes()));
	}

	@Test
	void closingTheWindowAsksToSaveEachUnsavedScript() throws Exception {
		jein app = Gui.start();
		Gui.script(app, "", "", "y = 1;");
		Gui.menu(app, "New");
		Gui.script(app, "", "", "y = 2;");
		Gui.closeWindow(app);
		// Cancel on the first question stops the quit, so the window stays open with both tabs.
		Gui.answer("Save File?", "Cancel");
		assertTrue(Gui.onEdt(app::isShowing));
		assertEquals(2, (int) Gui.onEdt(() -> ((JTabbedPane) Gui.field(app, "simpleScriptEditorTabbedPane")).getTabCount()));
		Gui.closeWindow(app);
		// The questions come newest tab first, untitled2 then untitled1; answering No to both lets
		// the quit finish and write the preferences.
		assertEquals("untitled2 unsaved.  Do you want to save your file?", Gui.answer("Save File?", "No"));
		assertEquals("untitled1 unsaved.  Do you want to save your file?", Gui.answer("Save File?", "No"));
		Gui.awaitTrue(() -> Gui.exits == 1);
		assertTrue(new File(System.getProperty("user.home"), ".jein/preferences").isFile());
	}
}
