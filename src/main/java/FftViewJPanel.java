import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Plots a spectrum as connected line segments. It offers a linear view, a decibel view and a
 * decimated quick view for long signals. Values are stored inverted so that larger values draw
 * higher on screen.
 */
class FftViewJPanel extends JPanel implements DataViewInterface {
    
    // Constructor - view is given entire signal of fft
    public FftViewJPanel(double[] signalIn) {
        
        initView(signalIn);
        
    }
    
    // Draw the frequency spectrum
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        
        // Block width, height
        this.width = getWidth();      
        this.height = getHeight();
        
        // Subtract the margins: xLeft on the left, and yNorm for yBottom at the top plus the same
        // again at the bottom. Example: 810 px wide with xLeft 10 leaves 800, and with 400 plotted
        // points xInc is 2 px.
        this.width -= (double) this.xLeft;
        this.height -= (double) this.yNorm;
        // norm maps maxValue onto the full plot height, so a stored value of 0 lands at yBottom,
        // the top of the plot.
        this.norm = this.height/this.maxValue;
        this.xInc = this.width/this.scaledLength;
        
        // Draw the grid
        viewGrid(g2);
        
        // Set color
        g2.setColor(Color.green);
        
        // y-coordinates increase downward    
        if (this.linearView) {
            
            // The loop stops viewScaler short of the end so that i + viewScaler stays inside the
            // array. Each step joins one kept sample to the next.
            for (this.i = 0, this.inc = this.xLeft; 
                this.i < this.linearSignal.length - this.viewScaler; 
                this.i += this.viewScaler, this.inc += this.xInc) 
                g2.draw(new Line2D.Double(this.inc,
                                          this.norm*this.linearSignal[this.i]+ this.yBottom,
                                          this.inc + this.xInc,
                                          this.norm*this.linearSignal[this.i+this.viewScaler] + this.yBottom));
                                          
        } else {
            
            for (this.i = 0, this.inc = this.xLeft; 
                this.i < this.logSignal.length - this.viewScaler; 
                this.i += this.viewScaler, this.inc += this.xInc)
                g2.draw(new Line2D.Double(this.inc,
                                          this.norm*this.logSignal[this.i]+ this.yBottom,
                                          this.inc + this.xInc,
                                          this.norm*this.logSignal[this.i+this.viewScaler] + this.yBottom));

        }

    }
    
    // Initialize the plot (View)
    private void initView(double[] signalIn) {
        
        // Store the signal
        this.linearSignal = new float[signalIn.length];
        // signal keeps the raw values for the log view. linearSignal becomes the inverted copy
        // that is plotted.
        this.signal = new float[signalIn.length];
        for (this.i = 0; this.i < signalIn.length; ++ this.i)
            this.signal[this.i] = (float) signalIn[this.i];
        for (this.i = 0; this.i < signalIn.length; ++ this.i)
            this.linearSignal[this.i] = this.signal[this.i];
        
        // Plot setup...
        setLayout(new BorderLayout());
        setBackground(Color.darkGray);
        this.setBorder(javax.swing.BorderFactory.createCompoundBorder(
                javax.swing.BorderFactory.createRaisedBevelBorder(), 
                javax.swing.BorderFactory.createRaisedBevelBorder()));
        this.setDoubleBuffered(true);
        
                
        // Plot pixel offsets
        this.xLeft = 10;
        this.yBottom = 10;
        this.yNorm = 20;
        
        // Invert the signal and get its maximum value for plotting purposes
        copyAndInvert(linearSignal, linearSignal);
        // linearSignal was inverted in place just above, which works because each element is read
        // before it is written. Its maximum is then the full value span.
        this.maxValueLinear = maxValue(this.linearSignal);
        this.maxValue = this.maxValueLinear;
        
        // Booleans for plot functions
        this.zoomIn =false;
        this.zoomOut = false;
        this.init = false;
        this.quikView = false;
        
        // Get length of signal for scaling purposes
        this.viewScaler = 1;
        this.scaledLength = this.linearSignal.length;
        
        // If signal is bigger than this do a quiktime for fast plotting 
        if (this.signal.length < 5000)
            return;
        
        // Only signals of 5000 samples or more get here. init is still false, so quikView
        // decimates without repainting during construction.
        quikView();
        
        this.init = true;
        
    }
    
    // Draw the grid on which to plot
    private void viewGrid(Graphics2D g2) {
        
        // Draw the grid
        g2.setColor(new Color(83, 103, 123));
        this.upperLimit = this.norm*this.maxValue + this.yBottom;
        this.gridScaler = this.norm*this.maxValue/20.0;
        // The grid takes twenty equal steps from yBottom to upperLimit. The last line is drawn
        // separately because floating-point steps may overshoot upperLimit and skip it.
        for (this.inc = this.yBottom; this.inc <= this.upperLimit; this.inc += this.gridScaler)
            g2.draw(new Line2D.Double(this.xLeft,this.inc,this.width,this.inc));
        g2.draw(new Line2D.Double(this.xLeft,this.upperLimit,this.width,this.upperLimit));
        
    }

    // Max value of the array
    private float maxValue(float[] numArray) {
       
       // Precondition: the array is non-empty, since element 0 is read first. This and the other
       // helpers reuse the field i, so none of them may be called inside a loop that runs on
       // this.i.
       float maxVal = numArray[0];
       
        for (this.i = 0; this.i<numArray.length; ++ this.i)
        {
            if (maxVal < numArray[i])
                maxVal = numArray[i];
        }
        
        return maxVal;
         
    }
    
    // Minimum value of an array
    private float minValue(float[] numArray) {
        
        float minVal = numArray[0];
        
        for (this.i = 0; this.i<numArray.length; ++ this.i)
        {
            if (minVal > numArray[i])
                minVal = numArray[i];
        }
        
        return minVal;
        
    }
    
    // Plot signal in decibels
    public void logView() {
        
        // The decibel array is built once and cached. Later calls only switch maxValue and the
        // view flag.
        if (!this.logComputed) {
            this.logSignal = new float[this.signal.length];
            for (this.i = 0;  this.i < this.signal.length; ++ this.i) {
                // ln of one plus the magnitude, so a zero bin gives 0 rather than minus infinity.
                this.logSignal[this.i] = (float) (20.0*Math.log1p(this.signal[this.i]));
            }
            
            // Shift negative values up so the minimum is zero
            this.minLog = minValue(this.logSignal);
            // Shifting by the minimum makes the smallest value zero before inversion.
            if (this.minLog < 0) {
                for (this.i = 0; this.i < this.signal.length; ++ this.i) {
                    this.logSignal[this.i] -= this.minLog;
                }
            }
            
            copyAndInvert(this.logSignal, this.logSignal);
            
            this.maxValueLog = maxValue(this.logSignal);
            
            // Prevent this from being computed again
            this.logComputed = true;
        }
        
        this.maxValue = this.maxValueLog;
        this.linearView = false; 
        
        repaint();
        
    }

    // Plot signal in amplitude
    public void linearView() {
       
        this.maxValue = this.maxValueLinear;
        this.linearView = true;
       
        repaint();
       
    }

    
    // Copy an array and change its sign
    private void copyAndInvert(float[] numArrayOut, float[] numArrayIn) {
       
        // Only if the values are not all equal
        for (this.i = 0; this.i < numArrayIn.length - 1; ++this.i)
            if (numArrayIn[this.i] != numArrayIn[this.i+1]) {
                    // Invert
                    for (this.i = 0; this.i < numArrayIn.length; ++this.i) {
                            numArrayOut[this.i] = -1*numArrayIn[this.i];
                    }

                    // Add the inverted min value to the array to take care of negative values
                    double minValue = minValue(numArrayOut);
                    
                    // Adding the negated minimum turns -in into max - in. For example, [1, 3, 2]
                    // gives [2, 0, 1], so the peak lands at 0, the top of the plot.
                    for (this.i = 0; this.i < numArrayOut.length; ++this.i) {
                        numArrayOut[this.i] += -minValue;
                    }
                    // One pass is enough, so the break leaves the scan for unequal neighbours.
                    // Arrays whose values are all equal are left untouched.
                    break;
            }
   }
    
    // Toggle a decimated view for faster plotting
    public void quikView() {

        // A second call restores full resolution.
        if (this.quikView) {
            this.viewScaler = 1;
            this.scaledLength = this.linearSignal.length;
            this.quikView = false;
            repaint();
            return;
        }
        
        // Scaling cases
        while (this.scaledLength > this.quickViewLimit) {
            // Doubling continues until at most quickViewLimit points remain. For example, 50000
            // samples give viewScaler 8 and 6250 points.
            this.viewScaler *= 2;
            this.scaledLength = this.linearSignal.length/this.viewScaler;
        }
        if (this.viewScaler*this.scaledLength > this.linearSignal.length) {
            this.viewScaler >>= 2;
            this.scaledLength = this.linearSignal.length/this.viewScaler;
        }
        if (this.viewScaler > 1)
            this.quikView = true;
        
        if (!this.init)
            return;
        
        repaint();
        
    }

    // Signal arrays
    private float[] linearSignal = null;
    private float[] signal = null;
    
    // Fiddly fiddly bits
    private int newSize;
    private int i, j, xOff, xLeft, yBottom, yNorm;
    private double width, height, norm, inc, xInc, 
                   gridScaler, maxValueLinear, maxValueLog, maxValue, upperLimit;

    // Log view stuff
    private boolean logComputed = false;
    private float[] logSignal;
    private float minLog;
    
    // Booleans for plot control
    private boolean linearView = true;
    private boolean zoomIn, zoomOut, quikView;
    
    // For quicker view - plot a portion of the signal 
    private int viewScaler;
    private int scaledLength;
    
    // Constant for quick view
    private final int quickViewLimit = 10000;
    private boolean init;
    

}
