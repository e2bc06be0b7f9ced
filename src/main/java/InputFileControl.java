/*
 * Builds the input-file section in init as three bands on a BorderLayout: a top row of label, path
 * field and buttons, a middle file-information label, and a bottom row with the start and end
 * fields beside the enabling checkbox. The checkbox drives disable, which greys and locks every
 * field and button of the section except the checkbox itself. setFile fills the path and the
 * information label from the audio file's format. The getters read the text fields back for
 * MainControl, which also receives every button press along with an action constant for that
 * button.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

/**
 * Input-file section of the main window. It holds the file path, the play and plot buttons, the
 * start and end fields, and a checkbox that enables the whole section. Each button forwards its
 * event to MainControl with its own action code.
 */
public class InputFileControl extends JPanel {

    // Variable declaration
    private MainControl mainControl;

    // Main GUI stuff
    private JPanel topPane;
    private JPanel bottomPane;
    private JPanel fileInputPane;
    private JPanel fileButtonsPane;
    private JPanel fileInfoPane;
    private JPanel fileOffsetPane;
    private JPanel inputStartPane;
    private JPanel inputEndPane;
    private JPanel useInputPane;
    private JPanel blankPane1, blankPane2;
    private JLabel inputFileLabel;
    private JTextField fileInputField;
    private JButton openButton;
    /**
     * Typed as PlayButton rather than JButton so getPlayButton can hand this instance to callers.
     */
    private PlayButton playButton;
    private JButton plotSpectralButton;
    private JButton plotWaveformButton;
    private JLabel inputStartLabel;
    private JTextField inputStartField;
    private JLabel inputEndLabel;
    private JTextField inputEndField;
    private JCheckBox use_inputButton;
    private JLabel fileInfoLabel; // Info of audio file
    private JLabel inputStartSecondsLabel;
    private JLabel inputEndSecondsLabel;
    
    // Constructor
    public InputFileControl(MainControl mainControlIn) {
        // The button listeners read this field when they fire, not when they are created, so it
        // only has to be set before the first click.
        this.mainControl = mainControlIn;
        init();
    }

    // Build the GUI
    private void init() {

        // Main layout
        super.setLayout(new BorderLayout());
        // The same grey, 190 in each channel, is repeated on each sub-panel so the section reads
        // as one surface.
        super.setBackground(new Color(190, 190, 190));

        // Pane for the top panel
        topPane = new JPanel();
        topPane.setLayout(new BorderLayout());
        topPane.setBackground(new Color(190, 190, 190));

        // First row pane
        fileButtonsPane = new JPanel();
        fileButtonsPane.setLayout(new FlowLayout());

        // First row label
        inputFileLabel = new JLabel();
        inputFileLabel.setText("Input file:  ");
        inputFileLabel.setForeground(Color.gray);
        // In the top row's BorderLayout the label sits west, the buttons east, and the path field
        // in the center takes whatever width remains.
        topPane.add(inputFileLabel,BorderLayout.WEST);

        // Input file textfield panel
        fileInputPane = new JPanel();
        fileInputPane.setLayout(new BorderLayout());
        fileInputPane.setBackground(new Color(190, 190, 190));

        // Input file text field
        fileInputField = new JTextField();
        fileInputField.setColumns(15);
        fileInputField.setToolTipText("enter input file");
        fileInputPane.add(fileInputField,BorderLayout.CENTER);
        // Blank panel to move things
        blankPane1 = new JPanel();
        blankPane1.setBackground(new Color(190, 190, 190));
         // The empty panels north and south of the text field keep their own preferred height, so
         // they pad the field above and below instead of letting it stretch to the full row
         // height.
         fileInputPane.add(blankPane1,BorderLayout.NORTH);
        // Blank panel to move things
        blankPane2 = new JPanel();
        blankPane2.setBackground(new Color(190, 190, 190));
        fileInputPane.add(blankPane2,BorderLayout.SOUTH);
        topPane.add(fileInputPane,BorderLayout.CENTER);

        // Input file buttons pane
        fileButtonsPane = new JPanel();
        fileButtonsPane.setBackground(new Color(190, 190, 190));

        // Open file button
        openButton = new JButton();
        // ClassLoader.getSystemResource looks the image up on the class path, so the img folder
        // must be available there at run time.
        openButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("img/open.gif"),"Input Open"));
        openButton.setPreferredSize(new Dimension(30, 30));
        openButton.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EtchedBorder()));
        openButton.setToolTipText("open input file");
        openButton.addActionListener(new ActionListener() { 
            // The ActionEvent is passed through unchanged; the constant is what tells MainControl
            // which of the section's buttons fired.
            public void actionPerformed(ActionEvent e) { mainControl.actionPerformed(e, MainControl.OPEN_INPUT_ACTION); }
        });
        fileButtonsPane.add(openButton);

        // Play/pause/stop button
        playButton = new PlayButton();
        playButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("img/play.gif"),"Input Play/Stop"));
        playButton.setPreferredSize(new Dimension(30, 30));
        playButton.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EtchedBorder()));
        playButton.setToolTipText("play input file");
        playButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { mainControl.actionPerformed(e, MainControl.PLAY_INPUT_ACTION); }
        });
        fileButtonsPane.add(playButton);

        // Plot waveform button
        plotWaveformButton = new JButton();
        plotWaveformButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("img/waveform.gif"),"Input Analyze"));
        plotWaveformButton.setPreferredSize(new Dimension(30, 30));
        plotWaveformButton.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EtchedBorder()));
        plotWaveformButton.setToolTipText("plot waveform");
        plotWaveformButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { mainControl.actionPerformed(e, MainControl.PLOT_WAVEFORM_INPUT_ACTION); }
        });
        fileButtonsPane.add(plotWaveformButton);
        // The button row is placed here, but the spectral button is added to it afterwards, so the
        // row ends up ordered open, play, waveform, spectral.
        topPane.add(fileButtonsPane,BorderLayout.EAST);

        // Add the panel to the big guy
        super.add(topPane,BorderLayout.NORTH);

        // Plot spectrogram button
        plotSpectralButton = new JButton();
        plotSpectralButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("img/analyze.gif"),"Input Analyze"));
        plotSpectralButton.setPreferredSize(new Dimension(30, 30));
        plotSpectralButton.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EtchedBorder()));
        plotSpectralButton.setToolTipText("plot spectrogram");
        plotSpectralButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { mainControl.actionPerformed(e, MainControl.PLOT_SPECTRAL_INPUT_ACTION); }
        });
        fileButtonsPane.add(plotSpectralButton);

        // Input file information pane
        fileInfoPane = new JPanel();
        fileInfoPane.setBackground(new Color(190, 190, 190));
        fileInfoLabel = new JLabel();
        fileInfoPane.add(fileInfoLabel);
        // Empty until setFile fills it with the format description.
        super.add(fileInfoPane,BorderLayout.CENTER);

        // Lower segment of GUI
        bottomPane = new JPanel();
        bottomPane.setLayout(new BorderLayout());

        // Input offset control pane
        fileOffsetPane = new JPanel();
        // Zero rows with two columns lets GridLayout add rows as needed while keeping the start
        // and end panes side by side in equal-width cells.
        fileOffsetPane.setLayout(new GridLayout(0,2));

        // Input start sample
        inputStartSecondsLabel = new JLabel("seconds");
        inputStartPane = new JPanel();
        inputStartPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputStartPane.setBackground(new Color(190, 190, 190));
        inputStartLabel = new JLabel();
        inputStartLabel.setText("Input start:");
        inputStartLabel.setForeground(Color.gray);
        inputStartLabel.setToolTipText("input file starting sample");
        inputStartPane.add(inputStartLabel);
        inputStartField = new JTextField();
        inputStartField.setColumns(10);
        inputStartField.setToolTipText("input file starting sample");
        inputStartPane.add(inputStartField);
        // The units label comes after the field, so each pane reads label, field, units from left
        // to right under its left-aligned FlowLayout.
        inputStartPane.add(inputStartSecondsLabel);
        fileOffsetPane.add(inputStartPane);

        // Input end sample
        inputEndSecondsLabel = new JLabel("seconds");
        inputEndPane = new JPanel();
        inputEndPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputEndPane.setBackground(new Color(190, 190, 190));
        inputEndLabel = new JLabel();
        inputEndLabel.setText("Input end: ");
        inputEndLabel.setForeground(Color.gray);
        inputEndLabel.setToolTipText("input file ending sample");
        inputEndPane.add(inputEndLabel);
        inputEndField = new JTextField();
        inputEndField.setColumns(10);
        inputEndField.setToolTipText("input file ending sample");
        inputEndPane.add(inputEndField);
        inputEndPane.add(inputEndSecondsLabel);
        fileOffsetPane.add(inputEndPane);
        bottomPane.add(fileOffsetPane,BorderLayout.CENTER);
        
        // Turn input file on or off
        useInputPane = new JPanel();
        useInputPane.setBackground(new Color(190, 190, 190));
        useInputPane.setLayout(new BorderLayout());
        use_inputButton = new JCheckBox();
        use_inputButton.setText("use input file");
        use_inputButton.setBackground(new Color(190, 190, 190));
        use_inputButton.setToolTipText("use an input file");
        use_inputButton.setSelected(false);
        use_inputButton.addActionListener(new ActionListener() {
            // Checking the box passes false to disable, which enables the section; unchecking
            // passes true. The checkbox itself is never disabled, so the user can always turn the
            // section back on.
            public void actionPerformed(ActionEvent e) { InputFileControl.this.disable(!(InputFileControl.this.use_inputButton.isSelected())); }
        });
        useInputPane.add(use_inputButton,BorderLayout.SOUTH);
        // The section starts locked to match the unselected checkbox; this call has to come after
        // every control disable touches is created, since it dereferences all of them.
        this.disable(true);
        bottomPane.add(useInputPane,BorderLayout.EAST);

        // Add the panel to the big guy
        super.add(bottomPane,BorderLayout.SOUTH);

    }
    
    // Turn on or off portions of the module
    private void disable(boolean disableIt) {
        // Text fields are made read-only with a grey background rather than disabled, while the
        // buttons are disabled outright and the labels only change colour.
        if (disableIt) {
            inputStartField.setEditable(false);
            inputStartField.setBackground(Color.lightGray);
            inputEndField.setEditable(false);
            inputEndField.setBackground(Color.lightGray);
            fileInputField.setEditable(false);
            fileInputField.setBackground(Color.lightGray);
            openButton.setEnabled(false);
            playButton.setEnabled(false);
            plotSpectralButton.setEnabled(false);
            plotWaveformButton.setEnabled(false);
            fileInfoLabel.setForeground(Color.gray);
            inputFileLabel.setForeground(Color.gray);
            inputStartLabel.setForeground(Color.gray);
            inputEndLabel.setForeground(Color.gray);
            inputStartSecondsLabel.setForeground(Color.gray);
            inputEndSecondsLabel.setForeground(Color.gray);
            // Repaints the whole section so the new colours appear together.
            super.repaint();
        }
        else {
            inputStartField.setEditable(true);
            inputStartField.setBackground(Color.white);
            inputEndField.setEditable(true);
            inputEndField.setBackground(Color.white);
            fileInputField.setEditable(true);
            fileInputField.setBackground(Color.white);
            openButton.setEnabled(true);
            playButton.setEnabled(true);
            plotSpectralButton.setEnabled(true);
            plotWaveformButton.setEnabled(true);
            fileInfoLabel.setForeground(Color.black);
            inputFileLabel.setForeground(Color.black);
            inputStartLabel.setForeground(Color.black);
            inputEndLabel.setForeground(Color.black);
            inputStartSecondsLabel.setForeground(Color.black);
            inputEndSecondsLabel.setForeground(Color.black);
            super.repaint();
        }
    }

    // Return input usage status
    public boolean useInput() {
        // Reads the checkbox directly, so the result matches whether the section is currently
        // enabled.
        if (use_inputButton.isSelected())
            return true;
        return false;
    }
    
    // Return a file object of chosen input file
    public File getFile() {
        // The field text is used as typed, so a relative path is resolved against the process's
        // working directory.
        return new File(fileInputField.getText());
    }
    
    // Set the "GUI" file field equal to the selected file
    public void setFile(File fileName) throws UnsupportedAudioFileException, IOException {
        // The path field is updated before the format is read, so if getAudioFileFormat throws
        // UnsupportedAudioFileException or IOException the field already shows the new path while
        // the information label keeps its old text.
        fileInputField.setText(fileName.getAbsolutePath());
        AudioFileFormat inFileFormat = AudioSystem.getAudioFileFormat(fileName);
        // The label joins the file type, the frame length and the format's own description; the
        // length shows AudioSystem.NOT_SPECIFIED, which is -1, when the file does not state it.
        fileInfoLabel.setText(new String(inFileFormat.getType().toString() + ", " + "length: " + inFileFormat.getFrameLength() + ", " + inFileFormat.getFormat().toString()));
    }

    // Return the button object
    public PlayButton getPlayButton() {
        // Returns the same instance that sits in the panel, so changes the caller makes to it show
        // in the GUI.
        return playButton;
    }
    
    // Return where to start the input signal sample
    public Integer getInputSkip() {
        // Parses the field as a decimal int, so text such as 44100 gives 44100, while non-integer
        // text such as 12.5 or letters throws NumberFormatException to the caller.
        return new Integer(inputStartField.getText());
    }
    
    // Return the end of the input waveform
    public Integer getInputEnd() {
        // Parsed like the start field and throws NumberFormatException the same way.
        return new Integer(inputEndField.getText());
    }
    
}
