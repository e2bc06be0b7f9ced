/*
 * Tests of input files through the window. Opening a file shows its format and plays it, and plots
 * work once an output has been compiled. With input in use, a run hands the file's samples to the
 * script: mono in y, and stereo in left and right. The helpers write 1 s test tones as 16-bit WAVE
 * files and open them through inputFileControl.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InputTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	/** A 16-bit WAVE file of 1 s, one tone a channel, each at the given level. */
	static File wav(int rate, double[] hz, double[] level) throws Exception {
		int channels = hz.length;
		byte[] b = new byte[rate * channels * 2];
		for (int i = 0; i < rate; i++) {
			for (int c = 0; c < channels; c++) {
				short s = (short) (level[c] * 32767 * Math.sin(2 * Math.PI * hz[c] * i / rate));
				// Samples are interleaved by channel and stored low byte first, matching the
				// little-endian format below.
				b[(i * channels + c) * 2] = (byte) s;
				b[(i * channels + c) * 2 + 1] = (byte) (s >> 8);
			}
		}
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		File f = Gui.temp("input.wav");
		// The stream length counts frames, rate of them, so the file holds exactly 1 s.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, rate), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	static void open(jein app, File f) throws Exception {
		Gui.click((AbstractButton) Gui.field(Gui.field(app, "inputFileControl"), "openButton"));
		Gui.choose(f);
	}

	static void useInput(jein app, File f, String start, String end) throws Exception {
		Object control = Gui.field(app, "inputFileControl");
		// Clicks use_inputButton, then opens the file and waits for an input Playback before
		// setting the start and end fields.
		Gui.click((AbstractButton) Gui.field(control, "use_inputButton"));
		open(app, f);
		Gui.awaitTrue(() -> Gui.field(app, "inputPlayback") != null);
		Gui.onEdt(() -> {
			((JTextField) Gui.field(control, "inputStartField")).setText(start);
			((JTextField) Gui.field(control, "inputEndField")).setText(end);
			return null;
		});
	}

	@Test
	void anInputFileShowsItsFormatPlaysAndIsPlottedOnceAnOutputExists() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		Object control = Gui.field(app, "inputFileControl");
		AbstractButton use = (AbstractButton) Gui.field(control, "use_inputButton");
		Gui.click(use);
		// Plotting before any compile is refused with this dialog.
		Gui.click((AbstractButton) Gui.field(control, "plotWaveformButton"));
		Gui.answer("User Class not compiled.", "OK");
		Gui.click(use);
		Gui.script(app, "", "", "");
		Gui.output(app, "22050", "16", "mono", "1");
		Gui.compileRun(app);
		Gui.click(use);
		// an output exists, but no input file is open yet
		Gui.click((AbstractButton) Gui.field(control, "plotSpectralButton"));
		Gui.answer("Input File not set.", "OK");
		// a file that is not sound gives no input to play
		File text = Gui.temp("text.wav");
		// A text file with a .wav name cannot be read as sound, so play reports no input file and
		// no thread throws.
		Files.writeString(text.toPath(), "not sound");
		open(app, text);
		Gui.click((AbstractButton) Gui.field(control, "playButton"));
		Gui.answer("Input File not set.", "OK");
		assertEquals(List.of(), Gui.uncaught);

		File input = wav(22050, new double[] {330}, new double[] {0.8});
		open(app, input);
		Gui.awaitTrue(() -> Gui.field(app, "inputPlayback") != null);
		String info = Gui.onEdt(() -> ((JLabel) Gui.field(control, "fileInfoLabel")).getText());
		assertTrue(info.startsWith("WAVE, length: 22050, PCM_SIGNED 22050.0 Hz, 16 bit, mono"), info);
		// The icons seen are stop, then play: playback started and ran to its end.
		assertEquals(List.of("stop.gif", "play.gif"), OutputTest.play((AbstractButton) Gui.field(control, "playButton")));
		// a file cut short plays to where it ends
		File cut = Gui.temp("cut.wav");
		// Keeping 20000 bytes leaves the header and under half of the 44100 data bytes.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(input.toPath()), 20000));
		Object before = Gui.field(app, "inputPlayback");
		open(app, cut);
		// Waits for a new input Playback, compared by reference, so that the play below uses the
		// cut file.
		Gui.awaitTrue(() -> Gui.field(app, "inputPlayback") != before);
		assertEquals(List.of("stop.gif", "play.gif"), OutputTest.play((AbstractButton) Gui.field(control, "playButton")));
		assertEquals(List.of(), Gui.uncaught);

		// With an output compiled and a readable input, the waveform button opens a plot frame and
		// the spectral button opens the parameter dialog.
		Gui.click((AbstractButton) Gui.field(control, "plotWaveformButton"));
		OutputTest.frame(DataViewJPanel.class);
		Gui.click((AbstractButton) Gui.field(control, "plotSpectralButton"));
		OutputTest.parameters();
	}

	@Test
	void aMonoInputFeedsYBeforeEachScriptCallFromTheInputStart() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		// one second of input from sample 5000 of a two second output
		useInput(app, wav(22050, new double[] {330}, new double[] {0.8}), "5000", "44100");
		// The script keeps y only below sample 16025, so any tone there must be input that was
		// already in y when script() ran.
		Gui.script(app, "", "", "y = y * ((t < 16025) ? 1 : 0);");
		Gui.output(app, "22050", "16", "mono", "2");
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
		double[] y = Gui.editor(app).getPlayback().getData();
		assertEquals(44100, y.length);
		// Before the input start of 5000 the output is silent.
		assertEquals(0, Gui.peak(Arrays.copyOf(y, 5000)));
		// 16025 - 5000 = 11025 samples of 330 Hz hold 165 rising zero crossings, and 165 × 22050 /
		// 11025 = 330.
		Gui.assertTone(330, Arrays.copyOfRange(y, 5000, 16025), 22050);
		assertEquals(0, Gui.peak(Arrays.copyOfRange(y, 16025, 44100)));
	}

	@Test
	void aStereoInputFeedsLeftAndRight() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		// The left tone is 330 Hz at 0.8 and the right 660 Hz at 0.4; the empty script passes both
		// through.
		useInput(app, wav(22050, new double[] {330, 660}, new double[] {0.8, 0.4}), "0", "22050");
		Gui.script(app, "", "", "");
		Gui.output(app, "22050", "16", "stereo", "1");
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
		assertEquals(List.of(), Gui.uncaught);
		double[] x = Gui.editor(app).getPlayback().getData();
		Gui.assertTone(330, Gui.channel(x, 2, 0), 22050);
		Gui.assertTone(660, Gui.channel(x, 2, 1), 22050);
		// The right peak over the left is 0.4 / 0.8 = 0.5, so each channel keeps its level.
		assertEquals(0.5, Gui.peak(Gui.channel(x, 2, 1)) / Gui.peak(Gui.channel(x, 2, 0)), 0.01);
	}
}
