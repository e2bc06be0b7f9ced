/*
 * Builds the editor's menu bar and routes user commands to MainControl. The constructor stores the
 * MainControl reference before init() creates the menus, because every listener calls back through
 * that field when it fires. Font items differ from the rest: they call mainControl.setFontSize
 * directly and mark the chosen size with a trailing " *" in its label. MainControl can push its
 * own state back through setViewMenuItems and setCurrentFontSize, which keep the check boxes and
 * the size marker in line with the editor without sending actions back.
 */
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Builds the editor's menus. Every command item forwards its event to mainControl with its
 * MainControl action code, the only way mainControl tells the items apart.
 */
public class jeinMenuBar extends JMenuBar{
	
	//Menu Components
	private JMenu file_menu;
	private JMenu edit_menu;
	private JMenu font_menu;
	private JMenu view_menu;
	private JMenu help_menu;
	private JMenu settings_menu;
	private JMenuItem new_JMenuItem;
	private JMenuItem open_JMenuItem;
	private JMenuItem save_JMenuItem;
	private JMenuItem saveAs_JMenuItem;
	private JMenuItem close_JMenuItem;
	private JMenuItem quit_JMenuItem;
	private JMenuItem undo_JMenuItem;
	private JMenuItem redo_JMenuItem;
	private JMenuItem cut_JMenuItem;
	private JMenuItem copy_JMenuItem;
	private JMenuItem paste_JMenuItem;
	private JMenuItem compiler_prefs_JMenuItem;
	
	private JCheckBoxMenuItem view_var_JCheckBoxMenuItem;
	private JCheckBoxMenuItem view_init_JCheckBoxMenuItem;
	private JCheckBoxMenuItem view_script_JCheckBoxMenuItem;
	
	private JMenuItem help_JMenuItem;
	private JMenuItem about_JMenuItem;
	
	//References to the main class
	MainControl mainControl;
	private JSeparator separator1, separator2, separator3;
	
	//font size menu items
	private JMenuItem fontsize_8, 
						fontsize_10,
						fontsize_12,
						fontsize_14,
						fontsize_16,
						fontsize_18,
						fontsize_24,
						fontsize_32,
						fontsize_48;
	/**
	 * Item currently showing the " *" marker; null until a size is first marked, so the first
	 * marking has nothing to strip.
	 */
	private JMenuItem selectedFontSize = null;
	
	public jeinMenuBar(MainControl mainControl){
		this.mainControl = mainControl;
		this.init();
	}
	
	/**
	 * Builds all menus and items in one pass; nothing is shown until the menus are added to the
	 * bar at the end.
	 */
	private void init(){
		
		// Modifier used by every accelerator below: the Command key on Mac, Control elsewhere.
		int CTRL_MASK;
		
		//CTRL-key masks are different on Mac platforms
		if(System.getProperty("os.name").toLowerCase().indexOf("mac") != -1){
			CTRL_MASK = InputEvent.META_MASK;
			
			//handle the about and quit options if on Mac OS X
			Application app = new Application();
			app.addApplicationListener(
					new ApplicationAdapter(){
						public void handleAbout(ApplicationEvent e){
							mainControl.actionPerformed(new ActionEvent(this, 0, "none"), MainControl.ABOUT_ACTION);
						}
						public void handleQuit(ApplicationEvent e){
							mainControl.actionPerformed(new ActionEvent(this, 0, "none"), MainControl.EXIT_ACTION);
						}
					}
			);
		} else
			CTRL_MASK = InputEvent.CTRL_MASK;
		
		file_menu = new JMenu();
		file_menu.setText("File");
		edit_menu = new JMenu();
		edit_menu.setText("Edit");
		font_menu = new JMenu();
		font_menu.setText("Font");
		view_menu = new JMenu();
		view_menu.setText("View");
		
		settings_menu = new JMenu();
		settings_menu.setText("Settings");
		help_menu = new JMenu();
		help_menu.setText("Help");
		
		// File Menu
		new_JMenuItem = new JMenuItem();
		new_JMenuItem.setText("New");
		// Each File item except Save As has a shortcut built from CTRL_MASK and a letter key.
		new_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, CTRL_MASK));
		new_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.NEW_ACTION);
					}
				}
		);
		file_menu.add(new_JMenuItem);
		
		open_JMenuItem = new JMenuItem();
		open_JMenuItem.setText("Open");
		open_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, CTRL_MASK));
		open_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.OPEN_ACTION);
					}
				}
		);
		file_menu.add(open_JMenuItem);
		
		save_JMenuItem = new JMenuItem();
		save_JMenuItem.setText("Save");
		save_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, CTRL_MASK));
		save_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.SAVE_ACTION);
					}
				}
		);
		file_menu.add(save_JMenuItem);
		
		saveAs_JMenuItem = new JMenuItem();
		saveAs_JMenuItem.setText("Save As");
		saveAs_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.SAVE_AS_ACTION);
					}
				}
		);
		file_menu.add(saveAs_JMenuItem);
		
		close_JMenuItem = new JMenuItem();
		close_JMenuItem.setText("Close");
		// Close uses the W key.
		close_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, CTRL_MASK));
		close_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.CLOSE_ACTION);
					}
				}
		);
		file_menu.add(close_JMenuItem);
		
		// separator1 is the last entry in the File menu, with nothing added after it.
		separator1 = new JSeparator();
		file_menu.add(separator1);
		
		// Edit Menu
		undo_JMenuItem = new JMenuItem();
		undo_JMenuItem.setText("Undo");
		undo_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, CTRL_MASK));
		undo_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.UNDO_ACTION);
					}
				}
		);
		edit_menu.add(undo_JMenuItem);
		
		redo_JMenuItem = new JMenuItem();
		redo_JMenuItem.setText("Redo");
		redo_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, CTRL_MASK));
		redo_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.REDO_ACTION);
					}
				}
		);
		edit_menu.add(redo_JMenuItem);
		
		// separator2 splits undo and redo from the clipboard commands; separator3 below ends the
		// Edit menu with nothing after it.
		separator2 = new JSeparator();
		edit_menu.add(separator2);
		
		cut_JMenuItem = new JMenuItem();
		cut_JMenuItem.setText("Cut");
		cut_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, CTRL_MASK));
		cut_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.CUT_ACTION);
					}
				}
		);
		edit_menu.add(cut_JMenuItem);
		
		copy_JMenuItem = new JMenuItem();
		copy_JMenuItem.setText("Copy");
		copy_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, CTRL_MASK));
		copy_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.COPY_ACTION);
					}
				}
		);
		edit_menu.add(copy_JMenuItem);
		
		paste_JMenuItem = new JMenuItem();
		paste_JMenuItem.setText("Paste");
		paste_JMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, CTRL_MASK));
		paste_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.PASTE_ACTION);
					}
				}
		);
		edit_menu.add(paste_JMenuItem);

		separator3 = new JSeparator();
		edit_menu.add(separator3);

		//Font Size Menu
		// Font menu items to adjust font size
		fontsize_8 = new JMenuItem("8");
		font_menu.add(fontsize_8);
		fontsize_8.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(8);
						// The listener reads the field fontsize_8 when the click happens, by which
						// time init() has assigned it.
						setFontSizeTitle(fontsize_8);
					}
				}
		);
		fontsize_10 = new JMenuItem("10");
		font_menu.add(fontsize_10);
		fontsize_10.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(10);
						setFontSizeTitle(fontsize_10);
					}
				}
		);
		fontsize_12 = new JMenuItem("12");
		font_menu.add(fontsize_12);
		fontsize_12.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(12);
						setFontSizeTitle(fontsize_12);
					}
				}
		);
		fontsize_14 = new JMenuItem("14");
		font_menu.add(fontsize_14);
		fontsize_14.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(14);
						setFontSizeTitle(fontsize_14);
					}
				}
		);
		fontsize_16 = new JMenuItem("16");
		font_menu.add(fontsize_16);
		fontsize_16.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(16);
						setFontSizeTitle(fontsize_16);
					}
				}
		);
		fontsize_18 = new JMenuItem("18");
		font_menu.add(fontsize_18);
		fontsize_18.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(18);
						setFontSizeTitle(fontsize_18);
					}
				}
		);
		fontsize_24 = new JMenuItem("24");
		font_menu.add(fontsize_24);
		fontsize_24.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(24);
						setFontSizeTitle(fontsize_24);
					}
				}
		);
		fontsize_32 = new JMenuItem("32");
		font_menu.add(fontsize_32);
		fontsize_32.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(32);
						setFontSizeTitle(fontsize_32);
					}
				}
		);
		fontsize_48 = new JMenuItem("48");
		font_menu.add(fontsize_48);
		fontsize_48.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.setFontSize(48);
						setFontSizeTitle(fontsize_48);
					}
				}
		);
		
		//View Menu
		view_var_JCheckBoxMenuItem = new JCheckBoxMenuItem("var declaration", true);
		view_var_JCheckBoxMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.VIEW_VAR_ACTION);
					}
				}
		);
		view_menu.add(view_var_JCheckBoxMenuItem);
		
		view_init_JCheckBoxMenuItem = new JCheckBoxMenuItem("init()", true);
		view_init_JCheckBoxMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.VIEW_INIT_ACTION);
					}
				}
		);
		view_menu.add(view_init_JCheckBoxMenuItem);
		
		view_script_JCheckBoxMenuItem = new JCheckBoxMenuItem("script()", true);
		view_script_JCheckBoxMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.VIEW_SCRIPT_ACTION);
					}
				}
		);
		view_menu.add(view_script_JCheckBoxMenuItem);
		
		//Settings Menu
		compiler_prefs_JMenuItem = new JMenuItem("Compiler Path");
		compiler_prefs_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mainControl.actionPerformed(e, MainControl.COMPILER_PREFS_ACTION);
					}
				}
		);
		settings_menu.add(compiler_prefs_JMenuItem);
		
		// Help Menu
		help_JMenuItem = new JMenuItem();
		help_JMenuItem.setText("Help");
		help_JMenuItem.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){ 
						mainControl.actionPerformed(e, MainControl.HELP_ACTION);
					}
				}
		);
		help_menu.add(help_JMenuItem);
		
		// The order of these calls is the left-to-right order of the menus on the bar.
		add(file_menu);
		add(edit_menu);
		add(font_menu);
		add(view_menu);
		add(settings_menu);
		add(help_menu);

	}
	
	/**
	 * setSelected changes the boxes without firing their ActionListeners, so syncing here sends no
	 * VIEW action codes back to mainControl.
	 */
	public void setViewMenuItems(boolean var, boolean init, boolean script){
		view_var_JCheckBoxMenuItem.setSelected(var);
		view_init_JCheckBoxMenuItem.setSelected(init);
		view_script_JCheckBoxMenuItem.setSelected(script);
		super.repaint();
	}
	
	/**
	 * Strips the last two characters from the previously marked item, then appends " *" to the new
	 * one. Only one item carries the marker at a time, so the strip removes exactly " *": for
	 * example "12 *" becomes "12" before "16" becomes "16 *". Reselecting the same item strips and
	 * re-adds, leaving a single marker.
	 */
	private void setFontSizeTitle(JMenuItem fontSizeItem){
		if (selectedFontSize != null) {
			selectedFontSize.setText(
					selectedFontSize.getText().substring(
							0, selectedFontSize.getText().length()-2));
		}
		selectedFontSize = fontSizeItem;
		selectedFontSize.setText(selectedFontSize.getText() + " *");
	}
	
	/**
	 * Maps a size to its item so the marker matches a size set elsewhere; it does not call
	 * setFontSize. Sizes other than 8, 10, 12, 14, 16, 18, 24, 32 and 48 fall to default and leave
	 * the old marker in place.
	 */
	public void setCurrentFontSize(int size){
		switch(size){
		case 8:
			setFontSizeTitle(fontsize_8);
			break;
		case 10:
			setFontSizeTitle(fontsize_10);
			break;
		case 12:
			setFontSizeTitle(fontsize_12);
			break;
		case 14:
			setFontSizeTitle(fontsize_14);
			break;
		case 16:
			setFontSizeTitle(fontsize_16);
			break;
		case 18:
			setFontSizeTitle(fontsize_18);
			break;
		case 24:
			setFontSizeTitle(fontsize_24);
			break;
		case 32:
			setFontSizeTitle(fontsize_32);
			break;
		case 48:
			setFontSizeTitle(fontsize_48);
			break;
		default:
			break;
		}
	}
	
}
