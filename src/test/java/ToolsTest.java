/*
 * Builds test sound files with InputTest.wav and compares what the readers return with samples
 * computed here. Then runs the windowed FFT on a four-sample input whose expected output is worked
 * out by hand.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The sound file readers of conv_tools and fft_tools' windowed FFT, which a script may call. */
class ToolsTest {

	/**
	 * The expected 16-bit value at sample i of an 8000 Hz file: level × 32767 × sin, cast so it
	 * truncates toward zero. The readers must return exactly these values.
	 */
	private static short sample(double level, double hz, int i) {
		return (short) (level * 32767 * Math.sin(2 * Math.PI * hz * i / 8000));
	}

	@Test
	void theReadersGiveEachFrameItsSamplesUpToTheEndAndZerosAfter() throws Exception {
		File stereo = InputTest.wav(8000, new double[] {440, 880}, new double[] {0.8, 0.4});
		short[] sl = new short[8000], sr = new short[8000];
		conv_tools.soundfile_to_short(stereo, sl, sr);
		float[] fl = new float[8100], fr = new float[8100];
		double[] dl = new double[8100], dr = new double[8100];
		// The float and double arrays start filled with 1 and are 100 entries longer than the
		// file. The check that entries 8000 to 8099 are 0 therefore shows the readers wrote zeros
		// there.
		Arrays.fill(fl, 1);
		Arrays.fill(fr, 1);
		Arrays.fill(dl, 1);
		Arrays.fill(dr, 1);
		conv_tools.soundfile_to_float(stereo, fl, fr, 0, 8000, 8100);
		conv_tools.soundfile_to_double(stereo, dl, dr, 0, 8000, 8100);
		float[] mono = conv_tools.soundfile_to_float(InputTest.wav(8000, new double[] {440}, new double[] {0.8}), 0, 8000, 8000);
		for (int i = 0; i < 8100; i++) {
			short left = i < 8000 ? sample(0.8, 440, i) : 0, right = i < 8000 ? sample(0.4, 880, i) : 0;
			if (i < 8000) {
				assertEquals(left, sl[i]);
				assertEquals(right, sr[i]);
				assertEquals(left, mono[i]);
			}
			assertEquals(left, fl[i]);
			assertEquals(right, fr[i]);
			assertEquals(left, dl[i]);
			assertEquals(right, dr[i]);
		}
	}

	@Test
	void theWindowedFftAdvancesByTheHopRatioOfAWindow() {
		double[] real = new double[8], imag = new double[8];
		// frames of 4 start at samples 0, 1, 2 and 3: [0 1 0 0] gives 1 0 -1 0, [1 0 0 0] gives
		// 1 1 1 1, the others 0; the Hamming window of 4 is .08 .77 .77 .08
		fft_tools.windowed_FFT(4, 0.25, false, new double[] {0, 1, 0, 0}, new double[4], real, imag);
		assertArrayEquals(new double[] {0.08, 0.08, 0, 0.77, 0.08, 0, 0, 0}, real, 1e-9);
	}
}
