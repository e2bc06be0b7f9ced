import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the real jein window under a display as a user does: menus, buttons, dialogs and file
 * choosers, each on the event thread.
 */
final class Gui {

	static final File JAVAC = new File(System.getProperty("java.home"), "bin" + File.separator + "javac");
	/** Exits jein asked for; the JVM of the tests stays up. */
	static int exits = 0;
	/** Exceptions no thread caught, such as those of a Playback thread. */
	static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

	static {
		// `java -jar target/jein.jar` gives a class path ending in jein.jar; under the tests the
		// classes javac needs for a user script are in target/classes.
		System.setProperty("java.class.path", "target/classes" + File.pathSeparator + "jein.jar");
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int status) {
				if (SwingUtilities.isEventDispatchThread()) {
					exits++;
					throw new SecurityException("jein called System.exit(" + status + ")");
				}
			}
		});
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
	}

	private Gui() { }

	/** Starts jein as `java -jar target/jein.jar args` does, in a new home folder. */
	static jein start(String... args) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		return launch(args);
	}

	/** Starts jein again in the same home folder. */
	static jein launch(String... args) throws Exception {
		closeAll();
		exits = 0;
		uncaught.clear();
		jein.main(args);
		return (jein) await(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof jein && f.isShowing()) {
					return f;
				}
			}
			return null;
		});
	}

	static void closeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return (T) result[0];
	}

	/** Waits up to 30 s for c to give something other than null or false. */
	static <T> T await(Callable<T> c) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			T t = onEdt(c);
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
		}
		fail("timed out");
		return null;
	}

	static void awaitTrue(Callable<Boolean> c) throws Exception {
		await(c);
	}

	/** Clicks as a user does: the click may open a modal dialog, which this does not wait for. */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> null);
	}

	/** Closes a window, the main one or a dialog, as its close button does. */
	static void closeWindow(Window w) throws Exception {
		SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> null);
	}

	static void menu(jein app, String item) throws Exception {
		click(find(app.getJMenuBar(), JMenuItem.class, m -> m.getText().equals(item)));
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		List<T> all = findAll(root, type);
		for (T t : all) {
			if (p.test(t)) {
				return t;
			}
		}
		return null;
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static JDialog dialog(String title) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** The message of the option pane titled title, closed with the button answer. */
	static String answer(String title, String answer) throws Exception {
		JDialog d = dialog(title);
		String message = String.valueOf(find(d.getContentPane(), JOptionPane.class, p -> true).getMessage());
		click(button(d.getContentPane(), answer));
		return message;
	}

	/** Picks file in the file chooser the last action opened; returns the chooser. */
	static JFileChooser choose(File file) throws Exception {
		JFileChooser chooser = await(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JFileChooser.class, x -> true) : null;
				if (c != null) {
					return c;
				}
			}
			return null;
		});
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		return chooser;
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static SimpleScriptEditor editor(jein app) throws Exception {
		return onEdt(() -> ((SimpleScriptEditorTabbedPane) field(app, "simpleScriptEditorTabbedPane")).getSelected());
	}

	/** The editor's var declaration, init() and script() parts. */
	static JTextArea part(jein app, int part) throws Exception {
		SimpleScriptEditor e = editor(app);
		return onEdt(() -> findAll(e, JTextArea.class).get(part));
	}

	/** Writes the three parts of the selected script. */
	static void script(jein app, String vars, String init, String script) throws Exception {
		String[] text = {vars, init, script};
		for (int i = 0; i < 3; i++) {
			JTextArea a = part(app, i);
			String t = text[i];
			onEdt(() -> {
				a.setText(t);
				return null;
			});
		}
	}

	static void javac(jein app) throws Exception {
		menu(app, "Compiler Path");
		choose(JAVAC);
	}

	/** Sets Output Control's rate, bit size, channels and duration. */
	static void output(jein app, String rate, String bits, String channels, String seconds) throws Exception {
		Object control = field(app, "outputControl");
		onEdt(() -> {
			((JComboBox) field(control, "samplingRateComboBox")).setSelectedItem(rate);
			((JComboBox) field(control, "bitSizeComboBox")).setSelectedItem(bits);
			((JComboBox) field(control, "numChansComboBox")).setSelectedItem(channels);
			((JTextField) field(control, "durationField")).setText(seconds);
			return null;
		});
	}

	static AbstractButton outputButton(jein app, String name) throws Exception {
		return (AbstractButton) field(field(app, "outputControl"), name);
	}

	/** Clicks compile / run once the last run has let go of it. */
	static void clickCompile(jein app) throws Exception {
		AbstractButton compile = button(app.getContentPane(), "compile / run");
		awaitTrue(compile::isEnabled);
		click(compile);
	}

	/** Clicks compile / run and waits for a run without dialogs to end. */
	static void compileRun(jein app) throws Exception {
		clickCompile(app);
		((Thread) field(app, "compileThread")).join(60000);
	}

	static String progress(jein app) throws Exception {
		return onEdt(() -> ((javax.swing.JLabel) field(field(app, "controls"), "progressLabel")).getText().trim());
	}

	/** Saves the output through the Output Control save button as the given type. */
	static File saveOutput(jein app, File file, AudioFileFormat.Type type) throws Exception {
		click(outputButton(app, "saveButton"));
		JFileChooser chooser = await(() -> (JFileChooser) field(app, "outputFileChooser"));
		awaitTrue(chooser::isShowing);
		onEdt(() -> {
			find(chooser, JComboBox.class, c -> c.getItemAt(0) instanceof AudioFileFormat.Type).setSelectedItem(type);
			return null;
		});
		choose(file);
		File saved = new File(file.getPath() + "." + type.getExtension());
		awaitTrue(() -> saved.length() > 44);
		return saved;
	}

	/** The samples of a sound file, channels interleaved, scaled to -1..1. */
	static double[] samples(File f) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		byte[] b = in.readAllBytes();
		int bytes = in.getFormat().getSampleSizeInBits() / 8;
		boolean big = in.getFormat().isBigEndian();
		double[] x = new double[b.length / bytes];
		for (int i = 0; i < x.length; i++) {
			if (bytes == 1) {
				x[i] = (in.getFormat().getEncoding().toString().equals("PCM_UNSIGNED") ? (b[i] & 0xFF) - 128 : b[i]) / 128.0;
			} else {
				int lo = b[2 * i + (big ? 1 : 0)] & 0xFF, hi = b[2 * i + (big ? 0 : 1)];
				x[i] = (hi << 8 | lo) / 32768.0;
			}
		}
		return x;
	}

	/** Channel c of interleaved samples. */
	static double[] channel(double[] x, int channels, int c) {
		double[] y = new double[x.length / channels];
		for (int i = 0; i < y.length; i++) {
			y[i] = x[i * channels + c];
		}
		return y;
	}

	/** The frequency of a tone, from its rising zero crossings. */
	static double frequency(double[] x, int rate) {
		int crossings = 0;
		for (int i = 1; i < x.length; i++) {
			if (x[i - 1] < 0 && x[i] >= 0) {
				crossings++;
			}
		}
		return crossings * (double) rate / x.length;
	}

	static double peak(double[] x) {
		double max = 0;
		for (double v : x) {
			max = Math.max(max, Math.abs(v));
		}
		return max;
	}

	static File temp(String name) throws IOException {
		return new File(Files.createTempDirectory("jein").toFile(), name);
	}

	static void assertTone(double hz, double[] x, int rate) {
		assertEquals(hz, frequency(x, rate), 2.0);
	}
}
