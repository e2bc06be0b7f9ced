/*
 * When run, opens a 480 by 280 window titled with the given title, showing a DataViewJPanel built
 * from dSignal, the conversion offset and the sample rate.
 */
import javax.swing.JFrame;

public class WaveformThread extends Thread{

	/** 
		Create a Thread to display a window plotting a signal. 
	*/
	public WaveformThread (double[] signal, double[] dSignal, double conversionOffset, int samplerate, String title) {
		
		this.signal = signal;
		this.dSignal = dSignal;
		this.conversionOffset = conversionOffset;
		this.samplerate = samplerate;
		this.title = title;
	}
	
    public void run () {
		// The panel and frame are built on whichever thread calls run.
		DataViewJPanel wf = new DataViewJPanel(dSignal, conversionOffset, samplerate);
		JFrame viewFrame = new JFrame(title);
		viewFrame.getContentPane().add(wf);
		viewFrame.setSize(480, 280);
		viewFrame.show();
    }
	double[] signal = null, dSignal = null;
	double conversionOffset;
	int samplerate;
	String title;
}
