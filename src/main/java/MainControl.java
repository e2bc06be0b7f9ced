/*
 * Defines integer action codes and the two callbacks a main controller implements: actionPerformed
 * receives an event together with one of these codes, and setFontSize applies a font size.
 */
import java.awt.event.ActionEvent;

public interface MainControl {
    // various action event constants

    public static final int NEW_ACTION = 0;
    /**
     * File actions run from 0 (NEW) through 4; every code here is distinct, so an implementer can
     * switch on them.
     */
    public static final int OPEN_ACTION = 1;
    public static final int SAVE_ACTION = 2;
    public static final int SAVE_AS_ACTION = 3;
    public static final int CLOSE_ACTION = 4;
    
    /**
     * Edit actions and compiler preferences take codes 5 to 10.
     */
    public static final int UNDO_ACTION = 5;
    public static final int REDO_ACTION = 6;
    public static final int CUT_ACTION = 7;
    public static final int COPY_ACTION = 8;
    public static final int PASTE_ACTION = 9;
    public static final int COMPILER_PREFS_ACTION = 10;
    
    public static final int VIEW_VAR_ACTION = 11;
    public static final int VIEW_INIT_ACTION = 12;
    public static final int VIEW_SCRIPT_ACTION = 13;
    public static final int HELP_ACTION = 14;
    public static final int ABOUT_ACTION = 15;
    
    /**
     * Input and output audio actions take codes 16 to 23.
     */
    public static final int OPEN_INPUT_ACTION = 16;
    public static final int PLAY_INPUT_ACTION = 17;
    public static final int PLOT_SPECTRAL_INPUT_ACTION = 18;
    public static final int PLOT_WAVEFORM_INPUT_ACTION = 19;
    public static final int SAVE_OUTPUT_ACTION = 20;
    public static final int PLAY_OUTPUT_ACTION = 21;
    public static final int PLOT_WAVEFORM_OUTPUT_ACTION = 22;
    public static final int PLOT_SPECTRAL_OUTPUT_ACTION = 23;
   
    public static final int COMPILE_ACTION = 24;
    /**
     * EXIT stands apart at 999, outside the consecutive range 0 to 24.
     */
    public static final int EXIT_ACTION = 999;
    
    /**
     * action is one of the codes above; event is the Swing event that triggered it.
     */
    public void actionPerformed(ActionEvent event, int action);
    public void setFontSize(int fontSize);
}
