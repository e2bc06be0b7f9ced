import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The spectrogram window's content: the spectrogram, beside it the FFT of the frame under the
 * mouse, and below both the information panel.
 */
public class SpectrogramLayout extends JPanel {

	private static final Dimension SPECTROGRAM_SIZE = new Dimension(600, 300);
	private static final Dimension FFT_SIZE = new Dimension(250, 300);
	private static final Dimension INFO_SIZE = new Dimension(850, 130);

	public SpectrogramLayout(double[][] spectrogram, float overlap, short winLength, int fs, double[] signal, String windowType) {
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;

		DataViewJPanelSpectrogram specgram = new DataViewJPanelSpectrogram(spectrogram, overlap, winLength, fs, SPECTROGRAM_SIZE);
		specgram.setupGridBag(gridBag, c);
		add(specgram);

		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		DataViewJPanelSpecgramFFT fft = new DataViewJPanelSpecgramFFT(specgram.getSpecFramesLog(), specgram.getSpecFramesLinear(), fs, 0.0,
				specgram.getColorNorm(), FFT_SIZE, specgram.getMaxMagnitude(), specgram.getMinMagnitude(), specgram);
		fft.setupGridBag(gridBag, c);
		add(fft);
		// the mouse over the spectrogram redraws this panel
		specgram.setFFTPanel(fft);

		c.weighty = 0.0;
		// registers itself with the spectrogram, which shows the time and frequency under the mouse
		add(new LargeInfoPanelSpecgram(INFO_SIZE, gridBag, c, specgram, spectrogram, winLength, fs, signal, overlap, windowType));
	}

	/**
	 * The frame size that shows every part at its preferred size.
	 */
	public Dimension getLayoutSize() {
		return new Dimension(SPECTROGRAM_SIZE.width + FFT_SIZE.width + 20, SPECTROGRAM_SIZE.height + INFO_SIZE.height + 40);
	}
}
