import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that plots one signal as green lines on a dark gray background, scaled to the panel size
 * on every repaint.
 */
class WaveView extends JPanel  {

	/** Constructor for displaying a signal */
	public WaveView (double[] dSig) {
		
		this.dSig = dSig;

		// Initialize GUI

		initWaveView(); 
	}

	public void paintComponent (Graphics g) {
		super.paintComponent (g);
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(Color.green);

		width = getWidth();
		height = getHeight();
		// Scales so the largest sample lands on the bottom edge; e.g. height 200 and max 0.5 give
		// norm 400. A signal whose largest sample is 0, such as silence, is drawn along the top.
		norm = (max == 0) ? 0 : height/max;

		// Pixels per sample; e.g. 480 pixels over 960 samples gives 0.5.
		xInc = (float) (width / (float) (dSig.length));

		if (width <= dSig.length) {
			for (i = 0, inc=0;i < dSig.length-1;i++, inc+=xInc) {
				
				g2.draw (new Line2D.Double (inc,norm * 
											dSig[i], 
											inc + xInc, norm * 
											dSig[i+1]));
			}
		} else {
			// Wider than the signal: hold each sample for xInc pixels
			xOff = 0;
			// Truncated so the inner loop steps a whole number of times; e.g. 2.7 becomes 2.
			xInc = (int) xInc;
			for (i = 0;i < dSig.length-1;i++) {
				for (j=0;j<xInc;j++,xOff++) {
					g2.draw (new Line2D.Double (i+xOff, norm * dSig[i], i+1+xOff, norm * dSig[i]));
				}
				g2.draw (new Line2D.Double (i+xOff, norm * dSig[i], i+1+xOff, norm * dSig[i+1]));					
			}
			
		}
	}

	private void initWaveView ()
		{
			this.setLayout (new BorderLayout());
			this.setBackground (Color.darkGray);
			this.setBorder (BorderFactory.
							createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createRaisedBevelBorder()));
			this.setDoubleBuffered (true);

			// An empty signal throws ArrayIndexOutOfBoundsException here.
			max = dSig[0];

			for (i=0;i<dSig.length;i++) {
			if (dSig[i] > max)
				max = dSig[i];
			}

		}

	private double[] dSig = null;
	private int newSize,i,j,xOff;
	private double width,height,max,norm;
	private float inc ,xInc;
}
