/*
 * Builds a panel with a progress label filling the centre and a compile / run button on the east
 * side, framed by four empty panels that pad it from the edges. Pressing the button hands the
 * event to the MainControl given to the constructor, tagged with COMPILE_ACTION. Other code
 * updates the panel through setProgressLabel and enableCompileButton.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public class Controls extends JPanel {

	private JLabel progressLabel;
	private JButton javacButton;
	private JLabel javacLabel;
	private JTextField javacField;
	
	private MainControl mainControl;
	private JPanel javacFieldPane;
	private JPanel blankPane1;
	private JPanel blankPane2;
	private JPanel javacButtonPane;
	private JPanel javacPathPane;
	private JPanel progressPane;
	private JPanel compilePane;
	private JButton compileButton;
	private JPanel blankPane3;
	private JPanel blankPane4;
	private JPanel blankPane5;
	private JPanel blankPane6;
	private File javacPath;
	
	
	public Controls(MainControl mainControl) {
		
		this.mainControl = mainControl;
		init();
	}
	
	private void init() {
		super.setLayout(new BorderLayout());
		
		progressLabel = new JLabel();
		// A single space gives the label a line of height before any progress text arrives, so the
		// row does not collapse.
		progressLabel.setText(" ");
		progressPane = new JPanel();
		progressPane.setLayout(new BorderLayout());
		progressPane.add(progressLabel, BorderLayout.CENTER);
		super.add(progressPane, BorderLayout.CENTER);	
		
		compilePane = new JPanel();
		compilePane.setLayout(new BorderLayout());
		
		compileButton = new JButton();
		compileButton.setText("compile / run");
		// Bevel outside, etched inside, giving a raised double edge.
		compileButton.setBorder(new CompoundBorder(	new BevelBorder(BevelBorder.RAISED),
				new EtchedBorder(EtchedBorder.RAISED)));
		compileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button does no work itself; MainControl decides what the compile action
				// does.
				mainControl.actionPerformed(e, MainControl.COMPILE_ACTION);
			}
		});
		compilePane.add(compileButton, BorderLayout.CENTER);
		
		blankPane3 = new JPanel();
		compilePane.add(blankPane3, BorderLayout.NORTH);
		
		blankPane4 = new JPanel();
		compilePane.add(blankPane4, BorderLayout.SOUTH);
		
		blankPane5 = new JPanel();
		compilePane.add(blankPane5, BorderLayout.EAST);
		
		blankPane6 = new JPanel();
		compilePane.add(blankPane6, BorderLayout.WEST);
		
		super.add(compilePane, BorderLayout.EAST);
	}
	
	public File getJavacPath() {
		return null;
	}
	
	public void setJavacPath(File path) {
	}
	
	/**
	 * Replaces the whole text; nothing is appended.
	 */
	public void setProgressLabel(String label) {
		progressLabel.setText(label);
	}
	
	public void enableCompileButton(boolean b) {
		compileButton.setEnabled(b);
	}
}
