import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

/**
 * This class displays magnitude (of Short Time Fourier Transform of
 * a signal) with time on x-axis and frequency on y-axis, e.g. a
 * spectrogram plot
 */
class DataViewJPanelSpectrogram extends JPanel implements
   DataViewInterface
{
/**
 * initialize with the magnitude frames of the spectrogram
 * @param specFrames double[fftlength/2][numOfFrames]
 */
   public DataViewJPanelSpectrogram(double[][] specFrames, float overL,
				    int winLength, int fs, Dimension defaultSize)
   {
     // specFrames is indexed [bin][frame] and needs at least one row; every row is taken to be as
     // long as row 0. All fields are set before initView, which reads them.
     this.overlapPercent = overL;
     this.fs = fs;
     this.winLength = winLength;
     fftLengthOver2 = specFrames.length;
     this.specFrames = specFrames;
     specFramesLog = new float[fftLengthOver2][specFrames[0].length];
     this.defaultSize = defaultSize;
     initView();
   } // Constructor

   
/** 
 * Paints lines on the background
 */
   final void paintGrid(Graphics2D g, int lines) {
     if (isLinearMag) {
       g.setPaint(Color.LIGHT_GRAY);
     }
     else { 
       g.setPaint(Color.GRAY);
     }
     g.setStroke(new BasicStroke(1.2f));

     // Horizontal lines only, from y = 0 down in equal steps; e.g. height 300 and 10 lines give y
     // = 0, 30, ..., 270, with none at the bottom edge.
     temp = size.height / (double)lines;
     final int x = 0;
     for (int i=0; i<lines; i++) {
       final double newY = i * temp;
       g.draw(new Line2D.Double(x, newY, size.width, newY));
     }
   }


/**
 * Paints the spectrogram, one line per frequency bin
 */
   final void paintSpectrogram(Graphics2D g){

     oldDimension = size;

     if (isLinearMag) { // paint linear mag
       float value;
       // Maps the largest linear magnitude to colorNormalizer; maxMagLinear must come from
       // computeMaxMin(true), which repaintPlotLinearLog ensures before switching to linear.
       float scale = colorNormalizer / maxMagLinear;
       for (int i=0; i<fftLengthOver2; i++){
	 // Each segment covers pixels j and j+1, so the last column takes the colour of the second to
	 // last frame.
	 for (int j=0; j<specFrames[0].length-1; j++) {
	   // Row 0 of the image takes the highest bin, so low frequencies end up at the bottom.
	   value = scale * (float)specFrames[fftLengthOver2-i-1][j];
	   g.setColor(setLineColor(g, value));
	   g.draw(new Line2D.Double(j,i,j+1, i));
	 }
       }
     } // paint linear mag
     else { // paint log mag
       for (int i=0; i<fftLengthOver2; i++){
	 for (int j=0; j<specFrames[0].length-1; j++) {
	   g.setColor(setLineColor(g, specFramesLog[fftLengthOver2-i-1][j]));
	   g.draw(new Line2D.Double(j,i,j+1, i));
	 }
       }
     } // paint log mag
   } // paintSpec

   
   /**
    * Maps a normalized magnitude to a color
    */
   private Color setLineColor(Graphics2D g, float val) {
     // Each band of about 255 ramps one channel at a time; e.g. val 600 falls in the third band,
     // giving red 255 and blue 165. Color takes red, green, blue in that order, so the value held
     // in green fills the red channel and red fills the green channel. blue never exceeds 255, and
     // a negative val would make the Color constructor throw.
     float red=0f, blue=0f, green=0f;
     
     if (val<255f) {
       blue = val;
     }
     else if (val<510f) {
       blue = 255f;
       red = val-255f;
     }
     else if (val<765f) {
       red = 255f;
       blue = 765f-val;
     }
     else if (val<1021f) {
       red = 255f;
       blue = 0f;
       green = 1021f-val;
     }
     else if (val<1277f) {
       blue = 0f;
       green = 255f;
       red = 1277f-val;
     }
     else {
       green = 255f;
       red = 0f;
       blue = 0f;
     }
     // the upper bands can reach 256 just above their lower bound
     return new Color(Math.min(255, (int)green), Math.min(255, (int)red), (int)blue);
   } // color Mapping


   
   /**
    * Set up the view: visible stuff
    */
   private void initView(){
     init = true;
     quikView = true;
     this.viewScalerX = quikViewXVal;
     this.viewScalerY = quikViewYVal;
     
     setLayout(new BorderLayout());
     setDoubleBuffered(true);
     setPreferredSize(defaultSize);
     setMinimumSize(defaultSize);
     
     // Must run before the drawing area is created, since its first paint reads specFramesLog.
     magLinear2LogColorSetup(false); // initialize this to log magnitude first
     
     oldDimension = new Dimension(0,0);
     repaintPlot = true;
     // Markers start at half and three quarters of the frames, e.g. 400 frames give 200 and 300.
     startMarkerSFU = (specFrames[0].length / 2);
     endMarkerSFU = startMarkerSFU + startMarkerSFU / 2.0;
     selectRegionWidthSFU = endMarkerSFU  - startMarkerSFU;
     
     this.drawingArea = paintComponentModule();
     this.drawingArea.setBackground(Color.black);
     scroller = new JScrollPane(drawingArea);
     scroller.setWheelScrollingEnabled(true);
     initScrollerHeaders(scroller); // row col stuff
     this.setLayout(new BorderLayout());
     this.add(scroller, BorderLayout.CENTER);
     
     // Mouse Click and Drag: Mouse Listener Area
     final MyListener myListen = new MyListener(this);
     drawingArea.addMouseListener(myListen);
     drawingArea.addMouseMotionListener(myListen);
     // Key Listener Area: tracks shift and ctrl keys
     maxZoomRatio = 5;
     final MyKeyAdapter myKey = new MyKeyAdapter(this);
     drawingArea.addKeyListener(myKey);
   } // init view

   
   
   /**
    * Creates the drawing area showing the spectrogram image
    */
   private JPanel paintComponentModule() {
     return new JPanel(){
       protected void paintComponent(Graphics g) {
	 super.paintComponent(g);
	 theGraphics2D = (Graphics2D) g;
	 
	 // intFrameSubframeRatio below is pixels per frame, e.g. 800 px over 400 frames gives 2.0.
	 size = getSize();

	 // important stuff
	 intFrameSubframeRatio = ( (double)size.width / (double)specFrames[0].length );	 
	 int invTransMode = Image.SCALE_AREA_AVERAGING;
	 
	 // Transform spectrogram on region selection and update scaledImage
	 if (repaintPlot ||
	     (size.height != oldDimension.height) ||
	     (size.width != oldDimension.width )) {
	   
	   // The spectrogram is rendered once at one pixel per frame and bin, then scaled to the panel
	   // with area averaging. Later rebuilds only redraw the kept origImage and rescale it, so a
	   // resize does not repaint every line.
	   if (buffered == true) {
	     doubleBufferImage =
	       new BufferedImage(specFrames[0].length, fftLengthOver2,
				 BufferedImage.TYPE_INT_RGB);
	     Graphics2D bufferedGraph = (Graphics2D) doubleBufferImage.getGraphics();
	     bufferedGraph.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			      RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	     bufferedGraph.drawImage(origImage, 0, 0, this);
	     scaledImage = doubleBufferImage.getScaledInstance(size.width, size.height,
							       invTransMode);
	   } // reuse image
	   else { // first time image not yet buffered
	     scaledImage = createImage(size.width, size.height);
	     doubleBufferImage =
	       new BufferedImage(specFrames[0].length, fftLengthOver2,
				 BufferedImage.TYPE_INT_RGB);
	     
	     Graphics2D bufferedGraph = (Graphics2D) doubleBufferImage.getGraphics();
	     // Colours follow isLinearMag at this moment, which is why repaintPlotLinearLog clears
	     // buffered.
	     paintSpectrogram(bufferedGraph);
	     origImage = doubleBufferImage.getScaledInstance( specFrames[0].length, fftLengthOver2, invTransMode);
		 
	     scaledImage = doubleBufferImage.getScaledInstance(size.width, size.height,
							       invTransMode);
	     buffered = true;
	   } // buffer image first time

	   // call and paint Col and Row Headers
	   oldDimension = size; // last
	   // Headers are resized only when the image is rebuilt, which keeps them in step with the
	   // drawing size.
	   paintColumnRowHeader(size);
	   
	 } // back to old size
	   // Cleared on every paint, so a forced rebuild lasts one paint only.
	   repaintPlot = false;
	   g.drawImage(scaledImage,0,0,this);
	   final Graphics2D g2d = (Graphics2D)g;
	   paintGrid(g2d, 10);
	   
	   // repaint selection area, the white thin rectangle
	   if (repaintSelectionArea) {
	     g.setColor(Color.white);
	     // drawRect covers width+1 by height+1 pixels, so one is subtracted to keep the outline
	     // inside rectToDraw, the area that gets repainted.
	     g.drawRect(rectToDraw.x, rectToDraw.y, 
			rectToDraw.width-1, rectToDraw.height-1);    
	     // The outline is drawn only on the paint the drag asked for; any later repaint of that
	     // area erases it.
	     repaintSelectionArea = false;
	   }
	   
	   // plot on-screen coordinates
	   if (onScreenCoord) {
	     paintCoordOnScreen(g2d);
	     onScreenCoord = false;
	     updatedOnScreenCoord = true;
	   }
       } //paintComponent
     };
   } // plotView

   
   
   private void initScrollerHeaders(JScrollPane scroller) {
     // Create the row and column headers
     final boolean isMetric_FLAG = true;
     
     columnView = 
       new ColumnRowHeader(ColumnRowHeader.HORIZONTAL,
			   isMetric_FLAG,
			   winLength,
			   defaultSize,
			   scroller,
			   fs,
			   overlapPercent, 
			   specFrames[0].length,
			   ColumnRowHeader.LOG_LINEAR_MODE);
     columnView.setNumOfLines(10);
     columnView.setJPanelInstance(this);
     rowView = 
       new ColumnRowHeader(ColumnRowHeader.VERTICAL,
			   isMetric_FLAG,
			   winLength,
			   defaultSize,
			   scroller,
			   fs,
			   overlapPercent, 
			   specFrames[0].length,
			   ColumnRowHeader.LOG_LINEAR_MODE);
     rowView.setNumOfLines(10);
     columnView.setToggleButtons("M","T", Color.CYAN, Color.yellow); // time and frequ axes labels
   }

   
   
   final void paintColumnRowHeader(Dimension size) {
     rowView.updateHeaderSizes(size);
     columnView.updateHeaderSizes(size);
   }
   
     
   
   
   /**
    * Resetting plot to original dimensions and size; original image
    */
   private void resetZoomedPlot() {
     // to reset after unzoom
     if (scroller.getHorizontalScrollBar().isShowing() ||
	 scroller.getVerticalScrollBar().isShowing() ) {
       final Dimension scrollbarSize =
	 scroller.getHorizontalScrollBar().getSize();
       final Dimension newSize = scroller.getViewport().getExtentSize();
       // Once the scroll bars disappear the viewport grows by their thickness, so it is added back
       // in both directions; the horizontal bar's height stands in for the vertical bar's width.
       newSize.width += scrollbarSize.height;
       newSize.height += scrollbarSize.height;
       drawingArea.setPreferredSize(newSize);
       
       drawingArea.revalidate();
       drawingArea.repaint();
     }
   }

   
   
   /**
    * Zooms into the rectangle selected by dragging
    */
   private void zoom2Selection() {
     
     final Dimension original = drawingArea.getSize();
     final Dimension current = scroller.getViewport().getExtentSize();
     xZoomRatio =  (double)current.width / (double)rectToDraw.width;
     yZoomRatio =  (double)current.height / (double)rectToDraw.height;

     // Zoom regions: playing with the ratio to find a good place for
     // aspect ratio because JViewport makes one scroll bar a must!
     // Two ratio - Horizontal and Vertical - One VERY VERY IMPORTANT, CAREFUL!
     
     int scrollBarWidth = scroller.getHorizontalScrollBar().getSize().height;
     // Before the scroll bar has been laid out its size is 0 by 0, so a thickness of 15 pixels is
     // assumed.
     if (scrollBarWidth == 0 && scroller.getHorizontalScrollBar().getSize().width == 0) {
       scrollBarWidth = 15;
     }
     
     // scale for scrollers 
     final double scrollerOnY = (double)scrollBarWidth / yZoomRatio;
     // Widening the selection by the scroll bar thickness, measured in unzoomed pixels, leaves
     // room for the bar after zooming.
     yZoomRatio = current.height / ((double)rectToDraw.height + scrollerOnY);
     final double scrollerOnX = (double)scrollBarWidth / xZoomRatio;
     // With a 600 px view, a 150 px selection and a 15 px bar: 15/4 = 3.75, so the ratio drops
     // from 4.0 to 600/153.75, about 3.90.
     xZoomRatio = current.width / ((double)rectToDraw.width + scrollerOnX);
     
     // A zero-width or zero-height selection gives an infinite ratio in double arithmetic, so it
     // also ends here instead of throwing; the repaint clears the outline left by the drag.
     if (xZoomRatio > maxZoomRatio || yZoomRatio > maxZoomRatio ) {
       System.out.println("zoom ratio too BIG, try bigger zoom selection: "+ xZoomRatio + ", " + yZoomRatio);
       drawingArea.repaint();
       return;
     }
   
     zoomSize = new Dimension();
     zoomSize.setSize((double) original.width * xZoomRatio,
		      (double) original.height * yZoomRatio );
     
     drawingArea.setPreferredSize(zoomSize);
     drawingArea.revalidate();
     JViewport viewport = scroller.getViewport();
     Rectangle displayRect = new Rectangle();
     // The selection's top-left is scaled into zoomed coordinates, and a viewport-sized box from
     // there is scrolled into view.
     displayRect.setRect((double)rectToDraw.x*xZoomRatio,(double)rectToDraw.y*yZoomRatio,
			 current.width,current.height); // outerbox
     drawingArea.scrollRectToVisible(displayRect); // scroll around
     scroller.setViewport(viewport); // set it back
     // totalRepaint is always set by now, because updateSize assigns it on every selection drag
     // before mouseReleased can call this method.
     drawingArea.repaint(totalRepaint.x, totalRepaint.y,
			 totalRepaint.width, totalRepaint.height);
   }  

   
   
   /**
    * Mouse handling for selection, zoom and coordinate display
    */
   static class MyListener extends MouseInputAdapter {
       private final DataViewJPanelSpectrogram view;

       MyListener(final DataViewJPanelSpectrogram view) { // Manual Constructor
	   this.view = view;
       }

       public void mouseClicked(MouseEvent event) {
	   // Uses the last stored drawingAreaCoordX, which a click does not update.
	   view.updateFFT(view.drawingArea.getSize().width, view.specFramesLog[0].length);
	   boolean repaintDrawingArea_FLAG = true;
	   boolean resetZoom = false;
	   
	   // Any click count of two or more resets the zoom.
	   if(event.getClickCount() >= 2) { // make it doubleClick to reset zoom
	       resetZoom = true;
	   }
       
	   boolean updated = false;
	   // Repeats the 100 ms sleep until one completes without interruption; this runs on the event
	   // dispatch thread, so input and painting wait meanwhile.
	   while(updated == false) {
	       try {
		   Thread.sleep(100);
		   updated = true;
	       }
	       catch(InterruptedException e) {}
	   }

	   if (resetZoom == true) {
	       view.resetZoomedPlot();
	   }
       } // mouseClicked

       // Define reset in mouseClicked to be changed to 
       // unhighlighting
       public void mousePressed(MouseEvent event) {
	   // Focus lets the key adapter on drawingArea see ctrl and shift.
	   view.drawingArea.requestFocus();
	   int x = event.getX();
	   int y = event.getY();
	   view.currentRect = new Rectangle(x, y, 0, 0);
	   
	   // set new
	   view.updateDrawableRect();
       }
       
       public void mouseDragged(MouseEvent event) {
	   // Updated first because updateFFT derives the frame from drawingAreaCoordX.
	   view.updateDrawingAreaCoord(event);
	   // With ctrl held the drag inspects and scrolls instead of selecting, and mouseDragged stays
	   // false, so the release does not zoom.
	   if(view.ctrlDown) {
	       view.updateFFT(view.drawingArea.getSize().width, view.specFramesLog[0].length);
	       view.drawOnScreenCoordinates(event);
	       view.dragNScroll(event.getX(), event.getY());
	   }
	   else {
	       view.repaintSelectionArea = true;
	       view.mouseDragged = true;
	       updateSize(event);
	   }
       } // mouseDragged
       
       public void mouseReleased(MouseEvent event) {
	   // Only a selection drag leads to a zoom; a plain click or a ctrl drag ends here.
	   if (!view.mouseDragged) {
	       return;
	   }
	   view.mouseDragged = false;
	   view.zoom2Selection();
       } //mouseReleased
       
       /** Update the size of the current rectangle. */
       private void updateSize(MouseEvent event) {
	   // Only the top and left edges are clamped here; updateDrawableRect clips right and bottom.
	   int x = event.getX();
	   int y = event.getY();

	   JViewport viewport = view.scroller.getViewport();
	   Rectangle vrect = viewport.getViewRect();

	   // fix x for viewport
	   if (x < vrect.x) {
	       x = vrect.x;
	   }
	   
	   // fix y for viewport
	   if (y < vrect.y) {
	       y = vrect.y;
	   }
	   
	   // proceed with selection
	   view.currentRect.setSize(x - view.currentRect.x,
				    y - view.currentRect.y);
	   
	   //Update drawing area to draw the new rect.
	   view.updateDrawableRect();
	   // The union also covers the previous outline, so it is erased in the same repaint.
	   view.totalRepaint = view.rectToDraw.union(view.previousRectDrawn);
	   view.drawingArea.repaint(view.totalRepaint.x,  view.totalRepaint.y,
				    view.totalRepaint.width, view.totalRepaint.height);
	   view.drawOnScreenCoordinates(event);
       } // updateSize

       public void mouseExited(MouseEvent event) {
	   view.exited = true;

	   if (!view.mouseDragged) {
	       // Repaints the last label area so the coordinate text disappears, since onScreenCoord
	       // is false after its paint.
	       view.drawingArea.repaint(
					view.onScreenCoordareaForRepaint.x,
					view.onScreenCoordareaForRepaint.y,
					view.onScreenCoordareaForRepaint.width,
					view.onScreenCoordareaForRepaint.height);	   
	   }
       }
       
       public void mouseMoved(MouseEvent event) {
	   view.exited = false;

	   // Coordinates follow the pointer only with animation on and ctrl up; otherwise the FFT
	   // frame below stays where it was.
	   if (!view.ctrlDown && view.isFFTAnimationOn) {
	       view.updateDrawingAreaCoord(event);
	   }
	   view.updateFFT(view.drawingArea.getSize().width, view.specFramesLog[0].length);
	   if (!view.mouseDragged) { 
	       view.drawOnScreenCoordinates(event);
	   }
       }
       
   } // MyListener

   
   
   /**
    * Tracks the state of the shift and ctrl keys
    */
   static class MyKeyAdapter extends KeyAdapter {
       MyKeyAdapter(final DataViewJPanelSpectrogram view) { // Manual Constructor
	   this.view = view;
       }

       public void keyPressed(KeyEvent e) {
	   if (e.isShiftDown()) {
	       view.shiftDown = true;
	   }
	   if (e.isControlDown()) {
	       view.ctrlDown = true;
	   }
       }

       public void keyReleased(KeyEvent e) {
	   // Releasing any key clears both flags, even if the other modifier is still held.
	   if (view.shiftDown) {
	       view.shiftDown = false;
	   }
	   if (view.ctrlDown) {
	       view.ctrlDown = false;
	   }
       }

       public void keyTyped(KeyEvent e) {}

       private final DataViewJPanelSpectrogram view;
   } // KeyAdapter

   
   
   /**
    * Scrolling if dragged out of scroller's limits
    */
   void dragNScroll(final int x, final int y) {
       JViewport viewport = scroller.getViewport();
       Rectangle vrect = viewport.getViewRect();

       if (x > vrect.x + vrect.width) { 
	   // Moves the view so the pointer sits on the edge it crossed; e.g. view x 100, width 400 and
	   // pointer 550 give x 150.
	   vrect.x =  x - vrect.width;
	   drawingArea.scrollRectToVisible(vrect);
       }
       if (x < vrect.x) {
	   vrect.x =  x;
	   drawingArea.scrollRectToVisible(vrect);
       }

       if (y > vrect.y + vrect.height) {
	   vrect.y = y - vrect.height;
	   drawingArea.scrollRectToVisible(vrect);
       }
       if (y < vrect.y) {
	   vrect.y = y;
	   drawingArea.scrollRectToVisible(vrect);
       }

   }
   
   
   
   /**
    *Draw on-screen (time,freq) to the nearest pixel
    *
    */

   void drawOnScreenCoordinates(MouseEvent e) {
       // main picture...drawing area
       onScreenCoordX = e.getX();
       onScreenCoordY = e.getY();
       onScreenCoord = true;
       updatedOnScreenCoord = false;
       
       final int offsetX, offsetY, width, height;
       // The label box is 100 by 30 pixels, starting 1 left of and 11 above the text position.
       offsetX = -1;
       offsetY = -11;
       width = 100;
       height = 30;
       
       JViewport viewport = scroller.getViewport();
       Rectangle vrect = viewport.getViewRect();

       // adjust coords for repaint
       if (onScreenCoordY > vrect.y + vrect.height) {
	   onScreenCoordY = vrect.y + vrect.height;
       }

       // adjust coords for repaint        
       if (onScreenCoordY < vrect.y) {
	   // Together with the check below this ends at vrect.y + 12: -18 puts the box above the view,
	   // then 30 is added.
	   onScreenCoordY = vrect.y -18;
       }
       
       // adjust coords for repaint  
       if (onScreenCoordX < vrect.x) {
	   onScreenCoordX = vrect.x;
       }

       // adjust coords for repaint 
       if (onScreenCoordX > vrect.x + vrect.width) {
	   onScreenCoordX = vrect.x + vrect.width;
       }

       // adjust coords for print
       if (onScreenCoordY + offsetY < vrect.y) {
	   // Near the top edge the label flips below the pointer.
	   onScreenCoordY += height;
       }

       // adjust coords for print       
       if (onScreenCoordX + width > vrect.x + vrect.width) {
	   // Near the right edge the label moves 77 pixels left, width minus 23.
	   onScreenCoordX = onScreenCoordX - width + (offsetX + 24);
       }

       // forget all those if's...do one repaint!
       final Rectangle locationTime = new Rectangle(
				       onScreenCoordX+offsetX, onScreenCoordY+offsetY,
				       width, height);
       // The union with the previous box repaints both the old and the new label position in one
       // call.
       onScreenCoordareaForRepaint = locationTime.union(prevRectOnScreen);
       prevRectOnScreen = locationTime;
       drawingArea.repaint(
			   onScreenCoordareaForRepaint.x,
			   onScreenCoordareaForRepaint.y,
			   onScreenCoordareaForRepaint.width,
			   onScreenCoordareaForRepaint.height);
   } // drawOnScreenCoordinates

   
   
   void paintCoordOnScreen(Graphics2D g) {
       final int offsetX, offsetY;
       offsetX = 2;
       offsetY = -2;
       
       // Hop time per frame, with overlapPercent as a fraction. E.g. winLength 512, fs 8000 and
       // overlap 0.5 give 0.032 s; 400 frames span 12.8 s, which over 800 px is 0.016 s per pixel.
       final double time = (1-overlapPercent) * 
	   ((double)winLength/(double)fs); // time in sec
       double totalTime = (double)(specFrames[0].length) * time;  
       double timePerPixel = totalTime / (double)drawingArea.getSize().width;
       
       // rounding stuff
       NumberFormat formatter = java.text.NumberFormat.getInstance();
       // At least two integer and exactly three fraction digits in the default locale, e.g. 3 is
       // shown as 03.000.
       formatter.setMaximumFractionDigits(3);
       formatter.setMinimumFractionDigits(3);
       formatter.setMinimumIntegerDigits(2);
       
       // plot stuff: time and freq values
       if (isLinearMag) {
	   g.setColor(Color.LIGHT_GRAY);
       }
       else {
	   g.setColor(Color.DARK_GRAY);   
       }
       g.setFont(new Font("SansSerif", Font.PLAIN, 10));
       final double freqHeight = (double) drawingArea.getSize().height;
       final String timeS = formatter.format(timePerPixel * (double)drawingAreaCoordX);
       // y = 0 is fs/2 and the bottom is 0 Hz, shown in kHz; e.g. fs 8000, height 400 and y 100
       // give 3.000.
       final String freqS = formatter.format(
				 ((double) fs /(double) 2) / freqHeight *
				 (freqHeight - (double)drawingAreaCoordY) /1000d);
       g.drawString(timeS + ", " + freqS,
		    onScreenCoordX + offsetX, onScreenCoordY + offsetY);
       
       // update FFT _TIME and Freq
       largeInfoPanelSpecgram.updateCompJLabel(9, timeS, freqS);
   } // paintCoordOnScreen

   
   
   
   /**
    * update drawing area for selection
    */
   void updateDrawableRect() {
       // Make the width and height positive, if necessary.
       int x = currentRect.x;
       int y = currentRect.y;
       
       int width = currentRect.width;
       int height = currentRect.height;
       // A leftward drag is flipped; the +1 keeps the pressed pixel inside, e.g. press at 100 and
       // drag to 60 give width 40 and x 61.
       if (width < 0) {
	   width = 0 - width;
	   x = x - width + 1;
	   // The part left of 0 is cut off, shrinking the width by the overshoot.
	   if (x < 0) { // adjust to 0 and negative but in correct selection
	       width = width + x;
	       x = 0;
	   }
       }

       if (height < 0) {
	   // adjust to 0, but not negative
	   height = 0 - height;
	   y = y - height + 1;
	   if (y < 0) { // adjust to 0 and negative but in correct selection
	       height = height + y;
	       y = 0;
	   }
       }
       // find corresponding scroller viewport
       JViewport viewport = scroller.getViewport();
       Rectangle vrect = viewport.getViewRect();
       
       // set the max according to viewport positions
       final int xrType = vrect.x + vrect.width;
       final int yrType = vrect.y + vrect.height;
       // Clips to the right and bottom of the visible view, so the selection never extends past
       // what is shown.
       if (x + width > xrType) {
	   width = xrType - x;
	   // calculate new width
       }
       if (y + height > yrType ) {
	   height = yrType - y;
       }
       
       if (rectToDraw != null) {
	   // previousRectDrawn is a separate copy, since rectToDraw is updated in place.
	   previousRectDrawn.setBounds(
				   rectToDraw.x, rectToDraw.y,
				   rectToDraw.width, rectToDraw.height);
	   rectToDraw.setBounds(x, y, width, height);
       }
       else {
	   rectToDraw = new Rectangle(x, y, width, height);
       }
   } // update rect

   
   
   /**
    * view coords for freq and time
    */
   private void updateDrawingAreaCoord(MouseEvent e) {
       // main picture...drawing area
       drawingAreaCoordX = e.getX();
       drawingAreaCoordY = e.getY();
       if (drawingAreaCoordX<0) {
	 drawingAreaCoordX = 0;
       }
       // The upper clamps include width and height themselves, so the frame computed in updateFFT
       // can reach the frame count and is capped there.
       if (drawingAreaCoordX>drawingArea.getSize().width) {
	   drawingAreaCoordX = drawingArea.getSize().width;
       }
       if (drawingAreaCoordY<0) {
	   drawingAreaCoordY = 0;
       }
       if (drawingAreaCoordY>drawingArea.getSize().height) {
	   drawingAreaCoordY = drawingArea.getSize().height;
       }
   } // drawingAreaCoordX and drawingAreaCoordY updated

   
   
   /**
    * linear to log conversions for spectrogram
    */
   private void magLinear2LogColorSetup(boolean linearFlag) {
     for (int j=0; j<specFrames[0].length; j++) {
       for (int i=0; i<fftLengthOver2; i++) {
	 // Math.log1p is the natural logarithm of one plus its argument, so this is 20 times ln of
	 // one plus the magnitude: a zero magnitude, as in silence, gives 0 rather than minus infinity.
	 specFramesLog[i][j] = (float) 
				  (20 * Math.log1p(specFrames[i][j]));
       }	
     }
     
     // Must follow the fill above, because the log extremes are read from specFramesLog.
     computeMaxMin(linearFlag);
     
     // Shifting by the minimum makes the smallest value 0; e.g. values from -40 to 20 become 0 to
     // 60.
     if (minMagLog < 0) {
       for (int j=0; j<specFrames[0].length; j++) {
	 for (int i=0; i<fftLengthOver2; i++) {
	   specFramesLog[i][j] -= minMagLog; // maxMagLog positive
	 }	
       }
       maxMagLog -= minMagLog;
     }
     
     for (int j=0; j<specFrames[0].length; j++) {
       for (int i=0; i<fftLengthOver2; i++) {
	 // Scales so the maximum lands on colorNormalizer: with the range above, 60 becomes 1279 and
	 // 30 becomes 639.5.
	 specFramesLog[i][j] *= (colorNormalizer/maxMagLog);	
       }	
     }
   } // magLinearAndLogColorSetup

   
   private void computeMaxMin(boolean linearFlag) {
     // Reused buffer holding one frame, one column of the bin-by-frame arrays, per pass.
     float[] f = new float[fftLengthOver2];
     final SignalProcessing sp = new SignalProcessing();
     
     if (linearFlag == false) {
       maxMagLog = Float.MIN_VALUE;
       minMagLog = Float.MAX_VALUE;
       
       // fill vector and find maxMin
       for (int j=0; j<specFramesLog[0].length; j++) {
	 for (int i=0; i<fftLengthOver2; i++) {
	   f[i] = specFramesLog[i][j];
	 }
	 
	 // do max and min
	 float maxCand = sp.maxValue(f);
	 if (maxCand > maxMagLog ) {
	   maxMagLog = maxCand;
	 }
	 maxCand = sp.minValue(f);
	 if (maxCand < minMagLog ) {
	   minMagLog = maxCand;
	 }
       }
     } // log mag
     else {
       // minMagLinear is never assigned, so it stays 0.
       maxMagLinear = Float.MIN_VALUE;
       
       for (int j=0; j<specFrames[0].length; j++) {
	 for (int i=0; i<fftLengthOver2; i++) {
	     f[i] = (float)specFrames[i][j];
	 }
	 
	 // do max
	 float maxCand = sp.maxValue(f);
	 if (maxCand > maxMagLinear) {
	   maxMagLinear = maxCand;
	 }
       }
     } // linear mag
   } // computeMaxMin
   

   /** interface implementations */ 

   /** pass instance of FFT holder interface */
   public void setFFTPanel(JPanel FFTPanel) {
     fftPanel = FFTPanel;
   }
   
   /** pass instance */
   public void setLargeInfoPanel(LargeInfoPanelSpecgram largeInfoPanel) {
     largeInfoPanelSpecgram = largeInfoPanel;
   }
   
   /* linear and log spectrogram */ // linearFlag == true == Linear
   public void repaintPlotLinearLog(boolean linearFlag) {
     // fftPanel must already be set and be a DataViewJPanelSpecgramFFT, or the casts below fail.
     // Passing the current mode does nothing.
     if (isLinearMag == linearFlag) {
       return;
     }
     isLinearMag = linearFlag;
     if ( linearFlag == true) {
       // do the linear mag, but not always necessary!
       if (linearMaxMagComputed == false) {
	 // The linear maximum is computed once, on the first switch to linear; the log values were
	 // prepared in initView.
	 computeMaxMin(linearFlag);
	 linearMaxMagComputed = true;
       }
       ((DataViewJPanelSpecgramFFT) fftPanel).updateFFTHeader(maxMagLinear, 0f, linearFlag);
     }
     else {
       ((DataViewJPanelSpecgramFFT) fftPanel).updateFFTHeader(maxMagLog, minMagLog, linearFlag);
     }
     ((DataViewJPanelSpecgramFFT) fftPanel).updateFFT(frameNumber);
     buffered = false; // changing magnitude type, 
     repaintPlot = true; // reset the buffered image
     drawingArea.repaint();
   } // repaintPlotLinearLog
   
   
   /* animation on?off */
   public void setFFTAnimation(boolean animation) {
     isFFTAnimationOn = animation;
     System.out.println("animation? " + isFFTAnimationOn);
   }
   private boolean zoomIn() {
     System.out.println("zoom in");
     return this.zoomIn;
   }
   private boolean zoomOut() {
     System.out.println("zoom out");
     return this.zoomOut;
   }
   public void quikView() {
   }
   public void logView() {
   }
   public void linearView() {
   }
   public void setupGridBag( GridBagLayout gridBagLayout,
			     GridBagConstraints gridBagConstraints) {
     gridBagLayout.setConstraints(this, gridBagConstraints);
     return;
   }
   
   /** update FFTPLot for every mouseMove */
   private void updateFFT(int width, int numOfFFTFrames) {
     // Nothing happens until setFFTPanel has supplied a panel.
     if (fftPanel == null) {
       return;
     }
     // Pixel to frame: x 400 on an 800 px area with 400 frames gives frame 200; x equal to the
     // width would give 400, capped to 399.
     frameNumber = (int) ( (double) drawingAreaCoordX * (double)numOfFFTFrames / (double) width);
     if (frameNumber>=numOfFFTFrames)
       frameNumber = numOfFFTFrames-1;
     // The FFT panel is asked to redraw only when the frame changes.
     if (oldFrameNumber != frameNumber) {
       ((DataViewJPanelSpecgramFFT) fftPanel).updateFFT(frameNumber);
       oldFrameNumber = frameNumber;
     }
   } // find the correct frame correct

   
   
   /**
    * Returns the array itself, so callers share it and can change it.
    */
   public float[][] getSpecFramesLog() {
     return specFramesLog;
   }
   public double[][] getSpecFramesLinear() {
     return specFrames;
   }
   /**
    * Top of the colour scale; setLineColor saturates from 1277 up.
    */
   public int getColorNorm() {
     return colorNormalizer;
   }
   public float getMaxMagnitude() {
     if (isLinearMag)
       return maxMagLinear;
     else
       return maxMagLog;
   }
   public int getSamplingRate() {
       return fs;
   }
   public double getOverlapPercent() {
       return overlapPercent;
   }
   public float getMinMagnitude() {
     if (isLinearMag)
       return minMagLinear;
     else 
       return minMagLog;
   }
   public boolean isLinearMag() {
       return isLinearMag;
   }
   
   /**Instance variables */
   private float[][] specFramesLog = null;
   double[][] specFrames;
   private int maxSubframeNum;
   int fftLengthOver2;
   private boolean zoomIn;
   private boolean zoomOut;
   private boolean quikView;
   private boolean init;
   private int viewScalerX;
   private int viewScalerY;
   private int quikViewXVal = 2;
   private int quikViewYVal = 2;
   private double xOffEnd;
   private double viewScaler;
   private double width, height;
   private double norm;
   private double xInc;
   private double xAxisScaler;
   private double timeScaler;
   int counter = 0; 
   BufferedImage doubleBufferImage;
   Dimension oldDimension;
   Dimension size;
   private Dimension zoomSize;
   boolean repaintPlot;
   boolean buffered = false;

   private boolean shiftDown = false;
   private boolean regionDrag = false;
   private boolean mouseDrag = false;

   Image origImage;
   Image scaledImage; // scaled image of a portion of possibly too small original
   private double selectRegionWidthSFU; // only a whole number
   double intFrameSubframeRatio; // drawing width / number of frames
   private int paintCounter = 0;


   /** original image marking */  
   private double startMarkerSFU; 
   private double endMarkerSFU;
   private boolean startEndSelect = false; // finds out if marker at end or start
   private boolean startMarkerUpdate = false;
   private boolean markerUpdate = false;

   double temp;
   private short paintUpdateChoice = 0;
   private short UPDATE_REGION = 1;
   private short UPDATE_MARKERS = 2;
   private short UPDATE_SIZE = 3;

   private double numOfGrids = 10.0;

   // view units
   private JPanel drawingArea;
   private boolean zoom = false;

   // row and column headers
   private ColumnRowHeader columnView;
   private ColumnRowHeader rowView;
   private JScrollPane scroller;

   // freq/meter
   private JToggleButton toggleButtonFreq;
   // time/normalizedHz
   private JToggleButton toggleButtonTime;
		
   // already changed buttons
   private boolean paintedAlready = false;

   // multiple actions synch here
   Rectangle currentRect = null;
   Rectangle rectToDraw = null;
   Rectangle previousRectDrawn = new Rectangle();
   Rectangle totalRepaint;
   boolean repaintSelectionArea = false;

   // zooming actions
   private double xZoomRatio;
   private double yZoomRatio;

   private boolean mouseDragged;
   private int maxZoomRatio;
   
   // on screen coordinates
   boolean onScreenCoord = false;
   private int onScreenCoordX;
   private int onScreenCoordY;

   Graphics2D theGraphics2D;
   
   private Rectangle prevRectOnScreen = new Rectangle();
   private Rectangle onScreenCoordareaForRepaint;
   
   boolean updatedOnScreenCoord = false;
   private boolean ctrlDown = false;
   private boolean exited = false;

   int drawingAreaCoordX;
   int drawingAreaCoordY;
   private Dimension defaultSize;

   private GridBagConstraints gridBagConstraints;

   // give chance to change intensity --> between (0, 1279]
   private int colorNormalizer = 1279;

   // FFT plot
   private JPanel fftPanel = null;
   private int frameNumber = 1;
   private int oldFrameNumber = 0;

   // reference to big info panel
   private LargeInfoPanelSpecgram largeInfoPanelSpecgram;
   private boolean isLinearMag = false;
   private boolean linearMaxMagComputed = false;
   private float maxMagLog;
   private float minMagLog;
   private float maxMagLinear;
   private float minMagLinear;
   private int index, subframeNum, winLength, fs;
   private double overlapPercent;

   private boolean isFFTAnimationOn = true;
}
