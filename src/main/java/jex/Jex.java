package jex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

// The Jex class is the editor window: a TeX field over the drawn
// equation, and menus for the office jobs.

public class Jex {

	/**
	 * Counts open windows: newJex adds one, close takes one away.
	 */
	static int nWins = 0; // open windows
	/**
	 * Used only when the last window closes, so it must be set by then.
	 */
	static Office officeclass; // asked whether to exit when the last window closes

	JFrame gJexFrame;
	JexPane jexPane;
	MathDisplay md;
	Office office;
	DefaultContext dc = new DefaultContext();

	/**
	 * Loads the settings file named by the first argument that is not --server and opens the first
	 * window.
	 */
	public static Jex initJ(String[] args) {
		// Only the first argument other than --server is loaded; the rest are ignored.
		for (int i = 0; i < args.length; i++)
			if (!args[i].trim().equals("--server")) {
				Jexconf.load(args[i]);
				break;
			}
		return newJex("{}");
	}

	/** Opens a window showing tex. */
	public static Jex newJex(String tex) {
		Jex j = new Jex();
		j.gJexFrame = new JFrame("Jex");
		j.jexPane = new JexPane(j);
		j.jexPane.setEqn(tex);
		j.gJexFrame.setContentPane(j.jexPane);
		j.gJexFrame.setJMenuBar(j.menus());
		// The close button goes through close, so the window count and the exit query always run.
		j.gJexFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		j.gJexFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				j.close();
			}
		});
		j.gJexFrame.setSize(640, 320);
		j.gJexFrame.setVisible(true);
		nWins++;
		return j;
	}

	JMenuBar menus() {
		JMenuBar mb = new JMenuBar();
		JMenu m = new JMenu("Office");
		// office must be set by setOffice before any menu item is chosen.
		item(m, "Insert equation", () -> office.printEq(jexPane.field.getText(), dc));
		item(m, "Edit selected equation", () -> office.grabEq());
		item(m, "Update all equations", () -> office.updateEquations(dc, false));
		item(m, "Embed all graphics", () -> office.updateEquations(dc, true));
		item(m, "Export TeX", () -> office.convertToTex());
		item(m, "Import TeX", () -> office.convertFromTex());
		mb.add(m);
		m = new JMenu("Install");
		item(m, "Install in office", () -> office.installOffice());
		item(m, "Install fonts", () -> office.installFonts());
		item(m, "Install Java fonts", () -> office.installJavaFonts());
		mb.add(m);
		return mb;
	}

	// Office calls wait on the office, so each runs in a thread of its own.
	void item(JMenu m, String name, Runnable r) {
		JMenuItem i = new JMenuItem(name);
		i.addActionListener(e -> new Thread(r).start());
		m.add(i);
	}

	void close() {
		gJexFrame.dispose();
		nWins--;
		// The program exits only when no window is left and officeclass agrees.
		if (nWins == 0 && officeclass.queryExit()) System.exit(0);
	}

	public void setTitle(String s) {
		gJexFrame.setTitle("Jex " + s);
	}

	public void setMathDisplay(MathDisplay md) {
		this.md = md;
	}

	public void setOffice(Office office) {
		this.office = office;
	}
}
