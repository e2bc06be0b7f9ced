/*
 * Builds the main window, with tabbed script editors above the input and output control panels,
 * and handles every menu and button command through actionPerformed. Compiling writes the selected
 * tab's vars, init and script text to a temporary Java file, runs the configured javac on it in a
 * background thread, loads the class and builds it with the output length, input range, input file
 * and audio format. It then calls run() and keeps the Playback that getPlayback() returns. The
 * playback field follows the selected tab, and the play, plot and save-output commands act on it
 * or on userJeinClassObject. Preferences are read from a tagged text file under the user's home
 * directory once the components exist, and are written back on exit before any tab is closed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*  This class generates a jein gui and runs compilations and invokes user jein classes and
*  plays back their output.
*/

public class jein extends javax.swing.JFrame implements MainControl
{
    private static String JEIN_VERSION = "0.3.5";
    private static int FFT_SIZE=1024;
    private static double WINDOW_OVERLAP=0.5;

    private JPanel mainControlPane;
    private JTabbedPane file_control_JTabbedPane;
    private InputFileControl inputFileControl;
    private OutputControl outputControl;
    private Controls controls;
    private SimpleScriptEditorTabbedPane simpleScriptEditorTabbedPane;
    private jeinMenuBar menuBar;
    private jeinFileChooser fileChooser;
    private OutputFileChooser outputFileChooser;
    private jeinClassLoader classLoader;

    /**
     * playback is the output of the selected tab, swapped by the tab change listener;
     * inputPlayback is the opened input sound file and stays null until one is opened
     * successfully.
     */
    private Playback playback = null, inputPlayback = null;
    /**
     * Numbers each new untitled tab; it starts at 1 and is incremented after each use, so the
     * first two new tabs get 1 and 2.
     */
    private int untitled_script_number;
    private File javacPath = null;
    private StringBuffer jeinPath;
    private File inputFile;
    private Integer inputSkip;
    private Integer inputEnd;
    private File outputFile;
    /**
     * Output length in sample frames, not seconds, as worked out in getCurrentValues.
     */
    private Integer duration;
    private AudioFormat audioFormat;
    /**
     * The last successfully built user object, kept so saveOutput can call its writeSoundFile
     * method after the class loader has been dropped.
     */
    private Object userJeinClassObject = null;
    private Thread compileThread, progressThread;
    private WaveformThread waveformThread;
    private Thread spectralThread;
    private ProgressMonitor progressMonitor;

    /**
     * True while compile() runs on its thread; PLAY_OUTPUT_ACTION is ignored while it is set.
     */
    private boolean compile=false;
    private int fontsize=12;

    public jein()
    {
	new jeinSplash(this, 3000);
	setTitle( new String("jein-"+JEIN_VERSION));
	setIconImage(new ImageIcon("img/j.gif").getImage());
	// initComponents must come first, because readPreferences writes into the controls, file
	// chooser, menu bar and editor pane that it creates.
	initComponents();
	readPreferences();
    }


    private void initComponents()
    {
        untitled_script_number = 1;
        mainControlPane = new JPanel();
        file_control_JTabbedPane = new JTabbedPane();
        menuBar = new jeinMenuBar( this);
        setJMenuBar( menuBar);
        simpleScriptEditorTabbedPane = new SimpleScriptEditorTabbedPane();
        // Keeps playback and the View menu check items in step with whichever editor tab is
        // selected.
        simpleScriptEditorTabbedPane.addChangeListener(new
	    ChangeListener() {
	    public void stateChanged (ChangeEvent evt)
	    {
		if ( simpleScriptEditorTabbedPane.getSelected() != null){
		    playback = simpleScriptEditorTabbedPane.getSelected().getPlayback();
		    menuBar.setViewMenuItems( simpleScriptEditorTabbedPane.getSelected().isVarTabShowing(),
					      simpleScriptEditorTabbedPane.getSelected().isInitTabShowing(),
					      simpleScriptEditorTabbedPane.getSelected().isScriptTabShowing());
		}

	    }
	});
        // A first untitled tab is opened before anything else so the pane always has a selected
        // editor when the window appears.
        newScriptEditor();

	fileChooser = new jeinFileChooser( this);
	outputFileChooser = new OutputFileChooser( this);
	// The class path is reused as the user class's compile class path, so it must reach the jein
	// classes.
	jeinPath = new StringBuffer( System.getProperty( "java.class.path"));
	try
	{
	    // If the last eight characters are not "jein.jar", that name is appended, so "/opt/lib/"
	    // becomes "/opt/lib/jein.jar". A class path shorter than eight characters throws, and the
	    // catch leaves it unchanged.
	    if ( jeinPath.toString().substring(jeinPath.length()-8,jeinPath.length()).compareTo( "jein.jar") != 0)
		jeinPath.append( "jein.jar");
	}
	catch ( StringIndexOutOfBoundsException err){}

	// Closing the window is routed to exit(true), which skips the quit question but still saves
	// preferences and asks about unsaved tabs.
	setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
	addWindowListener( new WindowAdapter() { public void windowClosing( WindowEvent evt) { exit(true); }});

	inputFileControl = new InputFileControl( this);
	outputControl = new OutputControl( this);
	controls = new Controls( this);


	mainControlPane.setLayout( new BorderLayout());

        file_control_JTabbedPane.setTabPlacement(JTabbedPane.TOP);
	file_control_JTabbedPane.addTab( "Input File Control",inputFileControl);
	file_control_JTabbedPane.addTab( "Output Control",outputControl);
	// Index 1 opens the window on the Output Control tab.
	file_control_JTabbedPane.setSelectedIndex(1);

 	mainControlPane.add(file_control_JTabbedPane,BorderLayout.NORTH);
	mainControlPane.add( controls, BorderLayout.CENTER);

	getContentPane().add(mainControlPane,BorderLayout.SOUTH);
	getContentPane().add(simpleScriptEditorTabbedPane,BorderLayout.CENTER);
	pack();
    }



    /**
     * Reads and checks the values the user class's constructor needs and stores them in fields. It
     * shows an error dialog and returns false on the first missing or invalid value.
     */
    private boolean getCurrentValues()
    {
	try
	{
	    // Seconds are turned into frames: a duration of 2 at 44100 Hz gives 88200. A
	    // NumberFormatException while reading the duration is reported as a missing duration.
	    duration = new Integer( (int) (outputControl.getDuration().intValue() * outputControl.getSamplingRate()));
	    if ( duration.intValue() <= 0)
	    {
		JOptionPane.showMessageDialog( this, "Output Duration must be > 0.", "Invalid Output Duration", JOptionPane.ERROR_MESSAGE, null);
		return false;
	    }
	}
	catch ( NumberFormatException err)
	{
	    JOptionPane.showMessageDialog( this, "Please enter output duration.", "Output Duration not specified", JOptionPane.ERROR_MESSAGE, null);
	    return false;
	}
	// Input skip and end are only read when the input file is in use; otherwise the fields keep
	// whatever they held before.
	if ( inputFileControl.useInput())
	{
	    try { inputSkip = inputFileControl.getInputSkip();}
	    catch (NumberFormatException err)
	    {
		JOptionPane.showMessageDialog( this, "Please enter input skip.", "Input Skip not specified", JOptionPane.ERROR_MESSAGE, null);
		return false;
	    }
	    try{inputEnd = inputFileControl.getInputEnd();}
	    catch (NumberFormatException err)
	    {
		JOptionPane.showMessageDialog( this, "Please enter input end.", "Input End not specified", JOptionPane.ERROR_MESSAGE, null);
		return false;
	    }

	}
	inputFile = inputFileControl.getFile();
	try
	{
	    if ( !inputFileControl.useInput())
	    {
		inputFile = null;
	    }
	    else
	    {
		if ( ( inputFile == null) || (inputFile.canRead()==false))
		{
		    JOptionPane.showMessageDialog( this, "Please choose/enter a valid input file", "Invalid Input File", JOptionPane.ERROR_MESSAGE, null);
		    return false;
		}
	    }
	}
	catch (SecurityException err){System.out.println( err); return false;}


	// The output format is signed PCM and ends up little-endian, the byte order of WAVE data.
	boolean bigEndian = true;
	if (AudioFileFormat.Type.WAVE == AudioFileFormat.Type.WAVE)  bigEndian = false;
	// Frame size in bytes is bytes per sample times channels, so 16-bit stereo gives 16/8 * 2 = 4.
	audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,		       // Encoding
				      outputControl.getSamplingRate(),	       // SampleRate
				      outputControl.getBitSize(),	       // SampleSizeInBits
				      outputControl.getNumChannels(),    // Channels
				      outputControl.getBitSize()/8 * outputControl.getNumChannels(),	   // FrameSize
				      outputControl.getSamplingRate(),	       // FrameRate
				      bigEndian);
	System.out.println( audioFormat.toString());
	return true;
    }


    /************ begin code to compile and run user jein class ****************/
    private void compile( )
    {

	// Runs on compileThread. Progress goes to both the controls label and the ProgressMonitor
	// created by COMPILE_ACTION, which is closed at the end of this method.
	compile = true;
	controls.enableCompileButton( false);
	controls.setProgressLabel( "   compiling class...");
	progressMonitor.setNote( "compiling class...");
	progressMonitor.setProgress( 0);
 	// When getCurrentValues fails it has already shown its dialog; control skips to closing the
 	// monitor and enabling the button again.
 	if ( getCurrentValues() == false) { }
	else
	{
	    try
	    {
		classLoader = new jeinClassLoader();
		SimpleScriptEditor selected = simpleScriptEditorTabbedPane.getSelected();
		// File.createTempFile needs a prefix of at least three characters, so a name such as "ab"
		// is padded to "ab__".
		String fileName = (selected.getName().length() < 3)? new String( selected.getName() + "__") : selected.getName();
		File tempJavaFile = File.createTempFile( fileName, ".java");
		jeinFile.writeJava( tempJavaFile, selected.getVarsText(), selected.getInitText(), selected.getScriptText());
		String separator = System.getProperty( "path.separator");
		// One argument each, so a path with a space in it stays whole.
		String[] command = { javacPath.toString(), "-classpath", tempJavaFile.getParent() + separator + jeinPath,
				     "-d", tempJavaFile.getParent(), tempJavaFile.getAbsolutePath()};
		System.out.println( String.join( " ", command));
            	// javac output is drained on two threads so the process cannot block on a full
            	// pipe while waitFor waits for it to end.
            	Process p = Runtime.getRuntime().exec( command);
	    	StreamThread input = new StreamThread( p.getInputStream()), error = new StreamThread( p.getErrorStream());
		input.start();
		error.start();
		int exitValue = p.waitFor();
		if (exitValue != 0)
		{
		    // show the compiler's error output, once its reader has buffered all of it and rewound
		    error.join();
            InputStream errorStream = error.getInputStream();
	 	    int errorLength = errorStream.available();
	 	    byte[] errorData = new byte[errorLength];
		    errorStream.read(errorData);
		    errorStream.close();
		    String errorText = new String(errorData);

		    JOptionPane.showMessageDialog( this, new String( "Error compiling your jein class:\n\n" + errorText), "Compilation Error", JOptionPane.ERROR_MESSAGE, null);
		    controls.setProgressLabel( " ");
		    controls.enableCompileButton( true);
		    compile = false;
		    return;
		}
		controls.setProgressLabel( "   loading class...");
		progressMonitor.setNote( "loading class...");
		progressMonitor.setProgress( 50);
		// parameter types of the generated class's constructor
		Class[] constructorParams = {Integer.class, Integer.class, Integer.class, File.class, AudioFormat.class};
		String name = tempJavaFile.getAbsolutePath();
                // The class file path is the source path with its five-character ".java" suffix
                // replaced, so "/tmp/ab__123.java" becomes "/tmp/ab__123.class", the file javac
                // writes into the -d directory.
                name = name.substring( 0,name.length()-5);
                name = name+".class";
		File classFile = new File( name);
		Class JeinCompiledClass = classLoader.loadClass( classFile);
		// getConstructor matches these exact types, so the generated class needs a public
		// constructor taking Integer, Integer, Integer, File and AudioFormat in this order.
		Constructor constructor = JeinCompiledClass.getConstructor( constructorParams);
		// instantiate the user's class
		userJeinClassObject = constructor.newInstance( new Object[] { duration, inputSkip, inputEnd, inputFile, audioFormat});

 		controls.setProgressLabel( "   invoking run()...");
		progressMonitor.setNote( "invoking run()...");
		progressMonitor.setProgress( 75);
		// The null argument list means the public no-argument run() is looked up and called; it
		// runs here on the compile thread.
		Method meth = userJeinClassObject.getClass().getMethod( "run", null);
		meth.invoke( userJeinClassObject, null);
   		// The old playback is dropped before the collection so its data can be reclaimed before
   		// the new output is fetched.
   		playback = null;
        	System.gc();
                // getPlayback( void) -> return class Playback
		meth = userJeinClassObject.getClass().getMethod( "getPlayback", null);
		playback = (Playback)meth.invoke( userJeinClassObject, null); 
                // release the class loader
		classLoader = null;
		// The playback is stored with the selected tab so the tab change listener can restore it,
		// and the output play button is registered as its line listener.
		simpleScriptEditorTabbedPane.getSelected().setPlayback( playback);
 		playback.addLineListener( outputControl.getPlayButton());

                // remove the temporary source and class files
		// The temporary source and class files are removed only after a successful run. On any
		// exception above they stay in the temporary directory.
		tempJavaFile.delete();
		classFile.delete();

		controls.setProgressLabel( "   done.");
		progressMonitor.setNote( "done.");
		progressMonitor.setProgress( 100);
	    }
	    catch ( IOException err){System.out.println( err);}
    	    catch (InterruptedException err){System.out.println( err);}
	    catch (InstantiationException err){System.out.println( err);}
	    catch (IllegalAccessException err){System.out.println( err);}
	    catch (NoSuchMethodException nsm) { nsm.printStackTrace(); runError( nsm);}
	    catch (InvocationTargetException ite) { System.out.println( ite.toString()); ite.printStackTrace(); runError( ite.getCause());}



	}
	// Reached after success and after every caught failure, but not after the early return on a
	// compile error.
	progressMonitor.close();
	controls.enableCompileButton( true);
	compile = false;
    }

    /**
     * A class without the constructor or run(), or an exception in its constructor, init() or
     * script(), is shown, and the progress label cleared.
     */
    private void runError( Throwable err)
    {
	JOptionPane.showMessageDialog( this, new String( "Error running your jein class:\n\n" + err), "Run Error", JOptionPane.ERROR_MESSAGE, null);
	controls.setProgressLabel( " ");
    }

/************* end code to compile and run user jein Class *********************/



/************** begin Preferences code ***************/
    private void readPreferences()
    {
	// Tags are parsed by fixed offsets: the number added to each indexOf is the length of its
	// opening tag, so "<frame_size>" skips 12 characters.
	File preferenceFile = new File( new String(System.getProperty("user.home") +File.separator+".jein"+File.separator+"preferences"));
	if ( preferenceFile.exists())
	{
	    try
	    {
		FileInputStream reader= new FileInputStream( preferenceFile);
		byte[] b = new byte[reader.available()];
		reader.read( b);
		reader.close();
		String sb = new String( b);
		String frameSizeTag = sb.substring( sb.indexOf("<frame_size>")+12, sb.indexOf("</frame_size>"));
		String varsSizeTag = sb.substring( sb.indexOf("<vars_size>")+11, sb.indexOf("</vars_size>"));
		String initSizeTag = sb.substring( sb.indexOf("<init_size>")+11, sb.indexOf("</init_size>"));
		String scriptSizeTag = sb.substring( sb.indexOf("<script_size>")+13, sb.indexOf("</script_size>"));
		// Sizes are stored as Dimension.toString() text such as
		// "java.awt.Dimension[width=800,height=600]"; the width is cut from after "width=" to the
		// first comma and the height from after "height=" to "]".
		setSize( Integer.valueOf(frameSizeTag.substring(frameSizeTag.indexOf("width=")+6,frameSizeTag.indexOf(","))).intValue(),
			 Integer.valueOf(frameSizeTag.substring(frameSizeTag.indexOf("height=")+7,frameSizeTag.indexOf("]"))).intValue());
		simpleScriptEditorTabbedPane.setSizes( new Dimension[]{
		    new Dimension(Integer.valueOf(varsSizeTag.substring(varsSizeTag.indexOf("width=")+6,varsSizeTag.indexOf(","))).intValue(),
				  Integer.valueOf(varsSizeTag.substring(varsSizeTag.indexOf("height=")+7,varsSizeTag.indexOf("]"))).intValue()),
		    new Dimension(Integer.valueOf(initSizeTag.substring(initSizeTag.indexOf("width=")+6,initSizeTag.indexOf(","))).intValue(),
				  Integer.valueOf(initSizeTag.substring(initSizeTag.indexOf("height=")+7,initSizeTag.indexOf("]"))).intValue()),
		    new Dimension(Integer.valueOf(scriptSizeTag.substring(scriptSizeTag.indexOf("width=")+6,scriptSizeTag.indexOf(","))).intValue(),
				  Integer.valueOf(scriptSizeTag.substring(scriptSizeTag.indexOf("height=")+7,scriptSizeTag.indexOf("]"))).intValue())});


		// An empty javac tag leaves javacPath null, so compiling asks for the compiler path first.
		String javacTag = sb.substring( sb.indexOf("<javac>")+7, sb.indexOf("</javac>"));
		if ( javacTag.length() > 0)
		{
		    javacPath = new File( javacTag);
		    controls.setJavacPath( javacPath);
	        }
		String lastDirTag = sb.substring( sb.indexOf("<last_dir>")+10, sb.indexOf("</last_dir>"));
		if ( lastDirTag.length() > 0)
			fileChooser.setCurrentDirectory( new File( lastDirTag));
		String sampleRateTag = sb.substring( sb.indexOf("<sample_rate>")+13, sb.indexOf("</sample_rate>"));
		if ( sampleRateTag.length() > 0)
			 outputControl.setSamplingRate( sampleRateTag);
		String numChannelsTag = sb.substring( sb.indexOf("<num_channels>")+14, sb.indexOf("</num_channels>"));
		if ( numChannelsTag.length() > 0)
			 outputControl.setNumChannels( numChannelsTag);
		String durationTag = sb.substring( sb.indexOf("<duration>")+10, sb.indexOf("</duration>"));
		if ( durationTag.length() > 0)
			 outputControl.setDuration( durationTag);

		String fontsizeTag = sb.substring( sb.indexOf("<fontsize>")+10, sb.indexOf("</fontsize>"));
		setFontSize( Integer.valueOf( fontsizeTag).intValue());
		menuBar.setCurrentFontSize( Integer.valueOf( fontsizeTag).intValue());
	    }
	    catch ( Exception e)
	    {
		System.out.println( e);
		JOptionPane.showMessageDialog( this, "Preferences file corrupt or wrong version.  Please delete \""+preferenceFile.toString()+"\" and restart jein.", "Preferences File Error", JOptionPane.ERROR_MESSAGE, null);
		System.exit( 0);
	    }

	}
    }



    /**
     * With force false the user is asked to confirm first. Preferences are then saved while a tab
     * still exists, because savePreferences reads the selected tab's sizes and font size.
     */
    final void exit( boolean force)
    {
	if ( force == false)
	{
	    int iq = JOptionPane.showConfirmDialog( this, "Are you sure you want to quit?", "Quit?", JOptionPane.YES_NO_CANCEL_OPTION);
	    if ( ( iq == JOptionPane.NO_OPTION) || ( iq == JOptionPane.CANCEL_OPTION) || ( iq == JOptionPane.CLOSED_OPTION))
		return;
	}
	savePreferences();
	// Closes tabs one at a time until none remain, then exits the JVM. If the user cancels any
	// close, the loop stops and the program keeps running with the remaining tabs.
	while ( true)
	{
	    if ( simpleScriptEditorTabbedPane.getTabCount() <= 0 )
	    {
		System.exit( 0);
		break;
	    }
	    else
	    {
		// stop if the user cancels closing a tab
		if ( !close()) break;
	    }
	}
    }



    private void savePreferences()
    {
	try
        {
	    File preferenceDirectory = new File( new String(System.getProperty("user.home")+File.separator+".jein"));
	    if ( preferenceDirectory.exists() == false) preferenceDirectory.mkdir();
	    // Writes the same tags readPreferences parses, replacing the previous file; only the .jein
	    // directory itself is created if missing.
	    FileWriter writer = new FileWriter( new File( new String(preferenceDirectory.getAbsolutePath() + File.separator + "preferences")));
	    Dimension[] sizes = simpleScriptEditorTabbedPane.getSelected().getSizes();
	    String javacPathStr;
	    if ( javacPath == null) javacPathStr = "";
	    else javacPathStr = javacPath.getAbsolutePath();
	    // Sizes and font size come from the selected tab only, and the frame and tab sizes are
	    // written with Dimension.toString() so readPreferences can parse them back.
	    String sb = new String( "<frame_size>" + getSize().toString() + "</frame_size>\n"
				    + "<vars_size>" + sizes[0].toString() + "</vars_size>\n"
				    + "<init_size>" + sizes[1].toString() + "</init_size>\n"
				    + "<script_size>" + sizes[2].toString() + "</script_size>\n"
				    + "<javac>" + javacPathStr + "</javac>"+"\n"
				    + "<last_dir>" + fileChooser.getCurrentDirectory() + "</last_dir>"+"\n"
				    + "<sample_rate>" + outputControl.getSamplingRate() + "</sample_rate>"+"\n"
				    + "<num_channels>" + outputControl.getNumChannels() + "</num_channels>"+"\n"
				    + "<duration>" + outputControl.getDuration() + "</duration>"+"\n"
				    + "<fontsize>" + simpleScriptEditorTabbedPane.getSelected().getFontSize() +  "</fontsize>");
	    writer.write( sb, 0, sb.length());
	    writer.close();
	}
	catch ( IOException err) { System.out.println( err);}
    }




    /**
     * Closes the selected tab and returns true, or returns false if the tab must stay open; exit
     * relies on that result to stop its loop.
     */
    private boolean close()
    {
	SimpleScriptEditor selected = simpleScriptEditorTabbedPane.getSelected();
	// Yes saves, using Save As for a file never saved before. No discards the changes. Cancel,
	// closing the question, or a save that is abandoned or fails, keeps the tab open and returns
	// false.
	if ( selected.isSaved() != true)
	{
	    int q = JOptionPane.showConfirmDialog( this, new String(selected.getName()+ " unsaved.  Do you want to save your file?"),  "Save File?", JOptionPane.YES_NO_CANCEL_OPTION);
	    if ( q == JOptionPane.YES_OPTION)
	    {
		if ( selected.isNew())
		{ if ( save(true) == false) return false; }
		else
		{ if ( save(false) == false) return false; }
	    }
	    else if ( ( q == JOptionPane.CANCEL_OPTION) || ( q == JOptionPane.CLOSED_OPTION))
	        return false;
	}
	simpleScriptEditorTabbedPane.closeTab();
	return true;
    }



    private void newScriptEditor()
    {
	simpleScriptEditorTabbedPane.newTab( untitled_script_number++, fontsize);
    }



    /**
     * command is one of the MainControl action constants; evt is not used.
     */
    public void actionPerformed( ActionEvent evt, int command)
    {
	switch ( command)
	{
	case NEW_ACTION:
	    newScriptEditor();
	    break;
	case OPEN_ACTION:
	    File f = fileChooser.openDialog( jeinFileChooser.SCRIPT);
	    if ( f != null)
		open( f);
	    break;
	case SAVE_ACTION:
	    save(false);
	    break;
	case SAVE_AS_ACTION:
	    save(true);
	    break;
	case CLOSE_ACTION:
	    // Closing the last tab is treated as quitting, so the pane never ends up with no selected
	    // editor.
	    if ( simpleScriptEditorTabbedPane.getTabCount() == 1) exit( false);
	    else close();
	    break;
	case UNDO_ACTION:
	    simpleScriptEditorTabbedPane.getSelected().undo();
	    break;
	case REDO_ACTION:
	    simpleScriptEditorTabbedPane.getSelected().redo();
	    break;
	case CUT_ACTION:
	    simpleScriptEditorTabbedPane.getSelected().cut();
	    break;
	case COPY_ACTION:
	    simpleScriptEditorTabbedPane.getSelected().copy();
	    break;
	case PASTE_ACTION:
	    simpleScriptEditorTabbedPane.getSelected().paste();
	    break;
	case COMPILER_PREFS_ACTION:
	    // The chooser's directory is saved and restored around picking javac, so the script
	    // directory written as last_dir is not replaced by the compiler's folder.
	    File saveCurrentDirectory = fileChooser.getCurrentDirectory();
	    if ( javacPath != null) fileChooser.setSelectedFile( javacPath);
	    f = fileChooser.openDialog( jeinFileChooser.JAVAC);
 	    if ( f != null) { javacPath = f; controls.setJavacPath( f); }
 	    fileChooser.setCurrentDirectory( saveCurrentDirectory);
	    break;
	case VIEW_VAR_ACTION:
	    simpleScriptEditorTabbedPane.toggle( 0);
	    break;
	case VIEW_INIT_ACTION:
	    simpleScriptEditorTabbedPane.toggle( 1);
	    break;
	case VIEW_SCRIPT_ACTION:
	    simpleScriptEditorTabbedPane.toggle( 2);
	    break;
	case ABOUT_ACTION:
	    About.show( this, JEIN_VERSION);
	    break;
	case OPEN_INPUT_ACTION:
	    openInput();
	    break;
	case PLAY_INPUT_ACTION:
	    // The same command starts a stopped playback and stops a running one.
	    if ( inputPlayback == null)
	    {
		JOptionPane.showMessageDialog( this, "Please open an input file before trying to play it.", "Input File not set.", JOptionPane.ERROR_MESSAGE, null);
	    }
	    else
	    {
		if (inputPlayback.isStopped() == false)
		    inputPlayback.stop();
		else
		    inputPlayback.start();
	    }
	    break;
	case PLOT_SPECTRAL_INPUT_ACTION:
	    plotSpectral(  inputPlayback);
	    break;
	case PLOT_WAVEFORM_INPUT_ACTION:
	    plotWaveform( inputPlayback, simpleScriptEditorTabbedPane.getSelected().getName());
	    break;
	case SAVE_OUTPUT_ACTION:
	    saveOutput();
	    break;
	case PLAY_OUTPUT_ACTION:
	    // Output cannot be played while compile() may be replacing playback.
	    if ( compile == true) return;
	    if ( playback == null)
	    {
		JOptionPane.showMessageDialog( this, "Please compile your class before trying to play its output.", "User Class not compiled.", JOptionPane.ERROR_MESSAGE, null);
	    }
	    else
	    {
		if (playback.isStopped() == false)
		    playback.stop();
		else
		    playback.start();
	    }
	    break;
	case PLOT_WAVEFORM_OUTPUT_ACTION:
	    plotWaveform( playback, simpleScriptEditorTabbedPane.getSelected().getName());
	    break;
	case PLOT_SPECTRAL_OUTPUT_ACTION:
	    plotSpectral(  playback);
	    break;
	case COMPILE_ACTION:
	    // The path must name an existing regular file; otherwise the user is sent to the compiler
	    // settings.
	    if ( (javacPath == null) ||( javacPath.isFile() == false) )
	    {
		JOptionPane.showMessageDialog( this, "Please set the path to javac.\nYou can do this under the menu Settings->Compiler Path.", "Path to javac not set or valid.", JOptionPane.ERROR_MESSAGE, null);
		break;
	    }
	    // call compile here
	    progressMonitor = new ProgressMonitor( this, "compile:",
						   "compiling class...", 0, 100);
	    progressMonitor.setMillisToPopup( 0);
	    // Compiling runs off the event thread so the window stays responsive during javac and the
	    // user's run().
	    compileThread = new Thread( new Runnable() {  public void run() { compile();}});
	    compileThread.start();
	    break;



	case EXIT_ACTION:
	    exit(false);
	}
    }


    /**
     * The size is remembered for tabs opened later and applied to the selected tab only.
     */
    public void setFontSize( int size)
    {
	fontsize = size;
	simpleScriptEditorTabbedPane.getSelected().setFontSize( fontsize);
    }

    private void open(File f)
    {
	try
	{
	    simpleScriptEditorTabbedPane.openTab( f, fontsize);
	}
	catch ( FileNotFoundException e)
	{
	    JOptionPane.showMessageDialog( this,
					   new String(
					       "Error opening " + f.getAbsolutePath()+"."),
					   "file not found",  JOptionPane.ERROR_MESSAGE);
	}
	catch (IOException err) {System.out.println( err);}
	catch (NullPointerException err){System.out.println( err);}
	catch (StringIndexOutOfBoundsException err){
	    JOptionPane.showMessageDialog( this, new String("Error opening " + f.getAbsolutePath()+".  Not a jein file."),  "file format error", JOptionPane.ERROR_MESSAGE);
	}
    }


    /**
     * The file is given to the input control first; only if that succeeds is a new Playback built
     * for it, tied to the input play button.
     */
    private void openInput()
    {
	File f = fileChooser.openDialog( jeinFileChooser.SOUNDFILE);
	if ( f != null)
	{
	    // A file that cannot be read as sound leaves no input playback.
	    try { inputFileControl.setFile( f); }
	    catch ( UnsupportedAudioFileException err) { System.out.println( err); inputPlayback = null; return; }
	    catch ( IOException err) { System.out.println( err); inputPlayback = null; return; }
	    if ( f != null)
	    {
		// The old input playback is released before the new one is built so both are not held at
		// once.
		inputPlayback = null;
 		System.gc();
		inputPlayback = new Playback( f, inputFileControl.getPlayButton());
	    }
 	}
    }


    /**
     * Save As is forced for a tab that was never saved. Returns false when the dialog is cancelled
     * or writing fails, so close() can keep the tab open.
     */
    private boolean save( boolean saveAs)
    {
	if ( saveAs || simpleScriptEditorTabbedPane.getSelected().isNew())
	{
	    File f = fileChooser.saveDialog( jeinFileChooser.SCRIPT);
 	    if (f == null) return false;
	    try
            {  simpleScriptEditorTabbedPane.saveAsTab( f);}
	    catch (IOException err) { System.out.println( err); return saveError( err); }
	}
	else
	{
	    try
            {  simpleScriptEditorTabbedPane.saveTab();}
	    catch (IOException err) { System.out.println( err); return saveError( err); }
	}
 	controls.setProgressLabel( simpleScriptEditorTabbedPane.getSelected().getName()+" saved.");
	return true;
    }




    private boolean saveError( IOException err)
    {
	JOptionPane.showMessageDialog( this, new String( "Error saving " + err.getMessage()), "file save error", JOptionPane.ERROR_MESSAGE);
	return false;
    }



    /**
     * Calls the user object's writeSoundFile(File, AudioFileFormat.Type) with the file and type
     * chosen in the dialog. A class without that method is only reported on the console.
     */
    private void saveOutput()
    {
	if ( userJeinClassObject == null)
	{
	    JOptionPane.showMessageDialog( this, "Please compile your class before trying to save its output.", "User Class not compiled.", JOptionPane.ERROR_MESSAGE, null);
	    return;
	}
	Object[] save_vars = outputFileChooser.saveDialog();
	if ( save_vars == null) return;
	Class[] writeParams = { File.class, AudioFileFormat.Type.class};
	try
	{
	    System.out.println( "invoking writeSoundfile method.");
 	    Method m = userJeinClassObject.getClass().getMethod( "writeSoundFile", writeParams);
	    m.invoke( userJeinClassObject, new Object[] {save_vars[0], save_vars[1]});
	}
	catch (NoSuchMethodException err){System.out.println(err);}
	catch ( IllegalAccessException err) {System.out.println( err);}
	catch ( InvocationTargetException err)
	{
	    System.out.println( err);
	    JOptionPane.showMessageDialog( this, new String( "Error saving the output:\n\n" + err.getCause()), "Save Error", JOptionPane.ERROR_MESSAGE, null);
	}
    }



    /**
     * The parameter hides the field of the same name; callers pass either the input or the output
     * playback, and that one is analysed.
     */
    private void plotSpectral( Playback inputPlayback)
    {
	// Both plots check the compiled output's playback first, so neither opens until an output
	// exists, and neither opens while that output is stereo; then the argument, which is unset
	// while no input file is open.
	if ( playback == null)
	{
	    JOptionPane.showMessageDialog( this, "Please compile your class before trying to analyze its output.", "User Class not compiled.", JOptionPane.ERROR_MESSAGE, null);
	    return;
	}
	if ( playback.isStereo()) return;
	if ( inputPlayback == null)
	{
	    JOptionPane.showMessageDialog( this, "Please open an input file before trying to plot it.", "Input File not set.", JOptionPane.ERROR_MESSAGE, null);
	    return;
	}
	double[] b = inputPlayback.getData();
 	// The samples and their sample rate are handed to a SpectralThread, so the analysis runs off
 	// the event thread.
 	spectralThread = new SpectralThread( b, inputPlayback.getSampleRate());
	spectralThread.start();
    }




    private void plotWaveform( Playback inputPlayback, String s)
    {
	if ( playback == null)
	{
	    JOptionPane.showMessageDialog( this, "Please compile your class before trying to analyze its output.", "User Class not compiled.", JOptionPane.ERROR_MESSAGE, null);
	    return;
	}
	if ( playback.isStereo()) return;
	if ( inputPlayback == null)
	{
	    JOptionPane.showMessageDialog( this, "Please open an input file before trying to plot it.", "Input File not set.", JOptionPane.ERROR_MESSAGE, null);
	    return;
	}
	double[] b = inputPlayback.getData();
	// A second array of the same length is filled by fft_tools.copyAndInvert, whose returned peak
	// goes to the waveform thread along with both arrays, the sample rate and the tab name.
	double[] c = new double[Array.getLength( b)];
	double peak = fft_tools.copyAndInvert( c, b);
	waveformThread = new WaveformThread( b, c, peak, inputPlayback.getSampleRate(), s);
	waveformThread.start();
    }



    public static void main( String args[])
    {
        jein app = new jein();
	app.show();
	// Exactly one argument is opened as a script file in a new tab; any other count opens nothing.
	if ( Array.getLength(args) == 1){
	    System.out.println( "opening: "+ args[0]);
	    app.open( new File(args[0]));
	}
    }



/***************** StreamThread code ******************/

    private static class StreamThread extends Thread
    {
	BufferedInputStream st;
	StreamThread( InputStream it) {
	    st = new BufferedInputStream( it);
	}

	public void run()
	{
	    // Marking with Integer.MAX_VALUE lets the buffered stream grow to hold the whole output,
	    // so the reset after the read loop rewinds to the first byte.
	    st.mark( Integer.MAX_VALUE);
	    try
	    {
		InputStreamReader isr = new InputStreamReader(st);
		BufferedReader br = new BufferedReader(isr);

		// buffer the whole stream, then rewind it for later reading
		String line = "";
		// Lines are read and thrown away only to pull all the data into st's buffer; the loop ends
		// when readLine returns null at end of stream.
		while ( line != null)
		line = br.readLine();
		st.reset();

	    } catch( IOException e) { e.printStackTrace(); }
	}
	/**
	 * Only meaningful after the thread has been joined; compile() then reads the rewound error
	 * output through it.
	 */
	public InputStream getInputStream()
	 {return st;}
    }
/********************** end streamThread code ****************************/

}
