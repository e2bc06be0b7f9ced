/*
 * Runs a spectrogram of one signal through a parameter dialog. Constructing the manager opens a
 * DspDialog at once; its OK button calls processSpectrogram, which stores the parameters and
 * routes the command through processCommand to goSpectrogram. SpectrogramTask then computes the
 * spectrogram and shows it in a new frame that cannot shrink below its opening size.
 */
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

public class DspCommandManager
{
   private int stftLength,fftLength;
   private int numOfFrames;
   private double[] signal;
   private float overlapPercent;
   private short winLength;
   private String windowType;
   SignalProcessing dsp;
   private int fs;

   public DspCommandManager(double[] signal,int fs)
   {
      this.signal=signal;
      this.fs = fs;
      dsp=new SignalProcessing();
      spectrogramAnalysis();
   }

   /* pops up the parameter dialog; the dialog calls back processSpectrogram.
    * for now it's hardwired to spectrogram
    */

   public void spectrogramAnalysis()
   {
      new DspDialog(this,"spectrogram");
   }

   /**
    * Parameters are kept in fields because SpectrogramTask reads them from the enclosing instance.
    */
   public void processSpectrogram(int numOfFrames,short winLength,int fftLength,float overlapPercent,String windowType)
   {
      this.numOfFrames=numOfFrames;
      this.winLength=winLength;
      this.fftLength=fftLength;
      this.overlapPercent=overlapPercent;
      this.windowType=windowType;
      processCommand("spectrogram");
   }



   /*
   Computes the spectrogram and shows it in a new frame
   */
   class SpectrogramTask
	{
	   /**
	    * All work runs in the constructor on the calling thread; a null result ends it without
	    * opening a window.
	    */
	   public SpectrogramTask()
	   {
	      double[][] originalSpectrogram;
	      originalSpectrogram=dsp.spectrogram(signal,numOfFrames,winLength,fftLength,overlapPercent,fs,windowType);
	      if(originalSpectrogram==null)
	      return;
	   SpectrogramLayout lo=new SpectrogramLayout(originalSpectrogram,overlapPercent,winLength,fs,signal,windowType);
	      Dimension size=lo.getLayoutSize();
	      JFrame   jFrame1=new JFrame();
	      jFrame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	      jFrame1.getContentPane().add(lo);

	      jFrame1.setSize(size);     //then we set the size
	      jFrame1.show();            // then we show it
	      // Called after setSize so the captured minimum is the size just set.
	      setJFrameMinSize(jFrame1);

	   }
	}  // spectrogram executable
	void goSpectrogram ()
	{

	   new SpectrogramTask();
	}



/**
 * Only the exact string spectrogram starts work; other commands are ignored.
 */
public void processCommand(String commandString)
{
   if(commandString.compareTo("spectrogram") == 0)
   {
      goSpectrogram();
   }
   
}

   // keeps the frame from being resized below its initial size
   private void setJFrameMinSize(final JFrame jFrame)
   {
      final Dimension initSize=jFrame.getSize();
      jFrame.addComponentListener(new ComponentAdapter(){
         public void componentResized(ComponentEvent evt)
         {
            // Example: opened at 800 by 600 and dragged to 700 by 650, the frame is set to 800 by
            // 650.
            jFrame.setSize(jFrame.getWidth() < initSize.width? initSize.width : jFrame.getWidth()
            , jFrame.getHeight() < initSize.height? initSize.height : jFrame.getHeight());
         }});
   }

}
