import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.undo.UndoManager;

/**
 * One script in three text parts, stacked top to bottom: the variable declarations, the body of
 * init() and the body of script(). The component name is the tab title and the class name the
 * script is compiled under. Each editor keeps the output of its last compile / run.
 */
public class SimpleScriptEditor extends JPanel {

	private static final String[] TITLES = {"var declaration", "init()", "script()"};

	private JTextArea[] parts = new JTextArea[3];
	private JScrollPane[] panes = new JScrollPane[3];
	/**
	 * The part that last had the focus; cut, copy and paste act on it.
	 */
	private JTextArea editing;
	private UndoManager undoManager = new UndoManager();
	private File file = null;
	private boolean saved = true;
	private Playback playback = null;

	public SimpleScriptEditor(String name, int fontSize) {
		setName(name);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		DocumentListener changes = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { saved = false; }
			public void removeUpdate(DocumentEvent e) { saved = false; }
			public void changedUpdate(DocumentEvent e) { }
		};
		for (int i = 0; i < 3; i++) {
			final JTextArea part = new JTextArea(8, 60);
			part.setTabSize(4);
			part.getDocument().addDocumentListener(changes);
			part.getDocument().addUndoableEditListener(undoManager);
			part.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					editing = part;
				}
			});
			parts[i] = part;
			panes[i] = new JScrollPane(part);
			panes[i].setBorder(new TitledBorder(TITLES[i]));
			add(panes[i]);
		}
		editing = parts[2];
		setFontSize(fontSize);
	}

	/**
	 * Reads a script saved by save(): the text between the //VARS, //INIT and //SCRIPT markers,
	 * without the indentation writeJava adds. A file without the markers throws
	 * StringIndexOutOfBoundsException.
	 */
	public SimpleScriptEditor(File file, int fontSize) throws IOException {
		this(file.getName().replaceFirst("\\.java$", ""), fontSize);
		FileInputStream in = new FileInputStream(file);
		String text = new String(in.readAllBytes());
		in.close();
		parts[0].setText(between(text, "//VARS-BEGIN\n", "\n//VARS-END"));
		parts[1].setText(jeinFile.stripFormat(between(text, "//INIT-BEGIN\n", "\n//INIT-END")));
		parts[2].setText(jeinFile.stripFormat(between(text, "//SCRIPT-BEGIN\n", "\n//SCRIPT-END")));
		undoManager.discardAllEdits();
		this.file = file;
		saved = true;
	}

	private static String between(String text, String begin, String end) {
		return text.substring(text.indexOf(begin) + begin.length(), text.indexOf(end));
	}

	public void save() throws IOException {
		jeinFile.writeJava(file, getVarsText(), getInitText(), getScriptText());
		saved = true;
	}

	/**
	 * A name typed without ".java" gets it, since writeJava takes the class name from the file
	 * name.
	 */
	public void saveAs(File f) throws IOException {
		if (!f.getName().endsWith(".java")) {
			f = new File(f.getPath() + ".java");
		}
		file = f;
		setName(f.getName().substring(0, f.getName().length() - 5));
		save();
	}

	public String getVarsText() {
		return parts[0].getText();
	}

	public String getInitText() {
		return parts[1].getText();
	}

	public String getScriptText() {
		return parts[2].getText();
	}

	public boolean isNew() {
		return file == null;
	}

	public boolean isSaved() {
		return saved;
	}

	public void undo() {
		if (undoManager.canUndo()) {
			undoManager.undo();
		}
	}

	public void redo() {
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
	}

	public void cut() {
		editing.cut();
	}

	public void copy() {
		editing.copy();
	}

	public void paste() {
		editing.paste();
	}

	public void setFontSize(int size) {
		for (int i = 0; i < 3; i++) {
			parts[i].setFont(new Font("Monospaced", Font.PLAIN, size));
		}
	}

	public int getFontSize() {
		return parts[0].getFont().getSize();
	}

	public Dimension[] getSizes() {
		return new Dimension[] {panes[0].getSize(), panes[1].getSize(), panes[2].getSize()};
	}

	public void setSizes(Dimension[] sizes) {
		for (int i = 0; i < 3; i++) {
			panes[i].setPreferredSize(sizes[i]);
		}
		revalidate();
	}

	/**
	 * part is 0 for the variable declarations, 1 for init() and 2 for script().
	 */
	public void toggle(int part) {
		panes[part].setVisible(!panes[part].isVisible());
		revalidate();
	}

	public boolean isVarTabShowing() {
		return panes[0].isVisible();
	}

	public boolean isInitTabShowing() {
		return panes[1].isVisible();
	}

	public boolean isScriptTabShowing() {
		return panes[2].isVisible();
	}

	public Playback getPlayback() {
		return playback;
	}

	public void setPlayback(Playback playback) {
		this.playback = playback;
	}
}
