/*
 * Tests of the editing menus on the selected script: Undo and Redo, Cut, Copy and Paste, the font
 * size items and the View checkboxes, each checked against the editor's text parts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	private static void edit(JTextArea part, int start, int end) throws Exception {
		part.requestFocusInWindow();
		// Waiting for focus lets the editor's focus listener record this part as the one that cut,
		// copy and paste act on.
		Gui.awaitTrue(part::isFocusOwner);
		Gui.onEdt(() -> {
			part.select(start, end);
			return null;
		});
	}

	@Test
	void undoRedoCutCopyAndPasteActOnThePartBeingEdited() throws Exception {
		jein app = Gui.start();
		JTextArea vars = Gui.part(app, 0), init = Gui.part(app, 1);
		Gui.onEdt(() -> {
			vars.append("double a;");
			init.append("a = 1;");
			return null;
		});
		// All three parts share one undo history, so Undo takes back only the last append, the one
		// to init(), and leaves vars as it is.
		Gui.menu(app, "Undo");
		assertEquals("", Gui.onEdt(init::getText));
		assertEquals("double a;", Gui.onEdt(vars::getText));
		Gui.menu(app, "Redo");
		assertEquals("a = 1;", Gui.onEdt(init::getText));

		// Cutting 0..7 removes "double " and leaves "a;".
		edit(vars, 0, 7);
		Gui.menu(app, "Cut");
		assertEquals("a;", Gui.onEdt(vars::getText));
		assertEquals("a = 1;", Gui.onEdt(init::getText));
		edit(init, 0, 1);
		Gui.menu(app, "Copy");
		// An empty selection at 0 pastes the copied "a" into the empty script() part.
		edit(Gui.part(app, 2), 0, 0);
		Gui.menu(app, "Paste");
		assertEquals("a", Gui.onEdt(Gui.part(app, 2)::getText));
		assertEquals("a = 1;", Gui.onEdt(init::getText));
		// Any of these edits leaves the script unsaved.
		assertFalse(Gui.editor(app).isSaved());
	}

	@Test
	void aFontSizeChangesTheEditorsFontAndCarriesTheMark() throws Exception {
		jein app = Gui.start();
		Gui.menu(app, "16");
		assertEquals(16, Gui.part(app, 2).getFont().getSize());
		Gui.menu(app, "24");
		assertEquals(24, Gui.part(app, 0).getFont().getSize());
		// Only the current size carries the " *" mark.
		assertEquals("24 *", Gui.find(app.getJMenuBar(), JMenuItem.class, m -> m.getText().startsWith("24")).getText());
		assertEquals("16", Gui.find(app.getJMenuBar(), JMenuItem.class, m -> m.getText().startsWith("16")).getText());
	}

	@Test
	void viewHidesAndShowsAPartAndTheMarksFollowTheSelectedTab() throws Exception {
		jein app = Gui.start();
		JCheckBoxMenuItem init = (JCheckBoxMenuItem) Gui.find(app.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("init()"));
		Gui.menu(app, "init()");
		assertFalse(Gui.onEdt(() -> Gui.part(app, 1).isShowing()));
		assertFalse(Gui.editor(app).isInitTabShowing());

		// A new tab shows all three parts, so its init() item is checked. Going back to the first
		// tab, where init() is hidden, unchecks it.
		Gui.menu(app, "New");
		assertTrue(Gui.onEdt(init::isSelected));
		JTabbedPane tabs = (JTabbedPane) Gui.field(app, "simpleScriptEditorTabbedPane");
		Gui.onEdt(() -> {
			tabs.setSelectedIndex(0);
			return null;
		});
		assertFalse(Gui.onEdt(init::isSelected));
		Gui.menu(app, "init()");
		assertTrue(Gui.onEdt(() -> Gui.part(app, 1).isShowing()));
		assertTrue(Gui.onEdt(init::isSelected));
	}
}
