/*
 * Builds a light-gray strip that shows a spectrogram's FFT and framing parameters in two titled
 * label/value grids. It also adds two combo boxes that switch the duration values between sample
 * counts, seconds and milliseconds. The constructor stores the inputs, registers the panel with
 * the spectrogram view and builds both grids through addCompForTitledBorder, then addComboBoxes
 * wires the selectors. Each grid alternates a label and a value, so row i's value sits at child
 * index 2i+1, and the update methods write to those fixed indexes. The time and millisec flags are
 * shared by both listeners and the cursor-label methods, and they decide the unit every redraw
 * uses.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

public class LargeInfoPanelSpecgram extends JPanel{
private Border paneEdge;
    /**
     * Value grids returned by addCompForBorder; the update methods address their children by fixed
     * index.
     */
    private Component infoCompSpec, infoCompFFT;
    private Dimension requestedSize, actualSize;
    private JComboBox comboBoxSamps, comboBoxTime;
    /**
     * Current display unit: time false means samples, and when time is true, millisec picks
     * milliseconds over seconds. addComboBoxes sets them to samples and milliseconds to match the
     * initial combo selections.
     */
    boolean time, millisec;
    /**
     * Spectrogram data; its row count is used as the FFT length and the length of row 0 as the
     * frame count, so it needs at least one row.
     */
    private double[][] specFrames;
    private int fs;
    private int winLength;
    private double [] theSignal;
    /**
     * Overlap as a fraction, e.g. 0.5, shown multiplied by 100 as a percentage.
     */
    private float overlapPercent;
    // The cursor time (in seconds) and frequency, shown as "0/00.000" until the mouse first moves.
    private String tString = "0", fString = "00.000";
    
    /**
     * specFrames_ must have at least one row, since specFrames_[0] is read to count frames.
     */
    public LargeInfoPanelSpecgram(Dimension requestedSize_, GridBagLayout gbag, GridBagConstraints gbc, DataViewJPanelSpectrogram dataViewJPanelSpectrogram, double [][] specFrames_, int winLength_, int fs_, double [] theSignal, float overlapPercent_, String windowTypeStr) {
        requestedSize = requestedSize_;
        specFrames = specFrames_; 
        fs = fs_;
        winLength = winLength_;
        this.theSignal = theSignal;
        overlapPercent = overlapPercent_;
        
        // Gives the spectrogram view a reference to this panel.
        dataViewJPanelSpectrogram.setLargeInfoPanel(this);
        gbag.setConstraints(this, gbc);
        actualSize = requestedSize_;
        setPreferredSize(actualSize);
        setMinimumSize(actualSize);
        // FlowLayout with zero gaps lays the spacer, the two grids and the combo panel left to
        // right in the order they are added.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
               
        setBackground(Color.LIGHT_GRAY);
        //set up the ~spacer
        EmptyJPanel leftSpacer = new EmptyJPanel(new Dimension(50, requestedSize.height), gbag, gbc, Color.LIGHT_GRAY);
	// A 50-pixel-wide spacer at the full requested height keeps the grids off the left edge.
	add(leftSpacer);
       

	// set the border of the panel
	paneEdge = BorderFactory.createEmptyBorder(0,0,0,0);
	setBorder(paneEdge);
       
 // add computational information
        String [] bordertitleFFT = new String [5];
        Object [] valuesFFT = new Object [5];
        // Rows are filled in this order so the duration values land at fixed indexes: FFT length
        // at child 1 and window length at child 3, which the unit listeners overwrite.
        bordertitleFFT[0] = "FFT Length";   valuesFFT[0] = new Integer(specFrames_.length);
        bordertitleFFT[1] = "Window Length";   valuesFFT[1] = new Integer(winLength_);
        // Frequency resolution is fs divided by the FFT length; e.g. 8000 Hz over 256 bins gives
        // 31.25 Hz.
        bordertitleFFT[2] = "Frequency Resolution";   valuesFFT[2] = new Double((double)(fs_)/(double)(specFrames_.length));
        bordertitleFFT[3] = "Sampling Rate";   valuesFFT[3] = new Integer(fs_);
        // A window-type string that does not parse as a number is shown as a plain label rather
        // than a formatted field.
        bordertitleFFT[4] = "Window Type"; valuesFFT[4] = new String(windowTypeStr);
        TitledBorder appBorderFFT = BorderFactory.createTitledBorder("FFT parameters");
        infoCompFFT = addCompForTitledBorder(appBorderFFT, bordertitleFFT, valuesFFT, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, this);
        
  // now, add other title borders
        // now add the spectrogram information component
        String [] bordertitleSpec = new String [5];
        Object [] valuesSpec = new Object [5];
        // In this grid, signal length is child 1, overlap child 3, frame count child 5, time
        // resolution child 7 and the cursor text child 9.
        bordertitleSpec[0] = "Signal Length";   valuesSpec[0] = new Double((double)(theSignal.length));
        bordertitleSpec[1] = "Window Overlap (%) ";   valuesSpec[1] = new Float((float)(overlapPercent_*100));
        bordertitleSpec[2] = "Number of Frames";   valuesSpec[2] = new Integer(specFrames_[0].length);
        // Time resolution is the hop in samples, FFT length times (1 - overlap); e.g. 256 with 0.5
        // overlap gives 128.
        bordertitleSpec[3] = "Time Resolution";   valuesSpec[3] = new Double((double)(specFrames_.length*(1-overlapPercent_)));
        // "0/00.000" does not parse as a double, so isNumber routes it to a JLabel, which is what
        // updateCompJLabel casts child 9 to.
        bordertitleSpec[4] = "Time/Frequency"; valuesSpec[4] = new String("0/"+"00.000");
        TitledBorder appBorderSpec = BorderFactory.createTitledBorder("Spectrogram Info");
        infoCompSpec = addCompForTitledBorder(appBorderSpec, bordertitleSpec, valuesSpec, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, this);
                       
        // Called last because the combo listeners write into infoCompFFT and infoCompSpec, which
        // must already exist.
        addComboBoxes();
        
}
    /**
     * Builds the two-row selector panel: the samples/time box on top, enabled, and the sec/ms box
     * below, disabled while samples are shown.
     */
    void  addComboBoxes(){
        JPanel comboPanel = new JPanel(new GridLayout(2, 1), false);
        //for first combobox, samps or time
        time = false; millisec = true;
        
        JLabel comboLabel = new JLabel("samples", JLabel.LEFT);
        comboLabel.setFont(new Font("Helvetica",Font.PLAIN,10));
        
        String[] comboBox1Str = new String[2];
        comboBox1Str[0] = "samples";
        comboBox1Str[1] = "time";
        comboBoxSamps = new JComboBox(comboBox1Str);
        
        // The selection is set before the listener is attached, so setup fires no update;
        // comboBoxTime is still null at this point.
        addComboBoxes(comboBox1Str,0, comboPanel, true, comboBoxSamps);
                
        // add action listener to comboBox1Str
        comboBoxSamps.addActionListener(new ActionListener(){
            // Choosing "time" converts the duration fields by dividing by fs and, for ms, also
            // multiplying by 1000; any other choice restores raw sample counts. Overlap and frame
            // count are left unchanged. updateCompJLabel(9) then redraws the cursor text in the
            // new unit.
            public void actionPerformed(ActionEvent event) {
                JComboBox combo = (JComboBox)event.getSource();
                String comboText = (String)combo.getSelectedItem();
                if(comboText.compareTo("time")==0){
                    time = true;
                    comboBoxTime.setEnabled(true);
                    if(millisec){
                        // E.g. an FFT length of 256 at 8000 Hz shows as 256/8000*1000 = 32 ms.
                        updateCompTextField(1, ((float)(specFrames.length))/(float)(fs)*(1000), infoCompFFT);
                        updateCompTextField(3, ((float)(winLength))/(float)(fs)*(1000), infoCompFFT);                                                
                        updateCompTextField(1,((float)(theSignal.length))/(float)(fs)*1000, infoCompSpec);
                        updateCompTextField(7, (specFrames.length*(1-overlapPercent))/(float)(fs)*(1000), infoCompSpec);
            // now, for dealing with strings 
                        updateCompJLabel(9);  
                    }
                    else{
                        updateCompTextField(1, ((float)(specFrames.length))/(float)(fs), infoCompFFT);
                        updateCompTextField(3, ((float)(winLength))/(float)(fs), infoCompFFT);
                        updateCompTextField(1,((float)(theSignal.length))/(float)(fs), infoCompSpec);
                        updateCompTextField(7, (specFrames.length*(1-overlapPercent))/(float)(fs), infoCompSpec);
            // now, for dealing with strings 
                        updateCompJLabel(9);                         
                    }
                }
                else{
                    time = false;
                    // Back in samples, time resolution again shows the hop, FFT length times (1 -
                    // overlap).
                    updateCompTextField(1, specFrames.length, infoCompFFT);
                    updateCompTextField(3, winLength, infoCompFFT);
                    updateCompTextField(1,theSignal.length, infoCompSpec);
                    updateCompTextField(7, specFrames.length*(1-overlapPercent), infoCompSpec);
            // now, for dealing with strings 
                    comboBoxTime.setEnabled(false);
                    updateCompJLabel(9);                        
                }
            }
        });
        
        String[] comboBox2Str = new String[2];
        comboBox2Str[0] = "sec";
        comboBox2Str[1] = "ms";
        comboBoxTime = new JComboBox(comboBox2Str);
        
        // Index 1 preselects "ms", matching millisec = true; the box stays disabled until "time"
        // is chosen.
        addComboBoxes(comboBox2Str, 1, comboPanel, false, comboBoxTime);
        
        // add action listener to combo box
        comboBoxTime.addActionListener(new ActionListener(){
            // Switches the same four duration fields between seconds and milliseconds, then
            // redraws the cursor text. The user can only reach this box while time mode is on,
            // because it is disabled otherwise.
            public void actionPerformed(ActionEvent event) {
                JComboBox combo = (JComboBox)event.getSource();
                String comboText = (String)combo.getSelectedItem();
                if(comboText.compareTo("ms")==0){
                    millisec = true;
                    updateCompTextField(1, ((float)(specFrames.length))/(float)(fs)*(1000), infoCompFFT);
                    updateCompTextField(3, ((float)(winLength))/(float)(fs)*(1000), infoCompFFT);                        
                    updateCompTextField(1,((float)(theSignal.length))/(float)(fs)*1000, infoCompSpec);
                    updateCompTextField(7, (specFrames.length*(1-overlapPercent))/(float)(fs)*(1000), infoCompSpec);
            // now, for dealing with strings 
                    updateCompJLabel(9);
                }
                else{
                    millisec = false;
                    updateCompTextField(1, ((float)(specFrames.length))/(float)(fs), infoCompFFT);
                    updateCompTextField(3, ((float)(winLength))/(float)(fs), infoCompFFT);
                    updateCompTextField(1,((float)(theSignal.length))/(float)(fs), infoCompSpec);
                    updateCompTextField(7, (specFrames.length*(1-overlapPercent))/(float)(fs), infoCompSpec);
            // now, for dealing with strings 
                    updateCompJLabel(9);
                }
            }
        });
       
        add(comboPanel);
 
    }     
    /**
     * Applies the small font, preselects index which and sets the enabled state, then adds combo
     * to comboBoxPanel; comboBoxStr is not read.
     */
    void addComboBoxes(String[] comboBoxStr, int which, JPanel comboBoxPanel, boolean enabled, JComboBox combo){
        combo.setFont(new Font("Helvetica",Font.PLAIN,10));
        combo.setSelectedIndex(which);
        combo.setEnabled(enabled);
        comboBoxPanel.add(combo);
    }   
    /**
     * Builds a two-column grid with one row per title: the title label, then either a read-only
     * right-aligned numeric field or, for a value whose string does not parse as a number, a
     * right-aligned label. A 10-pixel-high rigid area and the grid are added to parentComp, and
     * the grid is returned. values needs at least as many entries as bordertitle.
     */
    JPanel addCompForBorder(Border border, String [] bordertitle, Object [] values, Container parentComp) {
      
       JPanel infoComp  = new JPanel(new GridLayout(0, 2), false);        
        // create a special formatter for JTextField
        NumberFormat formatter = NumberFormat.getNumberInstance();
        // Shown values keep all their integer digits and at most three fraction digits.
        formatter.setMaximumFractionDigits(3);
        formatter.setMaximumIntegerDigits(Integer.MAX_VALUE);
        NumberFormatter numberFormatter = new NumberFormatter(formatter);
        // Rejects text the formatter cannot parse and commits each valid edit at once; the fields
        // are also made non-editable below.
        numberFormatter.setAllowsInvalid(false); //this is the key!!
        numberFormatter.setCommitsOnValidEdit(true);

        for(int i=0; i<bordertitle.length; i++){
            JLabel infoLabel = new JLabel(bordertitle[i], JLabel.LEFT);
                infoLabel.setFont(new Font("Helvetica",Font.PLAIN,10));
            infoComp.add(infoLabel);
            
            // All fields in this grid share the one formatter, so they follow the same
            // three-fraction-digit rule.
            JFormattedTextField infoField = new JFormattedTextField(numberFormatter);
            infoField.setEditable(false);
            infoField.setHorizontalAlignment(JFormattedTextField.RIGHT);
            infoField.setFont(new Font("Helvetica",Font.PLAIN,10));
            if(isNumber(values[i]))
            {
                infoField.setValue(values[i]);
                infoComp.add(infoField);
            }
            else{
                JLabel infoLabelNan = new JLabel(values[i].toString(), JLabel.RIGHT);
                infoLabelNan.setFont(new Font("Helvetica",Font.PLAIN,10));
                infoComp.add(infoLabelNan);                
            }
        }
		
        infoComp.setBorder(border);
        infoComp.setBackground(Color.LIGHT_GRAY); 
	//add spacing before and after
        parentComp.add(Box.createRigidArea(new Dimension(0,10)));
        parentComp.add(infoComp);
	return infoComp;
   }
 
    /**
     * Sets the title's justification and position on appBorder, then builds the grid with it as
     * the border.
     */
    JPanel addCompForTitledBorder(TitledBorder appBorder, String [] bordertitle, Object [] values, int justification, int position, Container parentComp) {

	appBorder.setTitleJustification(justification);
	appBorder.setTitlePosition(position);

	return addCompForBorder(appBorder, bordertitle, values, parentComp);
    } 
    
    // true if the value's string form parses as a double
  boolean isNumber(Object value){
    boolean truth = true;
    // A null value throws from toString, outside the try, so callers must pass non-null values.
    String valueStr = value.toString();
    try{
        // Any parse failure, such as on "0/00.000", makes the result false.
        Double.valueOf(valueStr);
    } catch(Exception e){
       truth = false;
    }   
    return truth;
    
  }  
    
    /**
     * component_ must index a numeric JFormattedTextField child of Comp_, i.e. the odd index of a
     * row holding a number; a JLabel there throws ClassCastException. The value is boxed as a
     * Float.
     */
    public void updateCompTextField(int component_, float newValue, Component Comp_){
     JPanel panel = (JPanel)Comp_;          
          ((JFormattedTextField)panel.getComponent(component_)).setValue(new Float(newValue));
    }
    /**
     * Redraws the cursor time/frequency using the strings last stored by the three-argument
     * overload, or the initial ones. tString is read as seconds.
     */
    public void updateCompJLabel(int component_){
	if(time){
            if(millisec)
            {
                NumberFormat threeDecimalFormat = NumberFormat.getInstance();
                threeDecimalFormat.setMaximumFractionDigits(3);
                // tString holds seconds, so it is scaled by 1000 and formatted in the default
                // locale to at most three fraction digits; e.g. "0.0125" shows as 12.5.
                String newString = threeDecimalFormat.format(Double.parseDouble(tString)*(double)(1000)) + "/" + fString;
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(newString);
            }
            else{
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(tString + "/" + fString);
            }
        }
	else{
            NumberFormat threeDecimalFormat = NumberFormat.getInstance();
                threeDecimalFormat.setMaximumFractionDigits(3);
                // In sample mode the seconds are turned into a whole sample index by truncation;
                // e.g. "0.5" at 8000 Hz gives 4000, possibly with locale grouping.
                String newString = threeDecimalFormat.format((int)(Double.parseDouble(tString)*fs)) + "/" + fString;
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(newString);
            
	}
        
    }
   /**
    * Stores the new cursor strings first, so that a later unit change can redraw them through the
    * one-argument overload, then renders them the same way. tString must parse as a double in
    * millisecond and sample modes, or parseDouble throws NumberFormatException.
    */
   public void updateCompJLabel(int component_, String tString,  String fString){
        this.tString = tString;
        this.fString = fString;
	if(time)
        {
            if(millisec){
                NumberFormat threeDecimalFormat = NumberFormat.getInstance();
                threeDecimalFormat.setMaximumFractionDigits(3);
                String newString = threeDecimalFormat.format(Double.parseDouble(tString)*(double)(1000)) + "/" + fString;
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(newString);
            }
            else{
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(tString + "/" + fString);
            }
        }
	else
        {
            NumberFormat threeDecimalFormat = NumberFormat.getInstance();
                threeDecimalFormat.setMaximumFractionDigits(3);
                String newString = threeDecimalFormat.format((int)(Double.parseDouble(tString)*fs)) + "/" + fString;
                    ((JLabel)((JPanel)infoCompSpec).getComponent(component_)).setText(newString);
        }
   }
}
