/*
 * Shows a small non-modal wait dialog with a message label and a Cancel button, centred over the
 * Jex frame. It then runs the one Jexoo conversion named by op on this thread. setJexoo must be
 * called before start, since run reads the frame through jexoo.
 */
package jex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

// This thread is used to run long conversion processes.
// It displays a wait message with a cancel button.

class ooRunConvert extends Thread {

	public JDialog jw;
	Jexoo jexoo;
	public JLabel msg = new JLabel();
	public cancelListener cl;
	private String title;
	private String op;

	public void setJexoo(Jexoo jexoo) {
		this.jexoo = jexoo;
	}

	public ooRunConvert(String title, String op) {
		this.title = title;
		this.op = op;
	}

	private void setCenter(Component win) {
		Frame p = jexoo.jex.gJexFrame;
		int w1 = p.getWidth(), h1 = p.getHeight();
		int x1 = p.getX(), y1 = p.getY();
		int w2 = win.getWidth(), h2 = win.getHeight();
		// A frame at x 100 that is 800 wide, with the 300-wide dialog, gives x = 100 + (800 - 300)
		// / 2 = 350.
		win.setLocation(x1 + (w1 - w2) / 2, y1 + (h1 - h2) / 2);
	}

	public void run() {
		jw = new JDialog(jexoo.jex.gJexFrame, title, false);
		Container cp = jw.getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		cp.add(msg, c);
		c.gridy = 1; // empty line
		cp.add(new JLabel(" "), c);
		c.gridy = 2;
		JButton b = new JButton("Cancel");
		cl = new cancelListener();
		b.addActionListener(cl);
		cp.add(b, c);
		jw.setSize(new Dimension(300, 110));
		setCenter(jw);
		jw.setVisible(true);
		// An op matching none of the three names leaves the dialog shown and runs nothing.
		if (op.equals("convertToTex"))
			jexoo.convertToTex0();
		if (op.equals("updateEquations"))
			jexoo.updateEquations0();
		if (op.equals("convertFromTex"))
			jexoo.convertFromTex0();
	}

}
