import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JTabbedPane;

/**
 * The open scripts, one SimpleScriptEditor a tab, each titled with its editor's name. The
 * methods act on the selected tab.
 */
public class SimpleScriptEditorTabbedPane extends JTabbedPane {

	/**
	 * Part sizes given by setSizes, also handed to tabs opened later; null until then.
	 */
	private Dimension[] sizes = null;

	/**
	 * Returns null when no tab is left.
	 */
	public SimpleScriptEditor getSelected() {
		return (SimpleScriptEditor) getSelectedComponent();
	}

	public void newTab(int number, int fontSize) {
		addEditor(new SimpleScriptEditor("untitled" + number, fontSize));
	}

	public void openTab(File file, int fontSize) throws FileNotFoundException, IOException {
		addEditor(new SimpleScriptEditor(file, fontSize));
	}

	private void addEditor(SimpleScriptEditor editor) {
		if (sizes != null) {
			editor.setSizes(sizes);
		}
		addTab(editor.getName(), editor);
		setSelectedComponent(editor);
	}

	public void saveTab() throws IOException {
		getSelected().save();
	}

	public void saveAsTab(File file) throws IOException {
		getSelected().saveAs(file);
		setTitleAt(getSelectedIndex(), getSelected().getName());
	}

	public void closeTab() {
		removeTabAt(getSelectedIndex());
	}

	/**
	 * Hides or shows part 0 (var declaration), 1 (init()) or 2 (script()) of the selected tab.
	 */
	public void toggle(int part) {
		getSelected().toggle(part);
	}

	public void setSizes(Dimension[] sizes) {
		this.sizes = sizes;
		for (int i = 0; i < getTabCount(); i++) {
			((SimpleScriptEditor) getComponentAt(i)).setSizes(sizes);
		}
	}
}
