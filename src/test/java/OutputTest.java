/*
 * Drives the running application end to end: each test starts it, points it at the compiler, types
 * a one-line script, picks an output format, compiles and runs, then plays, saves, plots or
 * inspects the result. The static helpers share that path: run builds the output, play presses the
 * play button and collects its icon changes, and the frame helpers poll the showing windows for a
 * plot. The AfterEach hook closes every window, so each test starts from a fresh application.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OutputTest {

	/**
	 * A 440 Hz sine in the script language, where t counts samples and sr is the sampling rate, so
	 * t / sr is seconds.
	 */
	static final String TONE = "y = Math.sin(two_PI * 440 * t / sr);";

	@AfterEach
	void close() throws Exception {
		// Closing all windows after each test keeps one test's frames, dialogs and playback out of
		// the next test's searches over Frame.getFrames.
		Gui.closeAll();
	}

	/**
	 * Defaults to a one-second output, so at 44100 Hz the result holds 44100 frames, the length
	 * several tests assert.
	 */
	static jein run(String rate, String bits, String channels, String script) throws Exception {
		return run(rate, bits, channels, "1", script);
	}

	/**
	 * The order matters: the compiler is set and the script typed before the output settings are
	 * chosen, and compileRun comes last. The progress text must read "done." or the test fails
	 * here, before any playback or save is tried.
	 */
	static jein run(String rate, String bits, String channels, String seconds, String script) throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		Gui.script(app, "", "", script);
		Gui.output(app, rate, bits, channels, seconds);
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
		return app;
	}

	/** Clicks play and gives the icons the play button showed until the line closed. */
	static List<String> play(AbstractButton button) throws Exception {
		List<String> icons = new CopyOnWriteArrayList<>();
		// Keeps only the file name of each new icon, so a description ending in /images/stop.gif
		// is recorded as stop.gif. The list is copy-on-write because the listener may add to it
		// while the test thread polls it.
		button.addPropertyChangeListener("icon", e -> icons.add(((ImageIcon) e.getNewValue()).getDescription().replaceAll(".*/", "")));
		Gui.click(button);
		// Returning to play.gif marks the end of playback, so a run that plays to its end is
		// expected to record stop.gif and then play.gif.
		Gui.awaitTrue(() -> icons.contains("play.gif"));
		return icons;
	}

	/**
	 * Looks at every showing JFrame and gives the first that passes the predicate, or null while
	 * none matches yet.
	 */
	static JFrame frame(Predicate<JFrame> p) throws Exception {
		return Gui.await(() -> {
			for (java.awt.Frame f : java.awt.Frame.getFrames()) {
				if (f instanceof JFrame && f.isShowing() && p.test((JFrame) f)) {
					return (JFrame) f;
				}
			}
			return null;
		});
	}

	static JFrame frame(Class<?> content) throws Exception {
		// Matches a window that holds a JPanel of the given class, such as the waveform's
		// DataViewJPanel.
		return frame(f -> Gui.find(f, JPanel.class, content::isInstance) != null);
	}

	/** The spectrogram parameter dialog. */
	static JFrame parameters() throws Exception {
		return frame(f -> "Spectrogram".equals(f.getTitle()));
	}

	@Test
	void playOutputPlaysToItsEndShowingStopMeanwhile() throws Exception {
		jein app = run("44100", "16", "mono", TONE);
		AbstractButton play = Gui.outputButton(app, "playButton");
		// Stop shows while the sound plays and play returns at its end; the second play below
		// checks that a stopped playback can be started again.
		assertEquals(List.of("stop.gif", "play.gif"), play(play));
		assertTrue(Gui.editor(app).getPlayback().isStopped());
		// Gui.uncaught must stay empty, so no exception escaped during playback.
		assertEquals(List.of(), Gui.uncaught);
		// and again
		assertEquals(List.of("stop.gif", "play.gif"), play(play));
	}

	@Test
	void aStereoOutputPlaysToItsEndAndSavesBothChannels() throws Exception {
		jein app = run("44100", "16", "stereo", "left = Math.sin(two_PI * 440 * t / sr);\nright = 0.5 * Math.sin(two_PI * 880 * t / sr);");
		Playback playback = Gui.editor(app).getPlayback();
		// The stream playback reads from: 44100 frames for one second, and 4 bytes per frame, that
		// is two channels of 2-byte samples.
		AudioInputStream stream = (AudioInputStream) Gui.field(playback, "audioInputStream");
		assertEquals(44100, stream.getFrameLength());
		assertEquals(4, stream.getFormat().getFrameSize());
		assertEquals(List.of("stop.gif", "play.gif"), play(Gui.outputButton(app, "playButton")));
		assertEquals(List.of(), Gui.uncaught);

		File wav = Gui.saveOutput(app, Gui.temp("stereo"), AudioFileFormat.Type.WAVE);
		AudioFileFormat file = AudioSystem.getAudioFileFormat(wav);
		assertEquals(2, file.getFormat().getChannels());
		assertEquals(16, file.getFormat().getSampleSizeInBits());
		assertEquals(44100, file.getFrameLength());
		double[] x = Gui.samples(wav);
		// Channel 0 of the interleaved samples is left and channel 1 is right. The full-scale 440
		// Hz left peaks at 1.0 and the half-level 880 Hz right at 0.5, so the two channels keep
		// their relative level.
		Gui.assertTone(440, Gui.channel(x, 2, 0), 44100);
		Gui.assertTone(880, Gui.channel(x, 2, 1), 44100);
		assertEquals(1.0, Gui.peak(Gui.channel(x, 2, 0)), 0.01);
		assertEquals(0.5, Gui.peak(Gui.channel(x, 2, 1)), 0.01);
	}

	@Test
	void anEightBitOutputPlaysSavesAndIsPlotted() throws Exception {
		jein app = run("44100", "8", "mono", TONE);
		assertEquals(List.of("stop.gif", "play.gif"), play(Gui.outputButton(app, "playButton")));
		assertEquals(List.of(), Gui.uncaught);

		File wav = Gui.saveOutput(app, Gui.temp("byte"), AudioFileFormat.Type.WAVE);
		AudioFormat format = AudioSystem.getAudioFileFormat(wav).getFormat();
		assertEquals(8, format.getSampleSizeInBits());
		assertEquals(1, format.getChannels());
		double[] x = Gui.samples(wav);
		assertEquals(44100, x.length);
		Gui.assertTone(440, x, 44100);
		// The tolerance is wider than the 0.01 used for 16-bit output, since one 8-bit step is
		// already 1/128, about 0.008, of full scale.
		assertEquals(1.0, Gui.peak(x), 0.02);

		Gui.click(Gui.outputButton(app, "plotWaveformButton"));
		// Waits for a window showing a DataViewJPanel; Gui.uncaught is checked afterwards, so a
		// failure while plotting 8-bit data would show up.
		frame(DataViewJPanel.class);
		assertEquals(List.of(), Gui.uncaught);
	}

	@Test
	void saveOutputOffersTheSoundTypesAndWritesTheOutput() throws Exception {
		jein app = run("44100", "16", "mono", TONE);
		File wav = Gui.saveOutput(app, Gui.temp("tone"), AudioFileFormat.Type.WAVE);
		JFileChooser chooser = (JFileChooser) Gui.field(app, "outputFileChooser");
		// The chooser used by the save above; its file-type box is the combo box whose first item
		// is an AudioFileFormat.Type.
		JComboBox types = Gui.find(chooser, JComboBox.class, c -> c.getItemAt(0) instanceof AudioFileFormat.Type);
		assertEquals("[WAVE, AIFF, AIFF-C, AU, SND]", Gui.onEdt(() -> {
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < types.getItemCount(); i++) {
				items.add(types.getItemAt(i));
			}
			return items.toString();
		}));
		AudioFormat format = AudioSystem.getAudioFileFormat(wav).getFormat();
		assertEquals(1, format.getChannels());
		assertEquals(16, format.getSampleSizeInBits());
		double[] x = Gui.samples(wav);
		assertEquals(44100, x.length);
		Gui.assertTone(440, x, 44100);
		assertEquals(1.0, Gui.peak(x), 0.01);

		File aiff = Gui.saveOutput(app, Gui.temp("tone"), AudioFileFormat.Type.AIFF);
		// The saved name gains the extension of the chosen type, .aif for AIFF, even though the
		// name given was just tone.
		assertTrue(aiff.getName().endsWith(".aif"));
		Gui.assertTone(440, Gui.samples(aiff), 44100);

		// a save that fails says so
		Gui.click(Gui.outputButton(app, "saveButton"));
		// The folder missing does not exist, so the write fails. The error names missing/tone.aif,
		// which shows the chooser kept AIFF from the previous save and added its extension.
		Gui.choose(Gui.temp("missing/tone"));
		String message = Gui.answer("Save Error", "OK");
		assertTrue(message.contains("missing/tone.aif"), message);
	}

	@Test
	void anOutputWhoseLargestPeakIsNegativeIsScaledIntoRange() throws Exception {
		// Worked example: left is sin − 0.5, which runs from −1.5 to 0.5, so its largest magnitude
		// is 1.5 and is negative. Right peaks at 0.5.
		jein app = run("44100", "16", "stereo", "left = Math.sin(two_PI * 440 * t / sr) - 0.5;\nright = 0.5 * Math.sin(two_PI * 440 * t / sr);");
		double[] played = Gui.editor(app).getPlayback().getData();
		// Both channels of the playback data are scaled by 32767 / 1.5, so left bottoms at −32767
		// and right peaks at 0.5 × 32767 / 1.5, which is 32767 / 3.
		assertEquals(-32767, Arrays.stream(Gui.channel(played, 2, 0)).min().getAsDouble(), 10);
		assertEquals(32767 / 3.0, Gui.peak(Gui.channel(played, 2, 1)), 10);

		double[] x = Gui.samples(Gui.saveOutput(app, Gui.temp("offset"), AudioFileFormat.Type.WAVE));
		// The saved file has the same shape within [−1, 1]: left spans −1 to 1/3 and right peaks
		// at 1/3, so a single factor taken from the negative peak is applied to both channels.
		assertEquals(-1.0, Arrays.stream(Gui.channel(x, 2, 0)).min().getAsDouble(), 0.01);
		assertEquals(1 / 3.0, Arrays.stream(Gui.channel(x, 2, 0)).max().getAsDouble(), 0.01);
		assertEquals(1 / 3.0, Gui.peak(Gui.channel(x, 2, 1)), 0.01);
	}

	@Test
	void theWaveformButtonPlotsTheOutput() throws Exception {
		jein app = run("44100", "16", "mono", TONE);
		Gui.click(Gui.outputButton(app, "plotWaveformButton"));
		// The plot window takes the script tab's name, untitled1 for the first script.
		assertEquals("untitled1", frame(DataViewJPanel.class).getTitle());
	}

	@Test
	void theSpectrogramShowsTheFrameUnderTheMouseAndZooms() throws Exception {
		// three seconds, the last two silent
		jein app = run("44100", "16", "mono", "3", "y = (t < sr) ? Math.sin(two_PI * 440 * t / sr) : 0;");
		// The spectral button first opens the Spectrogram parameter dialog, and its OK opens the
		// plot.
		Gui.click(Gui.outputButton(app, "plotSpectralButton"));
		Gui.click(Gui.button(parameters().getContentPane(), "OK"));
		JFrame window = frame(SpectrogramLayout.class);
		DataViewJPanelSpectrogram specgram = Gui.find(window, DataViewJPanelSpectrogram.class, p -> true);
		DataViewJPanelSpecgramFFT fft = Gui.find(window, DataViewJPanelSpecgramFFT.class, p -> true);
		LargeInfoPanelSpecgram info = Gui.find(window, LargeInfoPanelSpecgram.class, p -> true);
		JPanel area = (JPanel) Gui.field(specgram, "drawingArea");
		// Waits until the drawing area has a laid-out width and the info panel shows, since the
		// mouse positions below are computed from that width.
		Gui.awaitTrue(() -> area.getWidth() > 0 && info.isShowing());
		// Indexed [bin][frame]. The last frame of the first bin falls in the silent last two
		// seconds and must be 0, and silence must not give an infinite or NaN value anywhere.
		float[][] log = specgram.getSpecFramesLog();
		assertEquals(0, log[0][log[0].length - 1]);
		for (float[] bin : log) {
			for (float v : bin) {
				assertTrue(Float.isFinite(v));
			}
		}

		// the units change before the mouse has moved, and the signal length keeps all its digits
		String length = Gui.onEdt(() -> {
			JComboBox units = (JComboBox) Gui.field(info, "comboBoxSamps");
			units.setSelectedItem("time");
			units.setSelectedItem("samples");
			return ((JTextField) ((JPanel) Gui.field(info, "infoCompSpec")).getComponent(1)).getText();
		});
		assertEquals("132300", length.replaceAll("\\D", ""));

		// Three quarters across the area. The frame shown in the FFT panel is x × frames / width
		// with the same integer division, so with width 800 and 400 frames, x is 600 and the frame
		// is 300.
		int x = Gui.onEdt(() -> area.getWidth() * 3 / 4);
		Gui.onEdt(() -> {
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, 0, 0, x, 40, 0, false));
			return null;
		});
		assertEquals(x * specgram.getSpecFramesLog()[0].length / area.getWidth(), Gui.field(fft, "frameNumber"));
		// Once a mouse position is known, the time string must have left its starting value.
		assertNotEquals("0/00.000", Gui.field(info, "tString"));

		// M switches the spectrogram to linear magnitude, and A on the FFT panel turns the FFT
		// animation off.
		Gui.click(Gui.button(specgram, "M"));
		assertTrue(specgram.isLinearMag());
		Gui.click(Gui.button(fft, "A"));
		assertEquals(false, Gui.field(specgram, "isFFTAnimationOn"));

		// A button-1 drag from (100, 50) to (300, 200) zooms, which shows as the area growing past
		// twice its width. A double click, click count 2, brings it back to the size recorded
		// here.
		Dimension before = Gui.onEdt(area::getSize);
		Gui.onEdt(() -> {
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 50, 1, false));
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 200, 1, false));
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 200, 1, false));
			return null;
		});
		Gui.awaitTrue(() -> area.getWidth() > 2 * before.width);
		Gui.onEdt(() -> {
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, 0, 150, 80, 2, false));
			return null;
		});
		Gui.awaitTrue(() -> area.getWidth() == before.width);
	}
}
