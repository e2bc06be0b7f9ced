import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lists folders and .java files, the form jeinFile.writeJava saves scripts in.
 */
public class javaFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".java");
	}

	public String getDescription() {
		return "jein scripts (.java)";
	}
}
