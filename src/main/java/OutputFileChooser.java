/*
 * Shows a save dialog, limited by a SoundFileFilter, with a combo box of audio file types added to
 * the chooser. On approval it builds the target File from the chosen path and the selected type's
 * extension, and asks before overwriting an existing file. It returns a two-element array of that
 * File and its AudioFileFormat.Type, or null when the dialog is cancelled or fails or the
 * overwrite prompt is cancelled. Answering No to the overwrite prompt reopens the dialog.
 */
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The OutputFileChooser class, an extension of JFileChooser forwards dialog
 * result to MainControl.  Make sure access methods are available to MainControl.
 */
public class OutputFileChooser extends JFileChooser
{
    private JPanel fileInfoPane; 
    private JComboBox fileTypeComboBox, encodingTypeComboBox;
    private Component parent;

    public OutputFileChooser( Component parent ) {
		super();
		
	    super.setFileFilter( new SoundFileFilter() );
	    
	    this.parent = parent;
	    
	    init();
	}
	
    private void init() {
        fileInfoPane = new JPanel();
        fileInfoPane.setLayout( new FlowLayout() );

        fileTypeComboBox = new JComboBox();
        fileTypeComboBox.addItem( AudioFileFormat.Type.WAVE );
        fileTypeComboBox.addItem( AudioFileFormat.Type.AIFF );
        fileTypeComboBox.addItem( AudioFileFormat.Type.AIFC );
        fileTypeComboBox.addItem( AudioFileFormat.Type.AU );
        fileTypeComboBox.addItem( AudioFileFormat.Type.SND );
        fileInfoPane.add( fileTypeComboBox );

        super.add( fileInfoPane );
	}

    public Object[] saveDialog() {
		return showSaveDialog();
	}
	
	private Object[] showSaveDialog() {
		// Stays null for every outcome except an accepted file.
		Object[] retVal = null;
		int reply = super.showSaveDialog( parent );

		switch( reply ) {
		case JFileChooser.APPROVE_OPTION :
			String path = super.getSelectedFile().getAbsolutePath();
			String fileTypeExtension = ( ( AudioFileFormat.Type ) fileTypeComboBox.getSelectedItem() ).getExtension();

			File file;
			// append the extension unless the path already ends with it
			if( !path.regionMatches( true, path.length() - fileTypeExtension.length(), fileTypeExtension, 0, fileTypeExtension.length() ) ) {
			    file = new File( new String( path + "." + fileTypeExtension ) );
			} else {
			    file = new File( path );
			}
			if( file.exists() ) {
			    // The confirm dialog offers Yes, No and Cancel; Cancel or closing it leaves retVal
			    // null.
			    int choice = JOptionPane.showConfirmDialog( this, new String( "Overwrite file " + file.getAbsolutePath() + "?" ) );
			    if( choice == JOptionPane.YES_OPTION ) {
				retVal = new Object[] { file, fileTypeComboBox.getSelectedItem() };
			    } else if( choice == JOptionPane.NO_OPTION ) {
				// No reopens the chooser recursively and returns whatever that new dialog yields.
				retVal = showSaveDialog();
			    }
			} else {
			    retVal = new Object[] { file, fileTypeComboBox.getSelectedItem() };
			}
			break;

		case JFileChooser.CANCEL_OPTION :
			break;

		case JFileChooser.ERROR_OPTION :
			break;
		}
		return retVal;
    }
}
