/**
* Implementation of a simple delay classes necessary for various DSP routines
* Use FEEDFORWARD delays when you
* have an input and an output with no feedback, usually convolution.
* FEEDBACK delays output is based on the last delayed count, usually used
* in a recursion routine.
**/

public class Delay{
   private static int NULL=0,FEEDFORWARD=1,FEEDBACK=2;
   private int length=0;
   private double[] buffer=null;
   private int current,delayType=Delay.NULL;
   /**
    * Requires the buffer to be allocated by set(value,length) first; otherwise buffer is null.
    */
   public void set(double value)
   {
      buffer[current++]=value;
      if(current>=length)
         current=0;
   }
   /**
    * The first call on the delay fixes its type; a feedforward delay gets one extra slot, e.g.
    * length 4 gives 5 slots.
    */
   public void set(double value,int length)
   {
      if(delayType==Delay.NULL)
         delayType=Delay.FEEDFORWARD;
      if(delayType==Delay.FEEDFORWARD)
         this.length=length + 1;
      else this.length=length;
      if(buffer==null)
         init(this.length);
      buffer[current++]=value;
      if(current>=this.length)
         current=0;
   }

   public void set(int length)
   {
      this.length=length;
   }
   /**
    * Calling this before any set marks the delay FEEDBACK; it returns 0 until a buffer exists.
    */
   public double value()
   {
      if(delayType==Delay.NULL)
         delayType=Delay.FEEDBACK;
      if(buffer==null)
         return 0.0;
      // The slot about to be overwritten holds the oldest sample, so read-then-set (feedback) and
      // set-then-read (feedforward) both give a delay of length samples.
      return buffer[current];
   }

   public int length()
   {
      return length;
   }
   private void init(int length)
   {
      this.length=length;
      buffer=new double[length];
      current=0;
      for(int i=0;i<length;++i)
         buffer[i]=0.0;
   }
}
