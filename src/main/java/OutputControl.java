/*
 * Builds a grey Swing panel of output settings (sampling rate, bit size, channel count and
 * duration) plus save, play, waveform and spectrogram icon buttons. Each button's listener only
 * forwards its event to the MainControl given at construction, together with an action code, so
 * all real work happens in the controller. The getters turn the current selections and text into
 * numbers for that controller. The setters map incoming strings back onto combo-box indexes or
 * field text. Every accessor reads components created in init, which the constructor runs.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * OutputControl.java
 * 
 * PropertyPane of sampling rate properties (rate and numberChannels)
 * and bitSize (16 or 8) with Save, Play, Waveform, and Spectral buttons.
 * Make sure access methods are available to MainControl.
 */
public class OutputControl extends JPanel
{
    private JPanel fileButtonsPane, samplingRatePane, numChansPane, durationPane,
	 durationFieldPane;
    private JButton saveButton, plotSpectralButton, plotWaveformButton;
    private PlayButton playButton;
    private JComboBox samplingRateComboBox, numChansComboBox;
    private JLabel durationLabel;
    private JTextField durationField;
    private JPanel durationSecondsPane;
    private JLabel durationSecondsLabel, durationSecondsEqualsLabel;
    private JComboBox bitSizeComboBox;
    private JLabel bitSizeLabel;
    private JPanel bitSizePane;
    /**
     * Receiver of all four button actions; the listeners read it at click time through
     * OutputControl.this.
     */
    private MainControl mainControl;
    
    /**
     * The MainControl given here receives every button action from this panel, so it must be the
     * controller that handles the output action codes.
     */
    public OutputControl( MainControl mc ) {
		this.mainControl = mc;
		init();
	}
	
    private void init() {
    	super.setLayout( new BorderLayout() );
    	
    	super.setBackground( new Color( 200, 200, 200 ) );

    	// This FlowLayout replaces the BorderLayout set above, so the panes appear left to right
    	// in the order they are added: sampling rate, bit size, channels, duration, and last the
    	// file buttons, even though those are built first.
    	super.setLayout( new FlowLayout() );
    	
	
    	fileButtonsPane = new JPanel();
    	fileButtonsPane.setLayout( new FlowLayout() );
    	fileButtonsPane.setBackground( new Color( 200, 200, 200 ) );

    	saveButton = new JButton();
        // The icon image is looked up on the class path through the system class loader, so
        // img/save.gif must be packaged as a resource.
        saveButton.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/save.gif" ), "Output Save" ) );
        saveButton.setPreferredSize( new Dimension( 30, 30 ) );
        saveButton.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EtchedBorder() ) );
        saveButton.setToolTipText( "save output to file" );
        saveButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
                // Passes the original event plus an action code, so MainControl can tell which of
                // this panel's buttons fired.
                OutputControl.this.mainControl.actionPerformed( e, MainControl.SAVE_OUTPUT_ACTION );
			}
		});
        fileButtonsPane.add( saveButton );
        

    	// PlayButton is a LineListener that swaps between play and stop icons on line open and
    	// close; getPlayButton exposes it so a playback line can be given it as a listener.
    	playButton = new PlayButton();
        playButton.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/play.gif" ), "Output Play/Stop" ) );
        playButton.setPreferredSize( new Dimension( 30, 30 ) );
        playButton.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EtchedBorder() ) );
        playButton.setToolTipText( "play output" );
        playButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				OutputControl.this.mainControl.actionPerformed( e, MainControl.PLAY_OUTPUT_ACTION );
			}
		});
        fileButtonsPane.add( playButton );
       

        plotWaveformButton = new JButton();
        plotWaveformButton.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/waveform.gif" ), "waveform" ) );
        plotWaveformButton.setPreferredSize( new Dimension( 30, 30 ) );
        plotWaveformButton.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EtchedBorder() ) );
        plotWaveformButton.setToolTipText( "plot waveform" );
        plotWaveformButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                OutputControl.this.mainControl.actionPerformed( e, MainControl.PLOT_WAVEFORM_OUTPUT_ACTION );
			}
		});
        fileButtonsPane.add( plotWaveformButton );


        plotSpectralButton = new JButton();
        plotSpectralButton.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/analyze.gif" ), "spectral" ) );
        plotSpectralButton.setPreferredSize( new Dimension( 30, 30 ) );
        plotSpectralButton.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EtchedBorder() ) );
        plotSpectralButton.setToolTipText( "plot spectrogram" );
        plotSpectralButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                OutputControl.this.mainControl.actionPerformed( e, MainControl.PLOT_SPECTRAL_OUTPUT_ACTION );
			}
		});
        fileButtonsPane.add( plotSpectralButton );


        samplingRatePane = new JPanel();
        samplingRatePane.setBorder( new TitledBorder( "sampling rate" ) );
        samplingRatePane.setBackground( new Color( 200, 200, 200 ) );

        samplingRateComboBox = new JComboBox();
        samplingRateComboBox.setPreferredSize( new Dimension( 85, 26 ) );              
        samplingRateComboBox.setToolTipText( "set sample rate for output" );
        samplingRateComboBox.setBackground( new Color( 200, 200, 200 ) );

        // Item order is part of setSamplingRate's contract: it selects 48000 by index 0, 44100 by
        // 1 and 22050 by 2, so reordering or adding rates means updating that method.
        samplingRateComboBox.addItem( "48000" );
        samplingRateComboBox.addItem( "44100" ); // default option
        samplingRateComboBox.addItem( "22050" );       
        // Index 1 makes 44100 the initial selection.
        samplingRateComboBox.setSelectedIndex( 1 );            
        samplingRatePane.add( samplingRateComboBox );
        
        super.add( samplingRatePane );
        
        bitSizePane = new JPanel();
        bitSizePane.setLayout( new FlowLayout() );
        bitSizePane.setBorder( new TitledBorder( "bit size" ) );
        bitSizePane.setBackground( new Color( 200, 200, 200 ) );

        bitSizeComboBox = new JComboBox();
        bitSizeComboBox.setBackground( new Color( 200, 200, 200 ) );
        // With no setSelectedIndex call the first item, 16, starts selected; getBitSize parses
        // these strings as integers, so every item must stay numeric.
        bitSizeComboBox.addItem( "16" ); // default
        bitSizeComboBox.addItem( "8" );
        bitSizePane.setToolTipText( "set bit size for output" );
        bitSizePane.add( bitSizeComboBox );
        
        super.add( bitSizePane );

        bitSizeLabel = new JLabel();
        bitSizeLabel.setText( "Bit" );
        bitSizePane.add( bitSizeLabel );

        numChansPane = new JPanel();
        numChansPane.setBorder( new TitledBorder( "channels" ) );
        numChansPane.setBackground( new Color( 200, 200, 200 ) );

        numChansComboBox = new JComboBox();
        numChansComboBox.setPreferredSize( new Dimension( 85, 26 ) );
        numChansComboBox.setBackground( new Color( 200, 200, 200 ) );
        // getNumChannels tests for the exact text "mono" and setNumChannels selects by index 0 or
        // 1, so both depend on these two items and their order.
        numChansComboBox.addItem( "mono" ); // default
        numChansComboBox.addItem( "stereo" );
        numChansPane.add( numChansComboBox );
        
        super.add( numChansPane );

        durationPane = new JPanel();
        durationPane.setBorder( new TitledBorder( "duration" ) );
        durationPane.setBackground( new Color( 200, 200, 200 ) );
        durationPane.setLayout( new FlowLayout() );

        durationFieldPane = new JPanel();
        durationFieldPane.setBackground( new Color( 200, 200, 200 ) );

        // Five columns wide; the text is not checked here, only when getDuration parses it.
        durationField = new JTextField( 5 );
        durationField.setToolTipText( "set output duration in seconds" );
        durationField.setHorizontalAlignment( SwingConstants.RIGHT );
        durationFieldPane.add( durationField );
        
        durationLabel = new JLabel();
        durationLabel.setText( " seconds" );
        durationFieldPane.add( durationLabel );                             

        durationPane.add( durationFieldPane );
        
        super.add( durationPane );
        
        super.add( fileButtonsPane );
	}

    /**
     * Parses the field as a whole integer: "3" gives 3 and "-3" gives -3, while "", "2.5" or " 3"
     * throw NumberFormatException and give 0 instead, so callers cannot tell an empty field from
     * an explicit zero.
     */
    public Integer getDuration() {
    	try {
    		return Integer.valueOf( durationField.getText() );
        } catch( NumberFormatException e ) {
        	return new Integer( 0 );
        }
    }

    public void setDuration( String d ) {
    	durationField.setText( d );
    }

    public float getSamplingRate() {
    	// The items are strings added in init, so the cast holds; "44100" becomes 44100.0f.
    	return Float.valueOf( (String) this.samplingRateComboBox.getSelectedItem() ).floatValue();
    }

    /**
     * Compares numerically, so "44100" and "44100.0" both select index 1. A rate outside the three
     * listed, such as "8000", leaves the selection unchanged. A non-numeric string throws
     * NumberFormatException.
     */
    public void setSamplingRate( String r ) {
    	if( Float.valueOf( r ).floatValue() == 48000 ) {
            samplingRateComboBox.setSelectedIndex( 0 );
        }
        if( Float.valueOf( r ).floatValue() == 44100 ) {
            samplingRateComboBox.setSelectedIndex( 1 );
        }
        if( Float.valueOf( r ).floatValue() == 22050 ) {
            samplingRateComboBox.setSelectedIndex( 2 );
        }
    }

    public PlayButton getPlayButton() {
        return playButton;
    }

    public int getNumChannels() {
    	// Any selection other than "mono" counts as two channels; only "stereo" is offered.
    	if( ( (String) this.numChansComboBox.getSelectedItem() ).compareTo( "mono" ) == 0 ) {
    		return 1;
    	} else {
    		return 2;
    	}
    }

    public void setNumChannels( String n ) {
		// "1" selects mono, and any other integer, including "0" or "6", selects stereo; a
		// non-integer such as "1.0" throws NumberFormatException.
		if( Integer.valueOf( n ).intValue() == 1 ) {
		    numChansComboBox.setSelectedIndex( 0 ); // mono
		} else {
		    numChansComboBox.setSelectedIndex( 1 ); // stereo
		}
    }

	public int getBitSize() {   
		// The selected string such as "16" is parsed to 16; parsing cannot fail while the items
		// are the two numbers added in init.
		return Integer.valueOf( (String) bitSizeComboBox.getSelectedItem() ).intValue();
	}
}
