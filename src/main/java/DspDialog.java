/*
 * Collects spectrogram parameters in a window of label and control pairs and passes them to a
 * DspCommandManager. The constructor sets the title and row count in setupCommand, then
 * popUpWindow fills a separate JFrame, not the dialog itself, and shows it. Entered values live in
 * static fields, so each new window opens with the choices made in the previous one. OK closes the
 * window, parses the texts and calls processSpectrogram; Cancel only closes it.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DspDialog extends JDialog
{
   private DspCommandManager dspManager;
   private JFrame frame;
   private String commandType;
   private int numOfParam;

   public DspDialog(DspCommandManager dspManager,String commandType)
   {
      this.dspManager=dspManager;
      this.commandType=commandType;
      setupCommand();
      popUpWindow();
   }

   public void popUpWindow()
   {

      // Six parameters plus the info and button rows give 8 rows of 2; the five spectrogram pairs
      // and the two extra rows fill 7, leaving the last empty.
      frame.getContentPane().setLayout(new GridLayout(numOfParam+2,2));
      frame.setSize(new Dimension(200,200));
      // The finally block still adds the info and button rows and shows the window if adding the
      // controls throws; for any other command type the window holds only those rows.
      try
      {
         if(commandType.compareTo("spectrogram")==0)
            addSpectrogramControls(frame.getContentPane());
      }
      finally
      {
         addInfo(frame.getContentPane());
         addOkCancel(frame.getContentPane());
         frame.setVisible(true);
      }
   }

   private void setupCommand()
   {
      numOfParam=6;
      frame=new JFrame("Spectrogram");
   }

   private JComboBox dspCBox(String labels[],int selectedIndex)
   {
      JComboBox combo=new JComboBox(labels);
      combo.setSelectedIndex(selectedIndex);
      combo.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            JComboBox cb =(JComboBox)evt.getSource();
            String item =(String)cb.getSelectedItem();
         }
      });
      return combo;
   }

   private void addSpectrogramControls(Container cont)
   {
      JLabel label;
      label= new JLabel("Number of Frames");
      label.setBorder(BorderFactory.createEtchedBorder());
      cont.add(label);
      textField[0]=new JTextField(spectrogramNumOfFramesChoice);
      // Enter stores the text, but spectrogramCommand rereads all three fields, so text typed
      // without pressing Enter is used as well.
      textField[0].addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            spectrogramNumOfFramesChoice=textField[0].getText();
         }
      });
      cont.add(textField[0]);

      label= new JLabel("Window Length");
      label.setBorder(BorderFactory.createEtchedBorder());
      cont.add(label);
      textField[1]=new JTextField(spectrogramWindowLengthChoice);
      textField[1].addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            spectrogramWindowLengthChoice=textField[1].getText();
         }
      });
      cont.add(textField[1]);

      String[] fftLengthChoices = {"64", "128", "256","512","1024","2048","4096","8192","16384"};
      label= new JLabel("FFT Length");
      label.setBorder(BorderFactory.createEtchedBorder());
      cont.add(label);
      final JComboBox fftLengthBox = new JComboBox(fftLengthChoices);
      // The saved index must point at the same entry as spectrogramFftLengthChoice; the default 5
      // selects 2048 in the list above.
      fftLengthBox.setSelectedIndex(spectrogramFftLengthIdx);
      fftLengthBox.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            JComboBox cb =(JComboBox)evt.getSource();
            // The string feeds the command and the index preselects the entry next time, so both
            // are updated together.
            spectrogramFftLengthChoice =(String)cb.getSelectedItem();
            spectrogramFftLengthIdx=cb.getSelectedIndex();
         }
      });
      cont.add(fftLengthBox);


      label= new JLabel("Window overlap %");
      label.setBorder(BorderFactory.createEtchedBorder());
      cont.add(label);
      textField[2]=new JTextField(spectrogramWinOverlapChoice);
      textField[2].addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            spectrogramWinOverlapChoice=textField[2].getText();
         }
      });
      cont.add(textField[2]);

      String[] windowTypeChoices = {"hanning","hamming", "blackman", "rectangular"};
      label= new JLabel("Window Type");
      label.setBorder(BorderFactory.createEtchedBorder());
      cont.add(label);
      final JComboBox windowTypeBox = new JComboBox(windowTypeChoices);
      // Index 0 is hanning, matching the default spectrogramWinChoice.
      windowTypeBox.setSelectedIndex(spectrogramWinIdx);
      windowTypeBox.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            JComboBox cb =(JComboBox)evt.getSource();
            spectrogramWinChoice =(String)cb.getSelectedItem();
            spectrogramWinIdx=cb.getSelectedIndex();
         }
      });
      cont.add(windowTypeBox);

   }
   private void addInfo(Container cont)
   {
      cont.add(new JLabel(" Information ..."));
      cont.add(new JLabel(" Information ..."));
   }
   private void addOkCancel(Container cont)
   {
      JButton button=new JButton("OK");
      button.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            // Disposed before parsing, so a parse failure leaves no window open; the text fields
            // can still be read after dispose.
            frame.dispose();
            if(commandType.compareTo("spectrogram")==0)
               spectrogramCommand();
         }
      });
      cont.add(button);
      button=new JButton("Cancel");
      button.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent evt)
         {
            frame.dispose();
         }
      });
      cont.add(button);

   }

   /**
    * A non-numeric entry throws NumberFormatException, as does a window length outside the short
    * range such as 40000. The overlap is entered in percent and divided by 100, so 50 becomes 0.5.
    */
   private void spectrogramCommand()
   {
      spectrogramNumOfFramesChoice=textField[0].getText();
      spectrogramWindowLengthChoice=textField[1].getText();
      spectrogramWinOverlapChoice=textField[2].getText();

      dspManager.processSpectrogram(Integer.valueOf(spectrogramNumOfFramesChoice)
                                    , Short.valueOf(spectrogramWindowLengthChoice)
                                    , Integer.valueOf(spectrogramFftLengthChoice)
                                    , Float.valueOf(spectrogramWinOverlapChoice)/100.f
                                    , spectrogramWinChoice);


   }
   private JTextField[] textField=new JTextField[10];
   /**
    * Static so the last choices carry into the next dialog opened in the same run.
    */
   private static int spectrogramFftLengthIdx=5;
   private static int spectrogramWinIdx=0;
   private static String spectrogramNumOfFramesChoice="2000";
   private static String spectrogramWindowLengthChoice="1024";
   private static String spectrogramFftLengthChoice="2048";
   private static String spectrogramWinOverlapChoice="50";
   private static String spectrogramWinChoice="hanning";
}
