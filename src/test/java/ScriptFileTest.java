/*
 * Exercises the script file commands of the File menu against the tabbed editor: New, Save, Save
 * As, Open and Close, with their chooser and question dialogs. The tabs and title helpers read the
 * tab pane and the selected tab's title on the event thread, which is how each test sees which
 * script is current. A script has three parts, variables, initialisation and body, and saving then
 * opening must give each part back unchanged.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScriptFileTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * The tab pane that holds one editor per open script.
	 */
	private static JTabbedPane tabs(jein app) throws Exception {
		return (JTabbedPane) Gui.field(app, "simpleScriptEditorTabbedPane");
	}

	private static String title(jein app) throws Exception {
		return Gui.onEdt(() -> tabs(app).getTitleAt(tabs(app).getSelectedIndex()));
	}

	@Test
	void newOpensTheNextUntitledTab() throws Exception {
		jein app = Gui.start();
		Gui.menu(app, "New");
		Gui.menu(app, "New");
		// Start gives untitled1, so two New commands give untitled2 and untitled3, and the newest
		// tab is selected.
		assertEquals("untitled3", title(app));
		assertEquals(3, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
	}

	@Test
	void saveAsksANameForANewScriptAndOpenBringsItsPartsBack() throws Exception {
		jein app = Gui.start();
		// The three parts: declarations, an initialisation with an indented second line, and the
		// script body.
		Gui.script(app, "Delay d = new Delay();", "int a = 1;\n  int b = 2;", "y = Math.sin(t);\ntap(d, 10);");
		File named = Gui.temp("Saved");
		Gui.menu(app, "Save");
		Gui.choose(named);
		// The name given in the chooser had no extension; saving adds .java, and the class
		// declared inside takes that name and extends jeinKernel.
		File saved = new File(named.getPath() + ".java");
		Gui.awaitTrue(saved::exists);
		assertEquals("Saved", title(app));
		assertTrue(Gui.editor(app).isSaved());
		assertTrue(Files.readString(saved.toPath()).contains("public class Saved extends jeinKernel"));

		Gui.menu(app, "Open");
		// Opening the saved file adds a second tab whose three parts must match the text typed
		// above, including the indentation of the init part; the opened script counts as saved and
		// not new.
		Gui.choose(saved);
		Gui.awaitTrue(() -> tabs(app).getTabCount() == 2);
		SimpleScriptEditor opened = Gui.editor(app);
		assertEquals("Delay d = new Delay();", opened.getVarsText());
		assertEquals("int a = 1;\n  int b = 2;", opened.getInitText());
		assertEquals("y = Math.sin(t);\ntap(d, 10);", opened.getScriptText());
		assertTrue(opened.isSaved());
		assertFalse(opened.isNew());
	}

	@Test
	void openingAFileThatIsNotAScriptSaysSo() throws Exception {
		File other = Gui.temp("Plain.java");
		Files.writeString(other.toPath(), "public class Plain { }\n");
		jein app = Gui.start();
		Gui.menu(app, "Open");
		Gui.choose(other);
		// A Java file without the script layout is refused with a format error, and no tab is
		// added.
		assertTrue(Gui.answer("file format error", "OK").endsWith("Not a jein file."));
		assertEquals(1, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
	}

	@Test
	void saveAsWritesUnderTheNewNameAndSaveThenWritesThere() throws Exception {
		File first = Gui.temp("First.java");
		// jeinFile.writeJava writes a script file directly, and Gui.start given its path opens it
		// at launch.
		jeinFile.writeJava(first, "", "", "y = 0;");
		jein app = Gui.start(first.getPath());
		Gui.awaitTrue(() -> "First".equals(title(app)));
		File second = new File(first.getParent(), "Second.java");
		Gui.menu(app, "Save As");
		Gui.choose(second);
		Gui.awaitTrue(second::exists);
		assertEquals("Second", title(app));

		Gui.script(app, "", "", "y = 1;");
		assertFalse(Gui.editor(app).isSaved());
		Gui.menu(app, "Save");
		Gui.awaitTrue(() -> Gui.editor(app).isSaved());
		assertTrue(Files.readString(second.toPath()).contains("y = 1;"));
		// After Save As, Save writes to Second.java only, and First.java keeps y = 0.
		assertTrue(Files.readString(first.toPath()).contains("y = 0;"));
	}

	@Test
	void closeAsksToSaveAnUnsavedScript() throws Exception {
		jein app = Gui.start();
		Gui.menu(app, "New");
		Gui.script(app, "", "", "y = 1;");
		Gui.menu(app, "Close");
		assertEquals("untitled2 unsaved.  Do you want to save your file?", Gui.answer("Save File?", "Cancel"));
		assertEquals(2, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
		// closing the question by its window keeps the tab too
		Gui.menu(app, "Close");
		// Closing the question by its window makes no choice. The empty onEdt call lets the event
		// thread finish handling it before the tabs are counted.
		Gui.closeWindow(Gui.dialog("Save File?"));
		Gui.onEdt(() -> null);
		assertEquals(2, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
		// a save that fails says so and keeps the tab
		Gui.menu(app, "Close");
		Gui.answer("Save File?", "Yes");
		// The chosen folder does not exist, so the save fails: the error starts with Error saving,
		// and the progress line must not claim the file was saved.
		Gui.choose(Gui.temp("missing/Script.java"));
		assertTrue(Gui.answer("file save error", "OK").startsWith("Error saving"));
		Gui.onEdt(() -> null);
		assertEquals(2, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
		assertFalse(Gui.progress(app).endsWith("saved."));
		Gui.menu(app, "Close");
		Gui.answer("Save File?", "No");
		Gui.awaitTrue(() -> tabs(app).getTabCount() == 1);

		// on the last tab the quit question comes first; No or closing it leaves the tab, and the
		// window still quits
		Gui.menu(app, "Close");
		// With one tab left, Close asks to quit rather than to save. No, or closing that dialog,
		// keeps the tab and leaves exits at 0, while closing the main window quits and writes
		// preferences that hold the font size.
		assertEquals("Are you sure you want to quit?", Gui.answer("Quit?", "No"));
		Gui.menu(app, "Close");
		Gui.closeWindow(Gui.dialog("Quit?"));
		Gui.onEdt(() -> null);
		assertEquals(0, Gui.exits);
		assertEquals(1, (int) Gui.onEdt(() -> tabs(app).getTabCount()));
		Gui.closeWindow(app);
		Gui.awaitTrue(() -> Gui.exits == 1);
		assertTrue(Files.readString(new File(System.getProperty("user.home"), ".jein/preferences").toPath()).contains("</fontsize>"));
		jein again = Gui.launch();
		Gui.menu(again, "Close");
		// On a fresh launch, Yes to the quit question exits.
		Gui.answer("Quit?", "Yes");
		Gui.awaitTrue(() -> Gui.exits == 1);
	}
}
