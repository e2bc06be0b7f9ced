public class SpectralThread extends Thread{

	/**
		Create a Thread that opens the spectrogram parameter dialog for a signal.
	*/
	public SpectralThread (double[] signal, int sampleRate) {
		this.signal = signal;
		this.sampleRate = sampleRate;
	}

	/**
	 * Each run opens a new parameter dialog; its OK button computes and shows the spectrogram.
	 */
	public void run () {
		new DspCommandManager(signal, sampleRate);
	}
	double[] signal = null;
	int sampleRate;
}
