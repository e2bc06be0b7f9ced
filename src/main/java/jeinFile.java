/*
 * Saves a script made of three text parts (variable declarations, initialization code and script
 * body) either as Java source for a subclass of jeinKernel, or as a text file with vars, init and
 * script tags. writeJava names the class after the file name minus its last five characters and
 * places the parts between VARS, INIT and SCRIPT marker comments. It indents the init and script
 * lines by eleven spaces with format, and stripFormat removes exactly that indentation again.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class jeinFile {

    public static void writeJava(File file, String vars, String init, String script) throws IOException {

	String fileName = file.getName();
	// Drops the last five characters, e.g. "Echo.java" gives "Echo"; a name shorter than five
	// characters makes substring throw.
	int c = fileName.length()-5;
	
	String className = fileName.substring(0,c);
	
	FileWriter fw = new FileWriter(file);
	// The generated constructor hands its five arguments to the jeinKernel constructor and then
	// calls init().
	String data = new String ("import java.io.*;\n"+
			   "import javax.sound.sampled.*;\n\n"+
			   "public class " + className 
			   + " extends jeinKernel {\n\n" + 
			   "//VARS-BEGIN\n" + 					    
			   vars + 
			   "\n//VARS-END\n"+
			   "\n     public "+className+"(Integer nsamps,\n"+
			   "                              Integer inputSkip,\n"+
			   "                              Integer inputEnd,\n"+
			   "                              File inputFile,\n"+
			   "                              AudioFormat"+ 
			   " audioFormat)\n\t\tthrows "+ 
			   " UnsupportedAudioFileException, IOException{\n"+
			   "           super(nsamps, inputSkip, inputEnd, inputFile, "+
			   "audioFormat);\n           init();"+
			   "\n     }\n"+
			   "\npublic void init() {\n//INIT-BEGIN\n"+
			   format(init) + "\n" +
			   "//INIT-END\n"+
			   "     }\n\n"+
			   "\npublic void script() {\n//SCRIPT-BEGIN\n"+
			   format(script)+"\n"+
			   "//SCRIPT-END\n"+
			   "     }\n"+
			   "}");
	
	fw.write(data, 0, data.length());
	fw.close();

    }
    
    /** Formatting routine for Java code: indents every line */
    private static String format(String s)
    {
	StringBuffer m = new StringBuffer();
	int i1 = 0;	
	int i2 = 0;
			
	while(i1 < s.length()) {		
	    i2 = s.indexOf("\n", i1);	
			
	    // A last line without a newline is indented and appended, then the loop ends; an empty
	    // string gives an empty result.
	    if(i2 == -1) {
		m.append("           " + s.substring(i1, s.length()));
		break;
	    }
	    
	    m.append("           " + s.substring(i1, i2 + 1));
			
	    i1 = i2 + 1;		
		
	}	
	
	return m.toString();
	
    }
 
    private static void write(String datastring,File dest) throws IOException {
	FileWriter fw = new FileWriter(dest);
	fw.write(datastring, 0, datastring.length());
	fw.close();
    }

    
    public static void writeJein(File file,String vars,String init,String script) throws IOException{
	String data = new String("<vars>\n"+vars+"\n</vars>\n"+
				 "<init>\n"+init+"\n</init>\n"+
				 "<script>"+script+"\n</script>");
	write(data, file);
    }

   

    /** Remove the indentation added by format */
    public static String stripFormat(String inString) {

	StringBuffer newString = new StringBuffer();
	newString = new StringBuffer(inString);
	String pattern=new String ("           ");
    
	int index=0;
	while (index<inString.length()) {
	    // Removes the eleven spaces at the start of each line, and no others; e.g. a line indented
	    // by 22 spaces keeps 11.
	    if (newString.toString().startsWith(pattern, index))
		newString.delete(index,index+11);
	    // Finds the next line start in the shortened text; when indexOf returns -1, index becomes
	    // 0 and the loop ends.
	    index = newString.toString().indexOf("\n", index) + 1;
	    if (index==0)
		break;
	}
	return newString.toString();
    }

}
