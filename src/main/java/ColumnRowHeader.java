/*
 * Draws a ruler for a JScrollPane, registering itself as the column header when horizontal or the
 * row header when vertical. The vertical ruler labels frequency in kHz from DC up to half the
 * sample rate; the horizontal one labels a span from minMag up to dynamicRange, which the first
 * constructor sets to elapsed time from frame count and hop length. Each constructor stores its
 * arguments and calls init to install the header, and setNumOfLines must then supply the interval
 * count before painting gives usable ticks. Optional toggle buttons in the upper-left corner flip
 * flags that are passed on to the panel given through setJPanelInstance.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Line2D;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class ColumnRowHeader extends JComponent { 
	
	public ColumnRowHeader(int orientation, boolean isMetric, int length, Dimension size, JScrollPane scroller, int sampleRate, double overlapPercent, int numOfFrames, short headerMode) {
		this.orientation = orientation;
		this.isMetric = isMetric;
		this.size = size;
		this.scroller = scroller;
		this.fs = sampleRate;
		this.overlapPercent = overlapPercent;
		this.numOfFrames = numOfFrames;
		this.headerMode = headerMode;
		
		if(orientation == HORIZONTAL) {
			// Hop length in seconds. Example: overlap 0.5, length 1024 and sampleRate 8000 give
			// 0.5 × 1024 / 8000 = 0.064 s, so 100 frames make dynamicRange 6.4 s.
			hopInSec = ((1 - overlapPercent) * (length / (double) sampleRate));
			theUnit1 = " sec"; 
			theUnit2 = " samples";
			this.dynamicRange = numOfFrames * hopInSec;
			this.minMag = 0.0;
			this.setIntFormat = true;
		}
		else {
			theUnit1 = " Hz";
			theUnit2 = " bin";
		}
		init();	
		setIncrementAndUnits();
	}
	
	public ColumnRowHeader(int orientation, boolean isMetric, Dimension size, JScrollPane scroller, int sampleRate, short headerMode) {
		System.out.println("FFT 1");
		this.orientation = orientation;
		this.isMetric = isMetric;
		this.size = size;
		this.scroller = scroller;
		this.fs = sampleRate;
		this.headerMode = headerMode;
		init();
		setIncrementAndUnits();
	}
	
	/**
	 * Leaves isMetric false and skips setIncrementAndUnits, so increment stays 0 until setIsMetric
	 * is called.
	 */
	public ColumnRowHeader(int orientation, Dimension size, JScrollPane scroller, int sampleRate, short headerMode) {
		System.out.println("FFT 2");
		this.orientation = orientation;
		this.size = size;
		this.scroller = scroller;
		this.fs = sampleRate;
		this.headerMode = headerMode;
		init();
	}
	
	private void init() {
		nf  = NumberFormat.getInstance(); 
		xOffRightEnd = 28;//the shift of the each unit to the left from the end for horizontal header
		isFFTAnimationOn = true;//for FFT animation
		if(orientation == HORIZONTAL) {
			setPreferredSize(new Dimension(size.width, HORIZONTAL_HEIGHT));
			scroller.setColumnHeaderView(this);
		}
		else {
			// Vertical headers start with isLinearMag false, so the first LOG_LINEAR_MODE toggle
			// event sets it true.
			isLinearMag = false;
			setPreferredSize(new Dimension(VERTICAL_WIDTH, size.height));
			scroller.setRowHeaderView(this);
		}
	}
	
	public void setIsMetric(boolean isMetric) {
		this.isMetric = isMetric;
		setIncrementAndUnits();
		repaint();
	}
	
	/**
	 * Only the non-metric case assigns anything: units becomes the screen's dots per inch and
	 * increment half of that, e.g. 48 at 96 dpi. Switching to metric leaves the earlier values in
	 * place.
	 */
	private void setIncrementAndUnits() {
		if (!isMetric) {
		  units = INCH;
		  increment = units / 2;
		} 
	}
	
	public boolean isMetric() {
		return isMetric;
	}

	public int getIncrement() {
		return increment;
	}
	
	/**
	 * Feeds getVerticalHeaderSize only; painting still scales to the size field, which only the
	 * constructor and updateHeaderSizes set.
	 */
	public void setPreferredHeight(int height) {
		preferredHeight = height;
		setPreferredSize(new Dimension(VERTICAL_WIDTH, preferredHeight));
	}
	
	public void setPreferredWidth(int width) {
		preferredWidth = width;
		setPreferredSize(new Dimension(preferredWidth, HORIZONTAL_HEIGHT));
	}
	
	/**
	 * Both draw methods only choose which unit suffix follows minMag in the start label, then
	 * repaint; they behave the same for either orientation.
	 */
	public void drawRowHeader(boolean isFirstUnit) {
		this.isFirstUnit = isFirstUnit;
		repaint();
	}
	
	public void drawColumnHeader(boolean isFirstUnit) {
		this.isFirstUnit = isFirstUnit;
		repaint();
	}
	
	public void setNumOfLines(int numOfLines) {
		this.numOfLines = numOfLines;
	}
	
	public Dimension getHorizontalHeaderSize() {
		return new Dimension(preferredWidth, HORIZONTAL_HEIGHT);
	}
	
	public Dimension getVerticalHeaderSize() {
		return new Dimension(VERTICAL_WIDTH, preferredHeight);
		}
	
	/**
	 * Takes effect on the next repaint; it does not trigger one.
	 */
	public void setUnits(String unit1, String unit2) {
		theUnit1 = unit1;
		theUnit2 = unit2;
	}
	
	public void setMinMag(float minMag) {
		this.minMag = minMag;
	}
	
	public void setDynamicRange(float dr) {
		this.dynamicRange = dr;
	}
	
	/**
	 * Re-registering with the scroller makes the header viewport adopt the new preferred size.
	 */
	public void updateHeaderSizes(Dimension size) {
		this.size = size;
		
		if(orientation == VERTICAL) {
			setPreferredSize(new Dimension(VERTICAL_WIDTH, this.size.height));
			scroller.setRowHeaderView(this);
		}
		else {
			setPreferredSize(new Dimension(this.size.width, HORIZONTAL_HEIGHT));
			scroller.setColumnHeaderView(this);
		}
		repaint();
	}
	
	public void setPreferredHRightEndOffset(int offset) {
		xOffRightEnd = offset;
	}
  
	public void paintComponent(Graphics g) {
		// Aligns both header viewports with the main view's scroll position, so the rulers move
		// with the content.
		JViewport rowHeader = scroller.getRowHeader();
		JViewport columnHeader = scroller.getColumnHeader();
		Rectangle viewRect = scroller.getViewport().getViewRect();
		rowHeader.setViewPosition(new Point(0, viewRect.y));
		columnHeader.setViewPosition(new Point(viewRect.x, 0));
		
		Rectangle bounds = g.getClipBounds();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		g.setColor(Color.black);
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setStroke(new BasicStroke(1f));
		final int OUTER_LINE = 5; //length of the tick marks
		theUnit = null;
		
		if(orientation == VERTICAL) {
			theUnit = nf.format(minMag) + (isFirstUnit ? " " + theUnit1 : " " + theUnit2);
			// Pixel spacing between ticks; ticks go at i × temp from the top for i = 0 up to
			// numOfLines − 1, so the bottom edge gets none.
			temp = size.height / (double) numOfLines; 
			g2d.setColor(Color.black);
			for(int i = 0; i < numOfLines; i++) {
				g2d.draw(new Line2D.Double(
						VERTICAL_WIDTH - OUTER_LINE, i * temp, 
						VERTICAL_WIDTH, i * temp));
			}
			// kHz per interval; fs / 2 is integer division, so an odd rate loses half a hertz.
			// Example: fs 8000 and 8 lines give 4000 / 8000 = 0.5 kHz.
			dataIncrement = (double) (fs / 2) / (1000 * numOfLines);
			int j = 1;
			// nf is shared by both branches and across paints, so each branch sets its own digit
			// counts before formatting.
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setMinimumIntegerDigits(2);
			// Labels count up from the bottom: in the example above the tick at i = 7 reads 00.50
			// and i = 1 reads 03.50, while the top tick gets the red corner label 04.00 instead.
			for(int i = numOfLines - 1; i > 0; i--) {
				g2d.drawString(nf.format(j++ * dataIncrement), 15, (float) (i * temp + 2.0));
			}	
			//draw upper left corner label for kHz
			g2d.setColor(Color.RED);
			g2d.drawString(nf.format(fs/ 2000.0), 1, 8);
			g2d.drawString("kHz", 28, 8);
			//draw lower left corner label for DC kHz
			g2d.setColor(Color.BLUE);
			g2d.drawString("DC 0" +  " kHz", 1, size.height - 1);
		}	
		else { // horizontal
			// setIntFormat governs only the start label; tick and end labels switch back to two
			// decimals below.
			if(setIntFormat) {
				nf.setMaximumFractionDigits(0);
				nf.setMinimumFractionDigits(0);
			}
			else {
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
			}
			nf.setMinimumIntegerDigits(2);
			theUnit = nf.format(minMag) + (isFirstUnit ? " " + theUnit1 : " " + theUnit2);
			// Example: dynamicRange 6.4 over 8 lines gives 0.8 per interval, so ticks 1 to 7 read
			// 00.80 to 05.60 and the red end label reads 06.40 when minMag is 0.
			dataIncrement = this.dynamicRange / numOfLines;
			this.maxValue = dynamicRange - minMag;
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			g2d.setColor(Color.BLUE);
			g2d.drawString(theUnit, 1.2f, 10);//upper left label with some shift
			
			temp = (size.width / (double) numOfLines);
			g2d.setColor(Color.BLACK);
			// numOfLines + 1 ticks, marking both edges; only interior ticks get numbers.
			for(lineIndex = 0; lineIndex <= numOfLines; lineIndex++) {
				g2d.draw(new Line2D.Double(
						lineIndex * temp, HORIZONTAL_HEIGHT - OUTER_LINE,
						lineIndex * temp, HORIZONTAL_HEIGHT));
			}
			for(lineIndex = 1, hInc = dataIncrement; lineIndex < numOfLines; lineIndex++, hInc += dataIncrement) {
				// Shifted 12.8 px left so the text sits roughly centred on its tick.
				g2d.drawString(nf.format(hInc), (float) (lineIndex * temp - 12.8), 14);
		    }	
			//draw upper right corner label for the maximum value, shifted left from the end
			g2d.setColor(Color.RED);
			// xOffRightEnd, 28 unless setPreferredHRightEndOffset changes it, pulls the label back
			// inside the right edge.
			g2d.drawString(nf.format(maxValue), (float) (numOfLines * temp - xOffRightEnd), 10);
		}
	}
	
	/**
	 * Each call builds new buttons and a new corner panel, replacing those getToggleButton
	 * returns, and fills the lower-left and upper-right corners with Corner blocks. Listeners are
	 * added after the buttons are built, so the starting selection fires no event.
	 */
	public void setToggleButtons(String button1, String button2, Color bg1, Color bg2) {
		JPanel tempPanel = new JPanel();
		
		toggleBtnLftUp1 = new JToggleButton(button1, true);
		toggleBtnLftUp1.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	toggleBtnLftUp1.setMargin(new Insets(0,0,0,0));
    	toggleBtnLftUp1.setForeground(Color.black);
    	toggleBtnLftUp1.setBackground(bg1);
    	toggleBtnLftUp1.setPreferredSize(new Dimension(25, 10));
    	toggleBtnLftUp1.addItemListener(new ToggleBtnLUp1Listener());
    	
    	tempPanel.setLayout(new BorderLayout());
    	tempPanel.add(toggleBtnLftUp1, BorderLayout.WEST);
    	
    	toggleBtnLftUp2 = new JToggleButton(button2, true);//selected by default
    	toggleBtnLftUp2.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	toggleBtnLftUp2.setMargin(new Insets(0,0,0,0));
    	toggleBtnLftUp2.setForeground(Color.black);
    	toggleBtnLftUp2.setBackground(bg2);
    	toggleBtnLftUp2.setPreferredSize(new Dimension(25, 10));
    	toggleBtnLftUp2.addItemListener(new ToggleBtnLUp2Listener());
    	tempPanel.add(toggleBtnLftUp2, BorderLayout.EAST);
    	
    	scroller.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, tempPanel);
    	scroller.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new Corner());
    	scroller.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new Corner());
	}

	/**
	 * Same layout, with a caller-chosen starting selection for each button.
	 */
	public void setToggleButtons(String button1, String button2, Color bg1, Color bg2, boolean btnState1, boolean btnState2) {
		JPanel tempPanel = new JPanel();
		
		toggleBtnLftUp1 = new JToggleButton(button1, btnState1);
		toggleBtnLftUp1.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	toggleBtnLftUp1.setMargin(new Insets(0,0,0,0));
    	toggleBtnLftUp1.setForeground(Color.black);
    	toggleBtnLftUp1.setBackground(bg1);
    	toggleBtnLftUp1.setPreferredSize(new Dimension(25, 10));
    	toggleBtnLftUp1.addItemListener(new ToggleBtnLUp1Listener());
    	
    	tempPanel.setLayout(new BorderLayout());
    	tempPanel.add(toggleBtnLftUp1, BorderLayout.WEST);
    	
    	toggleBtnLftUp2 = new JToggleButton(button2, btnState2);
    	toggleBtnLftUp2.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	toggleBtnLftUp2.setMargin(new Insets(0,0,0,0));
    	toggleBtnLftUp2.setForeground(Color.black);
    	toggleBtnLftUp2.setBackground(bg2);
    	toggleBtnLftUp2.setPreferredSize(new Dimension(25, 10));
    	toggleBtnLftUp2.addItemListener(new ToggleBtnLUp2Listener());
    	tempPanel.add(toggleBtnLftUp2, BorderLayout.EAST);
    	
    	scroller.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, tempPanel);
    	scroller.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new Corner());
    	scroller.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new Corner());
	}
	
	/**
	 * Flips its own flag on every item event whatever the new selection, so the flag tracks the
	 * button only relative to its starting value. The panel from setJPanelInstance must be a
	 * DataViewJPanelSpectrogram, or the cast throws.
	 */
	class ToggleBtnLUp1Listener implements ItemListener {
  	     public void itemStateChanged(ItemEvent e) {
  	    	 switch(headerMode) {
  	    	 	case LOG_LINEAR_MODE:
  	    	 		if(isLinearMag)
  	    	 			isLinearMag = false;
  	    	 		else
  	    	 			isLinearMag = true;
  	    	    	if(theJPanel != null)
  	    	    		((DataViewJPanelSpectrogram) theJPanel).repaintPlotLinearLog(isLinearMag);
	  	    	    break;
  	    	 	case FFT_ANIMATION_MODE:
  	    	 		if(isFFTAnimationOn)
  	    	 			isFFTAnimationOn = false;
  	    	 		else
  	    	 			isFFTAnimationOn = true;
  	    	 		
  	    	 		if(theJPanel != null) {
  	    	 			((DataViewJPanelSpectrogram) theJPanel).setFFTAnimation(isFFTAnimationOn);
  	    	 		}
  	    	 		break;
  	    	 }
  	    }
  	  }
	
	class ToggleBtnLUp2Listener implements ItemListener {
  	     public void itemStateChanged(ItemEvent e) {
  	    	 System.out.println("pressed toggle button 2");
  	    }
	}  
	
	/**
	 * Returns null for any number but 1 or 2, and for both until setToggleButtons runs.
	 */
	public JToggleButton getToggleButton(int btnNum) {
		if(btnNum == 1)
			return toggleBtnLftUp1;
		else if(btnNum == 2)
			return toggleBtnLftUp2;
		else
			return null;
	}
	
	public void setJPanelInstance(JPanel jpanel) {
		this.theJPanel = jpanel;
	}
	
	
	private JToggleButton toggleBtnLftUp1 = null;
	private JToggleButton toggleBtnLftUp2 = null;
	/**
	 * Screen dots per inch, read once when the class loads.
	 */
	public static final int INCH = Toolkit.getDefaultToolkit().getScreenResolution();
	public static final int HORIZONTAL = 0, VERTICAL = 1;
	private int SIZE = 20;
	public static final int HORIZONTAL_HEIGHT = 20;
	public static final int VERTICAL_WIDTH = 50;
	public int orientation;
	public boolean isMetric;
	private int increment;
	private int units;
	private Dimension size;
	private boolean isFirstUnit = true;
	private double temp;
	private JScrollPane scroller;
	private int fs;
	private NumberFormat nf;
	private int numOfLines;
	private double hopInSec;
	private double overlapPercent;
	private int numOfFrames;
	private int preferredWidth;
	private int preferredHeight;
	private Image theImage;
	private String theUnit1 = null;
	private String theUnit2 = null;
	/**
	 * Value at the start of the axis; the horizontal end label shows dynamicRange minus this.
	 */
	private double minMag;
	private double hInc;
	private int lineIndex;
	private double dynamicRange;
	private double maxValue;
	private int xOffRightEnd;
	private String theUnit = null;
	private boolean setIntFormat = false;
	
	
	private double dataIncrement;
	
	private JPanel theJPanel;
	private boolean isLinearMag;
	private boolean isFFTAnimationOn;
	private short headerMode;
	
	/**
	 * Chooses what the first toggle button's listener changes.
	 */
	public static final short LOG_LINEAR_MODE = 0, FFT_ANIMATION_MODE = 1;
}
