/*
 * Checks what a launch shows: a splash window with an image, then the main window with an
 * untitled1 script tab, the two control tabs and the compile / run button. Also checks that a
 * script given as a start argument opens, and that the About dialog opens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	void startShowsTheSplashThenTheMainWindow() throws Exception {
		jein app = Gui.start();
		assertTrue(Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// The splash is any showing JWindow with a label whose icon has a positive width,
				// meaning its image loaded.
				if (w instanceof JWindow && w.isShowing() && Gui.find((JWindow) w, JLabel.class, l -> l.getIcon().getIconWidth() > 0) != null) {
					return true;
				}
			}
			return false;
		}));
		JTabbedPane scripts = (JTabbedPane) Gui.field(app, "simpleScriptEditorTabbedPane");
		JTabbedPane controls = (JTabbedPane) Gui.field(app, "file_control_JTabbedPane");
		assertEquals("untitled1", Gui.onEdt(() -> scripts.getTitleAt(0)));
		assertEquals("Input File Control", Gui.onEdt(() -> controls.getTitleAt(0)));
		assertEquals("Output Control", Gui.onEdt(() -> controls.getTitleAt(1)));
		assertNotNull(Gui.button(app.getContentPane(), "compile / run"));
	}

	@Test
	void startWithAScriptOpensItInItsOwnTab() throws Exception {
		File f = Gui.temp("Echo.java");
		jeinFile.writeJava(f, "double g = 0.5;", "g = 0.25;\nint n = 2;", "y = g * Math.sin(t);");
		jein app = Gui.start(f.getPath());
		// The file given at start opens in a tab named after it, Echo; the test waits until the
		// selected editor has that name before reading its three parts.
		SimpleScriptEditor editor = Gui.await(() -> "Echo".equals(Gui.editor(app).getName()) ? Gui.editor(app) : null);
		assertEquals("double g = 0.5;", editor.getVarsText());
		assertEquals("g = 0.25;\nint n = 2;", editor.getInitText());
		assertEquals("y = g * Math.sin(t);", editor.getScriptText());
	}

	@Test
	void aboutOpensTheAboutDialog() throws Exception {
		jein app = Gui.start();
		// what the Mac application menu's About sends
		Gui.onEdt(() -> {
			// A null event together with MainControl.ABOUT_ACTION must be enough to open the about
			// dialog.
			app.actionPerformed(null, MainControl.ABOUT_ACTION);
			return null;
		});
		assertTrue(Gui.dialog("about jein 0.3.5").isShowing());
	}
}
