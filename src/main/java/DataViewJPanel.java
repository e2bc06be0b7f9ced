/*
 * Plots a sampled signal as a green trace over a gray grid on a dark panel, caching the drawing in
 * an off-screen image. The constructors copy the samples into a float array through initView,
 * which also finds the peak used for vertical scaling and, for 5000 or more samples, calls
 * quikView to choose a decimation step. paintComponent rebuilds the image only when the size
 * changed or repaintPlot was set. A mouse listener turns the cursor position into xAxis and yAxis
 * using the width and norm left by the last paintWave.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class DataViewJPanel extends JPanel implements DataViewInterface
{
   public DataViewJPanel(double nums[])
   {
      initView(nums);
   }

   public DataViewJPanel(double nums[],double tuneable)
   {
      initView(nums);
      // The mouse listener reads conversionOffset and fs when events arrive, so setting them after
      // initView still takes effect.
      conversionOffset=tuneable;
   }

   public DataViewJPanel(double nums[],double tuneable,int samplingFreq)
   {

      initView(nums);
      conversionOffset=tuneable;
      fs=samplingFreq;
   }

   public DataViewJPanel(double[][]nums,double  samplingFreq,int size)
   {

   }




/***********************************************************************
* PAINT THE COMPONENT
*
*
***********************************************************************/

   public void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      Dimension size=getSize();
      // Reuses the cached image unless quikView asked for a redraw or the size differs from the
      // one it was drawn at; oldDimension starts at 0 by 0, so the first real paint rebuilds it.
      if(repaintPlot!=true && size.height==oldDimension.height
         && size.width==oldDimension.width)
{
   g.drawImage(scaledImage,0,0,this);
   return;
   }
      Graphics2D g2d=(Graphics2D)g;

         // here we simply create an image and paint it on the screen, this way we don't do 
         // the expensive drawing operations every time.  

   scaledImage=createImage(size.width,size.height);
   Graphics2D g2=(Graphics2D)scaledImage.getGraphics();
   g2.setBackground(Color.DARK_GRAY);
   g2.clearRect(0,0,size.width,size.height);


         //  here is where we scale and paint the wave
   paintWave(g2);
      // The grid is drawn after the wave so its lines sit on top of the trace.
      paintGrid(g2,8,size);
      g2.dispose();
      oldDimension=size;
      // Cleared only once the new image is complete, so the next paint at this size takes the
      // cheap path.
      repaintPlot=false;
      g.drawImage(scaledImage,0,0,this);

   }

/***********************************************************************
* paintWave is resposible for painting the signal and scaling it to fit the window
***********************************************************************/

   private void paintWave(Graphics2D g)
   {
      width=this.getWidth();
      height=this.getHeight();
      // The plot keeps a 10 pixel left margin and 20 pixels of vertical margin; the reduced width
      // is also what the mouse listener divides by.
      width=width-xLeft;
      height=height-yNorm;

      // Example: a 300 pixel high panel leaves height 280; with a peak of 2.0, norm is 140, so a
      // sample of 1.0 is drawn at y = 140 + 10 = 150.
      norm=height/maxValue;
      xInc=width/scaledLength;
      g.setColor(Color.green);
      inc=xLeft;

      // Steps by viewScaler and stops before index+viewScaler would pass the end; with 8 samples
      // and step 2 the segments are 0-2, 2-4 and 4-6, so sample 7 is not drawn.
      for(index=0;index<signalForView.length-viewScaler;index=index+viewScaler)
      {
         g.draw(new Line2D.Double(inc,norm*signalForView[index]+yBottom,inc+xInc,norm*signalForView[index+viewScaler]+yBottom));
         inc=inc+xInc;
      }

   }

   private void initView(final double[] nums)
   {
      signalForView=new float[nums.length];
      for(index=0;index<signalForView.length;++index)
         signalForView[index]=(float)nums[index];
      setLayout(new BorderLayout());
      setBackground(Color.darkGray);
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                                                   createRaisedBevelBorder(),
                                                   BorderFactory.
                                                   createRaisedBevelBorder()));
      setDoubleBuffered(true);
      addMouseMotionListener(new MouseMotionAdapter(){
                                public void mouseMoved(MouseEvent me)
                                {
                                   // Maps the cursor pixel to seconds: with 44100 samples, fs
                                   // 44100 and width 490, x = 245 gives 245*44100/(490*44100) =
                                   // 0.5.
                                   xAxis=(float)(me.getX()*nums.length/(width*fs));
                                   // Inverts the vertical scaling by dividing the pixel row by
                                   // norm, negating it and subtracting conversionOffset.
                                   yAxis=(float)(-1*(me.getY()/norm)-conversionOffset);
                                }});

      xLeft=10;
      yBottom=10;
      yNorm=20;

      maxValue=maxValue();
      zoomIn=false;
      zoomOut=false;
      init=false;
      quikView=false;
      viewScaler=1;
      scaledLength=signalForView.length;
      // Signals under 5000 samples keep step 1 and leave init false.
      if(signalForView.length<5000)
      {
         //  short signals are drawn at full resolution
         oldDimension= new Dimension(0,0);
         return;
      }
      quikView();

      oldDimension= new Dimension(0,0);
         // Set last so the quikView call above returns before repainting while the panel is still
         // being built.
         init=true;

   }

   /**
    * Draws evenly spaced horizontal lines from the top edge; 8 lines on a 400 pixel panel land at
    * y = 0, 50, ..., 350, with none at the bottom.
    */
   private void paintGrid(Graphics2D g,int numOfLines,Dimension size)
   {
      g.setColor(Color.GRAY);

      g.setStroke(new BasicStroke(0.5f));
      double lineSpacing=(double)size.height/numOfLines;
      for(int line=0;line<numOfLines;++line)
         g.draw(new Line2D.Double(0.0,lineSpacing*line,size.width,lineSpacing*line));

   }

   /**
    * Returns the largest sample, which paintWave divides the plot height by; it reads element 0
    * first, so the signal needs at least one sample, and it reuses the shared index field as its
    * counter.
    */
   private float maxValue()
   {
      float maxValue=signalForView[0];
      for(index=0;index<signalForView.length;++index)
      {
         if(maxValue < signalForView[index])
            maxValue=signalForView[index];

      }
      return maxValue;
   }

   private boolean zoomIn()
   {
      return zoomIn;
}
      private boolean zoomOut()
      {
         return zoomOut;
   }

   /**
    * Toggles between the full-resolution view and a decimated one whose step keeps the drawn
    * points at or below quickViewLimit.
    */
   public void quikView()
   {
      if(quikView==true) // already downsampled: switch back to the full-resolution view
      {
         viewScaler=1;
         scaledLength=signalForView.length;
         quikView=false;
         repaintPlot=true;
         repaint();
         return;
      }
      // Doubles the step until few enough points remain: 50000 samples give steps 2, 4, 8 and
      // scaledLength 25000, 12500, 6250.
      while(scaledLength>quickViewLimit)
      {
         viewScaler=viewScaler*2;
         scaledLength=signalForView.length/viewScaler;
      }
      if(viewScaler*scaledLength>signalForView.length)  // prevents the viewScaler from missing the end of the data
      {
         viewScaler=viewScaler>>2;
         scaledLength=signalForView.length/viewScaler;
      }
      // Only a real decimation marks the view as quick, so a call that kept step 1 does not toggle
      // back on the next call.
      if(viewScaler>1)
         quikView=true;
      if(init==false)
         return;
// Forces paintComponent to rebuild the image although the size is unchanged.
repaintPlot=true;
repaint();
}

public void logView()
{
}
   public void linearView()
   {
   }

float[] signalForView=null;
private int newSize,index,j,xOff;
/**
 * Usable plot width from the last paintWave, read by the mouse listener; 0 until the first paint.
 */
double width;
private double height;
double norm;
private double inc,xInc;
private int xLeft,yBottom,yNorm;
private double gridScaler,maxValue,upperLimit;
private boolean zoomIn,zoomOut,quikView;
private int viewScaler,scaledLength;
private boolean init;
private final int quickViewLimit=10000; // maximum number of points drawn in the quick view
double conversionOffset;
float xAxis,yAxis;
float fs;
private Image scaledImage;
private Dimension oldDimension;
private boolean repaintPlot=false;

private ColumnRowHeader columnView;
private ColumnRowHeader rowView;
}
