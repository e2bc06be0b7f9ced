/*
 * End-to-end tests of compile / run through the real window, driven by the Gui helper. The tests
 * set the javac path, write the three script parts, pick the output format and click compile /
 * run. They then check the progress label, the dialogs or the Playback left on the selected
 * editor.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CompileRunTest {

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	void compilerPathTakesOnlyAFileNamedJavacAndCompilesWithIt() throws Exception {
		jein app = Gui.start();
		// a folder with a space in its name
		File javac = Gui.temp("my jdk/javac");
		javac.getParentFile().mkdir();
		// A symbolic link named javac that points at the JDK's own compiler.
		Files.createSymbolicLink(javac.toPath(), Gui.JAVAC.toPath());
		Gui.menu(app, "Compiler Path");
		// java sits beside the real javac, so only its name rules it out.
		Gui.choose(new File(Gui.JAVAC.getParentFile(), "java"));
		// the chooser comes back until javac is chosen
		Gui.choose(javac);
		// The stored path is the link as chosen, not the file it points to.
		Gui.awaitTrue(() -> javac.equals(Gui.field(app, "javacPath")));
		Gui.output(app, "44100", "16", "mono", "1");
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
	}

	@Test
	void compileRunMakesTheOutputInTheChosenFormatAndLength() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		// The declaration sets f to 440 and init() sets it to 220, so the 220 Hz tone checked
		// below shows that init() runs after the declarations and before script().
		Gui.script(app, "double f = 440;", "f = 220;", "y = Math.sin(two_PI * f * t / sr);");
		Gui.output(app, "22050", "16", "mono", "2");
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
		Playback playback = Gui.editor(app).getPlayback();
		AudioFormat format = (AudioFormat) Gui.field(playback, "audioFormat");
		assertEquals(22050f, format.getSampleRate());
		assertEquals(16, format.getSampleSizeInBits());
		assertEquals(1, format.getChannels());
		// 22050 frames a second times 2 seconds gives 44100 frames.
		assertEquals(44100, ((AudioInputStream) Gui.field(playback, "audioInputStream")).getFrameLength());
		Gui.assertTone(220, playback.getData(), 22050);
	}

	@Test
	void aCompileErrorShowsJavacsMessage() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		Gui.script(app, "", "", "y = undefinedName;");
		Gui.output(app, "44100", "16", "mono", "1");
		Gui.clickCompile(app);
		// The dialog carries javac's own text, and a failed compile leaves no Playback.
		String message = Gui.answer("Compilation Error", "OK");
		assertTrue(message.contains("error: cannot find symbol"), message);
		assertNull(Gui.editor(app).getPlayback());

		// an exception in the script is shown too, and compile / run can be pressed again
		Gui.script(app, "", "", "y = 1 / (t - t);");
		// Only integer division throws "/ by zero", so t - t is an integral zero here.
		Gui.clickCompile(app);
		message = Gui.answer("Run Error", "OK");
		assertTrue(message.contains("java.lang.ArithmeticException: / by zero"), message);
		Gui.awaitTrue(() -> Gui.button(app.getContentPane(), "compile / run").isEnabled());
		assertEquals("", Gui.progress(app));
		assertNull(Gui.editor(app).getPlayback());
	}

	@Test
	void compileRunWantsADurationAboveZeroAndAJavac() throws Exception {
		jein app = Gui.start();
		Gui.clickCompile(app);
		Gui.answer("Path to javac not set or valid.", "OK");
		Gui.javac(app);
		// An empty duration and a negative one get the same message, and neither makes a Playback.
		Gui.output(app, "44100", "16", "mono", "");
		Gui.clickCompile(app);
		assertEquals("Output Duration must be > 0.", Gui.answer("Invalid Output Duration", "OK"));
		Gui.output(app, "44100", "16", "mono", "-1");
		Gui.clickCompile(app);
		assertEquals("Output Duration must be > 0.", Gui.answer("Invalid Output Duration", "OK"));
		assertNull(Gui.editor(app).getPlayback());
	}

	@Test
	void aScriptMayUseTheKernelDelayAndTheToolClasses() throws Exception {
		jein app = Gui.start();
		Gui.javac(app);
		// The terms multiplied by 0 show that fft_tools and conv_tools can be called from a script
		// without changing y. The impulse at t == 0 goes into a delay of 1000 samples.
		Gui.script(app, "Delay echo = new Delay();\nSignalProcessing sp = new SignalProcessing();\nint n;",
				"n = nsamps;",
				"y = (t == 0) ? 1.0 : 0.0;\ntap(echo, 1000);\ny = y + 0.5 * echo.value() + 0 * fft_tools.minValue(new double[] {1}) + 0 * conv_tools.normalize(new double[] {1})[0];\nleft = right = two_PI;");
		Gui.output(app, "44100", "16", "mono", "1");
		Gui.compileRun(app);
		assertEquals("done.", Gui.progress(app));
		double[] y = Gui.editor(app).getPlayback().getData();
		assertEquals(44100, y.length);
		// The echo comes back at half the impulse's height exactly 1000 samples later. Zero at 999
		// and at 2000 shows it arrives once and is not echoed again.
		assertEquals(0.5, y[1000] / y[0], 0.001);
		assertEquals(0, y[999]);
		assertEquals(0, y[2000]);
	}
}
