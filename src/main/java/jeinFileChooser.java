/*
 * Wraps a Swing file chooser tied to a parent component, offering open and save dialogs picked by
 * one of the three type constants. Open dialogs return the selected file only when it is approved
 * and readable, otherwise null. The javac type asks repeatedly until a file named javac or
 * javac.exe is picked. Save dialogs ask before overwriting an existing file, asking for another
 * file on No and returning null on any other answer.
 */
import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class jeinFileChooser extends JFileChooser {

    public static final int SOUNDFILE=0;
    public static final int SCRIPT=1;
    public static final int JAVAC=2;

    private Component parent;


    public jeinFileChooser(Component parent) {
	this.parent = parent;
    }

    public File openDialog(int type){
	switch(type){
	case SOUNDFILE:
	    super.resetChoosableFileFilters();
	    super.setFileFilter(new SoundFileFilter());
	    return showOpenDialog();
	    
	case SCRIPT:
	    super.resetChoosableFileFilters();
	    super.setFileFilter(new javaFileFilter());
	    return showOpenDialog();
	    
	case JAVAC:
	    File javacFile;
	    // No filter is added, so only the chooser's accept-all filter is offered.
	    super.resetChoosableFileFilters();
	    // Ask again until the javac executable is chosen or the dialog is cancelled
	    do {
		javacFile = showOpenDialog();
		if (javacFile == null) break;
	    } while (javacFile.getName().compareTo("javac") != 0 && javacFile.getName().compareTo("javac.exe")!=0);
	    return javacFile;

	default:
	    return null;
	}
    }

    private File showOpenDialog(){
	if(super.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
	    if(super.getSelectedFile().canRead())	    {		
		return super.getSelectedFile();
	    }
		}
	return null;
    }

    /**
     * Unlike openDialog, this does not reset the filters, so filters added earlier stay choosable.
     */
    public File saveDialog(int type){
	switch(type) {
	case SOUNDFILE:
	    super.setFileFilter(new SoundFileFilter());
	    return(showSaveDialog());
	case SCRIPT:
	    super.setFileFilter(new javaFileFilter());
	    return(showSaveDialog());
	default:
	    return null;
	}
    }

    private File showSaveDialog(){
	if(super.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				if(super.getSelectedFile().exists() == true) {
					int r = JOptionPane.showConfirmDialog(jeinFileChooser.this, new String("Overwrite file " + super.getSelectedFile().getAbsolutePath() + "?"));
					if(r == JOptionPane.YES_OPTION){
						return super.getSelectedFile();
					}
					else if(r == JOptionPane.NO_OPTION){
						// No reopens the dialog by recursion, so this repeats until a new name,
						// Yes or another answer ends it.
						return showSaveDialog();
					}
					else {return null;}
				}
				else {return super.getSelectedFile();}
			}
	return null;
    }

}
