import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Defines a user class from the class file javac wrote. Its parent is the loader that holds
 * jeinKernel and Playback, so the user class extends the program's own jeinKernel.
 */
public class jeinClassLoader extends ClassLoader {

	public jeinClassLoader() {
		super(jeinClassLoader.class.getClassLoader());
	}

	/**
	 * The class takes the name written in the class file.
	 */
	public Class loadClass(File classFile) throws IOException {
		FileInputStream in = new FileInputStream(classFile);
		byte[] b = in.readAllBytes();
		in.close();
		return defineClass(null, b, 0, b.length);
	}
}
