/*
 * A file chooser lists an entry only when accept returns true: for any folder, or for a name
 * ending in one of the listed extensions.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lists folders and the sound files Java Sound reads and writes.
 */
public class SoundFileFilter extends FileFilter {

	private static final String[] EXTENSIONS = {".wav", ".aif", ".aiff", ".aifc", ".au", ".snd"};

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		for (int i = 0; i < EXTENSIONS.length; i++) {
			// Case is ignored, so "A.WAV" passes.
			if (f.getName().toLowerCase().endsWith(EXTENSIONS[i])) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return "sound files (.wav .aif .aiff .aifc .au .snd)";
	}
}
