/*
 * Builds and shows a modeless about dialog whose text pane is filled from seven strings, each
 * inserted with a paired named style. One segment's style embeds a borderless button in place of
 * text, so clicking that credit opens a second dialog showing an image. show is static and builds
 * fresh components on every call, and both dialogs dispose themselves when closed.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class About {

	public static void show(Frame parent, String version) {
		JTextPane text = new JTextPane();
		
		// The title carries the version; disposing on close frees this dialog, since each call
		// builds a new one.
		final JDialog dialog = new JDialog(parent,  "about jein " + version);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setBackground(Color.white);
		final JButton creditB = new JButton();
		// The button borrows the pane's font and has no border, so it reads as part of the
		// surrounding text.
		creditB.setFont(text.getFont());
		creditB.setBackground(Color.white);
		creditB.setText("Sam Rivers");
		creditB.setBorder(null);
		creditB.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		JLabel creditLabelIcon;
	    		creditLabelIcon = new JLabel();
	    		// A relative file path, resolved against the working directory.
	    		creditLabelIcon.setIcon(new ImageIcon("img/.pl.jpg"));
	    		creditLabelIcon.setBackground(Color.white);
				JDialog creditPicDialog = new JDialog(dialog, "what are you lookin' at?!");
				creditPicDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				creditPicDialog.setBackground(Color.white);
		    	creditPicDialog.getContentPane().setBackground(Color.white);
		    	creditPicDialog.getContentPane().add(creditLabelIcon);
		    	creditPicDialog.setSize(310,440);
		    	// Centred over the main frame, not over the about dialog that owns it.
		    	creditPicDialog.setLocationRelativeTo(parent);
		    	creditPicDialog.show();	    
			}
	    });
		
		Document doc = text.getDocument();
	    String s1= "jein " + version + "\n\n";
	    String s2 = "Copyright (c) 2003, 2002, 2000 alex m carter <acarter@university.example>\n\n";
	    String s3 = "spectral and waveform plotting:\n";
	    String s4 = "Copyright (c) 2003, 2000 Jordan Kim <jkim@university.example>, all rights reserved.\n\njein is a complete reimplementation of ";
	    String s5 = "Sam Rivers";
	    String s6 = "'s ein,\nwhich itself is a port of Morgan Hale's work.\n\n";
	    String s7 = "This program is free software; you can redistribute it and/or modify\n" +
				"it under the terms of the GNU General Public License as published by\n" +
				"the Free Software Foundation; either version 2 of the License, or\n" +
				"(at your option) any later version.\n\n"+  
				
				"This program is distributed in the hope that it will be useful,\n" +  
				"but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
				"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +  
				"GNU General Public License for more details.\n" +
				"You should have received a copy of the GNU General Public License\n" +
				"along with this program; if not, write to the Free Software\n" +
				"Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA";
	    // initString and initStyles are parallel arrays: entry i of one is inserted with the style
	    // named by entry i of the other, so both must keep the same length and order.
	    String[] initString = {s1, s2, s3, s4, s5, s6, s7};

	    // s5 takes the "button" style, so it shows as creditB.
	    String[] initStyles = { "bold", "regular", "italic", "regular", "button", "regular", "regular"};
	    
	    //Set the font characteristics for the Document using the styles.
	    Style def = StyleContext.getDefaultStyleContext().getStyle(
	                                  StyleContext.DEFAULT_STYLE);
	    
	    Style regular = text.addStyle("regular", def);
	    // Set after regular was derived from def, yet it still reaches regular, bold and italic,
	    // because attribute lookups fall back to the parent style.
	    StyleConstants.setFontFamily(def, "SansSerif");
	    
	    Style s = text.addStyle("bold", regular);
	    StyleConstants.setBold(s, true);

	    // No parent, so this style carries only the component attribute, and the text it covers
	    // shows on screen as creditB.
	    s = text.addStyle("button", null);
	    StyleConstants.setComponent(s, creditB);

	    s = text.addStyle("italic", regular);
	    StyleConstants.setItalic(s, true);

	    try {
	      for (int i=0; i < initString.length; i++) {
	        // Appending at the current length keeps the segments in array order.
	        doc.insertString(doc.getLength(), initString[i],
	                         text.getStyle(initStyles[i]));
	      }
	    } catch (BadLocationException ble) {
	      // On failure the message is printed and the dialog still opens with whatever text went
	      // in.
	      System.out.println("Couldn't insert initial text." + "\n" + ble);
	    }
	    
	    dialog.getContentPane().setLayout(new FlowLayout());
	    dialog.getContentPane().setBackground(Color.white);
	    
	    text.setSize(540, 360);
	    dialog.getContentPane().add(text);
	    dialog.setSize(550, 430);
	    dialog.setLocationRelativeTo(parent);
	    dialog.show();
	}
}
