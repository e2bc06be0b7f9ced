import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.MouseInputAdapter;

/**
 * Frame data is indexed [bin][frame]; paintFFT draws the column at frameNumber.
 */
class DataViewJPanelSpecgramFFT extends JPanel
{

   /** Shows the FFT of one spectrogram frame, in decibels or linear magnitude,
    * inside a scroll pane with column and row headers.
     */

   public DataViewJPanelSpecgramFFT(float[][] specFramesLog,double[][] specFramesLinear,int fs, double tuneableOffset,int colorNormalizer, Dimension displaySize,float maxMag,float minMag,DataViewJPanelSpectrogram specgram)
   {
      this.specFramesLog=specFramesLog;
      this.specFramesLinear=specFramesLinear;
      this.fs=fs;
      this.colorNormalizer=colorNormalizer;
      this.displaySize=displaySize;
      this.maxMag=maxMag;
      this.minMag=minMag;
      this.specgram=specgram;
      initComponent();
   }

   
   final void paintGrid(Graphics2D g,int numOfLines,Dimension size)
   {
      g.setColor(Color.GRAY);

      g.setStroke(new BasicStroke(0.5f));
      double lineSpacing=(double)size.height/numOfLines;
      for(int index=0;index<numOfLines;++index)
         g.draw(new Line2D.Double(0.0,lineSpacing*index,size.width,lineSpacing*index));
   }


   final void paintFFT(Graphics2D g)  // draws the magnitude of the current frame, bins running bottom to top
   {
      Dimension sizeAll=this.getSize();


	  
      width=sizeAll.width;
      height=sizeAll.height;
      
      Dimension headerSize=columnView.getHorizontalHeaderSize();
      Dimension rowHeaderSize=columnView.getVerticalHeaderSize();
      // The plot gets the panel size less the header sizes.
      width=width-rowHeaderSize.width;
      height=height-headerSize.height;

      
      double norm,yStep,y;// norm scales the magnitude axis, yStep is the height of one frequency bin
   		if (isLinearMag) 
		{ 
			norm=width/maxMag;			// Linear Magnitude (i.e., not dB) is scaled by maxMag
		}
		else
		{
			norm=width/(colorNormalizer);  // DECIBEL Magnitude is scaled by the color normalizer
		}
	   // Both modes use the bin count of specFramesLog, so both arrays need the same number of
	   // bins; e.g. height 500 over 250 bins gives 2 pixels per bin.
	   yStep=height/specFramesLog.length;

      int k;
      
      g.setColor(Color.green);
      g.setStroke(new BasicStroke(.01f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
      
		if(isLinearMag)
		{
			y=height;
	      	// linear m
	     	for(k=0;k<specFramesLinear.length-1;k++,y=y-yStep)
	      	{
	         	// Magnitude runs along the horizontal axis, and frequency runs up the vertical
	         	// one.
	         	g.draw(new Line2D.Double(specFramesLinear[k][frameNumber]*norm,y,specFramesLinear[k+1][frameNumber]*norm,y-yStep)); // connect the dots
	      	}
			
		} else {
			y=height;
	      	// dB m
	   		for(k=0;k<specFramesLog.length-1;k++,y=y-yStep)
	      	{
				g.draw(new Line2D.Double(specFramesLog[k][frameNumber]*norm,y,specFramesLog[k+1][frameNumber]*norm,y-yStep));
	      	}
		}
   }



   private void initComponent()
   {
	  isLinearMag=false;					// start with the magnitude in decibels
	  // displaySize is used as both minimum and preferred size.
	  setMinimumSize(displaySize);
      setPreferredSize(displaySize);
      setMinimumSize(displaySize);
	  
      setLayout(new BorderLayout());

      setDoubleBuffered(true);
      oldDimension= new Dimension(0,0);
      // The drawing area must exist before the scroll pane that wraps it.
      drawingArea=paintComponentModule();
      scroller=new JScrollPane(drawingArea);
      scroller.setWheelScrollingEnabled(true);
      // Headers are created here; paintFFT reads their sizes, so this must run before the first
      // paint.
      initScrollerHeaders(scroller);
      add(scroller,BorderLayout.CENTER);
   }


   private void initScrollerHeaders(JScrollPane scroller)
	   {
	  
	  columnView=new ColumnRowHeader(ColumnRowHeader.HORIZONTAL,displaySize,scroller,fs,ColumnRowHeader.FFT_ANIMATION_MODE);
	  columnView.setUnits("dB","lin");
      columnView.setMinMag(minMag);
      columnView.setDynamicRange(maxMag);
      columnView.setNumOfLines(2);
      columnView.setPreferredHRightEndOffset(34);
	  columnView.setJPanelInstance(specgram);			// hand the spectrogram panel to the header
	  
      rowView=new ColumnRowHeader(ColumnRowHeader.VERTICAL,displaySize,scroller,fs,ColumnRowHeader.FFT_ANIMATION_MODE);
	  rowView.setUnits("Hz","bin");
      rowView.setNumOfLines(10);
	  columnView.setToggleButtons("A","M",Color.GREEN,Color.CYAN,false,true);
      
	  }

   private JPanel paintComponentModule()
   {
      return new JPanel()
      {
         protected void paintComponent(Graphics g)
         {
            super.paintComponent(g);
            size=this.getSize();
            // Redraws only on request or a height change; a width-only change reuses the cached
            // image.
            if(repaintPlot==true||size.height!=oldDimension.height)
            {
               // Header sizes are updated on the first paint and on height changes only.
               if(firstTime==true||size.height!=oldDimension.height)
                  paintColumnRowHeader(size);

    	          // here we simply create an image and paint it on the screen, this way we don't do 
               // the expensive drawing operations every time.  

               scaledImage=createImage(size.width,size.height);
               Graphics2D g2=(Graphics2D)scaledImage.getGraphics();
               g2.setBackground(Color.DARK_GRAY);
               g2.clearRect(0,0,size.width,size.height);
               g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            	// here is where we scale and paint the FFT
                  paintFFT(g2);
               paintGrid(g2,10,size);
               g2.dispose();
               oldDimension=size;            
            }
            // Cleared after any paint, so headers are not resized again unless the height changes.
            firstTime=false;
            repaintPlot=false;
            g.drawImage(scaledImage,0,0,this);
         }
      };
   }

   final void paintColumnRowHeader(Dimension size)
   {
      rowView.updateHeaderSizes(size);
      columnView.updateHeaderSizes(size);
   }

   public void setupGridBag(GridBagLayout gLayout,GridBagConstraints c)
   {
      gLayout.setConstraints(this,c);
   }

   /**
    *
    * Gives the drawing area the focus when the mouse is pressed
    */
   static class MyListener extends MouseInputAdapter
   {
      private final DataViewJPanelSpecgramFFT fft;
      MyListener(DataViewJPanelSpecgramFFT fft)
      {
         this.fft=fft;
      }

      public void mouseClicked(MouseEvent e)
      { }
      public void mousePressed(MouseEvent e)
      {
         fft.drawingArea.requestFocus();
      }
      public void mouseDragged(MouseEvent evt)
      { }
      public void mouseReleased(MouseEvent evt)
      { }
      public void mouseExited(MouseEvent evt)
      { }
      public void mouseMoved(MouseEvent evt)
      { }
   }

   /**
    *
    * @param frameNum the spectrogram frame to show
    * @return always false
    */
   public boolean updateFFT(int frameNum)
   {
	   boolean fftDone=false;
      frameNumber=frameNum;
      repaintPlot=true;
      drawingArea.repaint();
      return fftDone;
   }

   boolean firstTime=true;

	// Call me to update column header
   public void updateFFTHeader(float maxMag,float minMag, boolean isLinearMag)
	{
	   this.maxMag=maxMag;
	   this.minMag=minMag;
	   this.isLinearMag=isLinearMag;
	   columnView.setMinMag(minMag);
	   columnView.setDynamicRange(maxMag);
		
	   // redraw the column header for the chosen magnitude
	   if(this.isLinearMag) 
		{
		 columnView.drawColumnHeader(false);   // linear


		} else {

		 columnView.drawColumnHeader(true);    // Decibel
	   }  
	}


private float[][] specFramesLog=null;
private double[][] specFramesLinear=null;
private int frameNumber;				// frame drawn by paintFFT
private Dimension displaySize;
private int colorNormalizer;
private double width,height,norm;
private float maxMag,minMag;			// updated by updateFFTHeader
private int fs;
private JPanel drawingArea;
private ColumnRowHeader columnView;
private ColumnRowHeader rowView;

private JToggleButton toggleButtonFreq; 
private JToggleButton toggleButtonTime; 

private JScrollPane scroller;
private GridBagConstraints gridBagConstraints;
private boolean isLinearMag;			// true for linear magnitude, false for decibels
private DataViewJPanelSpectrogram specgram;


Dimension oldDimension,size;
Image scaledImage;
boolean repaintPlot;

}
