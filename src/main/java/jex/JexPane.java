package jex;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// The editing pane of a Jex window: the TeX field, and below it
// the equation drawn as it is typed.

class JexPane extends JPanel implements MathDisplay, DocumentListener {

	Jex jex;
	JTextField field = new JTextField();
	Graphics2D g;

	JexPane(Jex jex) {
		super(new BorderLayout());
		this.jex = jex;
		field.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
		field.getDocument().addDocumentListener(this);
		add(field, BorderLayout.NORTH);
		add(new JPanel() {
			public void paintComponent(Graphics g0) {
				super.paintComponent(g0);
				// Each repaint draws the field's current TeX.
				paintEqn((Graphics2D) g0);
			}
		}, BorderLayout.CENTER);
	}

	/** Shows tex in the field and draws it. */
	public void setEqn(String tex) {
		// The new text fires the document listener, whose repaint draws it.
		field.setText(tex);
	}

	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void changedUpdate(DocumentEvent e) {
		repaint();
	}

	void paintEqn(Graphics2D g) {
		// g is kept for showChar, which eqn.draw calls; it is valid only during this paint.
		this.g = g;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.black);
		// The field's TeX is drawn, also after updating all equations has drawn others through the
		// same context.
		if (!jex.dc.tex.equals(field.getText())) jex.dc.setEqn(field.getText());
		RowBox eqn = jex.dc.eqn;
		eqn.makeMetrics(0, 1);
		// 16 px from the edge, moved down by edgeN so parts reaching above the top stay in view.
		eqn.draw(this, 16, 16 + eqn.boxMetrics.edgeN);
	}

	public void showChar(String fontName, String text, String style, int size, float x, float y, int code, double thickness, BoxMetrics m, int type) {
		if (type == 0) {
			g.setFont(new Font(fontName, style.equals("italic") ? Font.ITALIC : Font.PLAIN, size));
			g.drawString(text, x, y);
		} else {
			g.setStroke(new BasicStroke((float) thickness));
			// A line goes from x, y by m.width and m.height, with thickness as the stroke width.
			g.draw(new Line2D.Float(x, y, x + m.width, y + m.height));
		}
		// Each character and line also goes to the window's other display, when one is set.
		if (jex.md != null) jex.md.showChar(fontName, text, style, size, x, y, code, thickness, m, type);
	}
}
