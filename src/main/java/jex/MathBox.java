package jex;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.Vector;

// The MathBox class is a node of the Document Object Model that
// TexParser builds. A box is built step by step by build(), laid
// out by makeMetrics() and written back by toTex() and toMML().
// mode is 0 for mathematics (letters in italic) and 1 for roman;
// zoomFactor scales the size, SIZE pixels at 1.

abstract class MathBox {

  static final String FONT = "FreeSerif"; // the free TrueType font of euclid.zip
  static final float SIZE = 32;
  static final FontRenderContext frc = new FontRenderContext(null, true, true);

  Vector c = new Vector();
  BoxMetrics boxMetrics = new BoxMetrics();
  boolean closed = false;

  /**
   * One step of the parser: "close", "add" a child, or an operator; returns the box that takes the
   * place of this one, or null where this box refuses the step.
   */
  public MathBox build(String x, MathBox b) {
    // The returned box takes this one's place in the parent.
    if (x.equals("close")) closed = true;
    else if (x.equals("add")) addChild(b);
    else if (x.equals("^") | x.equals("_")) return new ScriptBox(this).build(x, null);
    else return null;
    return this;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isRow() {
    return false;
  }

  public boolean isMathrm() {
    return false;
  }

  /** The row box holding b, or b itself when it is a row. */
  public MathBox wrapBox(MathBox b) {
    // A row is returned as it is, not copied.
    if (b instanceof RowBox) return b;
    RowBox r = new RowBox();
    r.addChild(b);
    return r;
  }

  public void addChild(MathBox b) {
    c.add(b);
  }

  /** Makes exactly n children, the missing ones empty, and validates them. */
  public void nvalidate(int n) {
    while (c.size() < n) addChild(wrapBox(new EmptyBox()));
    // Extra children are cut off: a fraction with three keeps the first two.
    c.setSize(n);
    validate0();
  }

  public void validate() {
    validate0();
  }

  void validate0() {
    for (int i = 0; i < c.size(); i++) ((MathBox) c.get(i)).validate();
  }

  public abstract String toTex();

  public String toMML() {
    String o = "<mrow>";
    for (int i = 0; i < c.size(); i++) o += ((MathBox) c.get(i)).toMML();
    return o + "</mrow>";
  }

  public abstract BoxMetrics makeMetrics(int mode, float zoomFactor);

  /** How far the children's drawing reaches above and below this box. */
  public void findEdges(int mode) {
    BoxMetrics m = boxMetrics;
    m.edgeN = 0;
    m.edgeS = 0;
    for (int i = 0; i < c.size(); i++) {
      BoxMetrics b = ((MathBox) c.get(i)).boxMetrics;
      // A child at y -5 with edgeN 0 reaches 5 above this top; neither edge goes below 0.
      m.edgeN = Math.max(m.edgeN, b.edgeN - b.y);
      m.edgeS = Math.max(m.edgeS, b.y + b.height + b.edgeS - m.height);
    }
  }

  /** Draws the laid-out tree with its top left at x, y: md is told of each character and line. */
  public void draw(MathDisplay md, int x, int y) {
    for (int i = 0; i < c.size(); i++) {
      MathBox b = (MathBox) c.get(i);
      // Child positions are relative to this box.
      b.draw(md, x + b.boxMetrics.x, y + b.boxMetrics.y);
    }
  }

  /** The TeX of the tree that TexParser builds from tex. */
  public static String getTex(String tex) {
    return new TexParser(tex).parse().toTex();
  }

  static Font font(int style, float zoomFactor) {
    // The size is rounded: at zoom 0.7, 22.4 becomes 22.
    return new Font(FONT, style, Math.round(SIZE * zoomFactor));
  }

  /** The metrics of s set in f: the font's ascent and descent, the text's advance. */
  static BoxMetrics metrics(String s, Font f) {
    BoxMetrics m = new BoxMetrics();
    // Ascent and descent come from the font, not from s, so every string in a font, the empty one
    // too, gets the same height.
    LineMetrics lm = f.getLineMetrics("Xg", frc);
    m.width = (int) Math.round(f.getStringBounds(s, frc).getWidth());
    m.baseline = Math.round(lm.getAscent());
    m.height = m.baseline + Math.round(lm.getDescent());
    // 0.7 of the size: 22 at size 32.
    m.charHeight = Math.round(0.7f * f.getSize2D());
    m.charHeight0 = m.charHeight1 = m.charHeight;
    return m;
  }

  /** A line from x1, y1 to x2, y2, t thick. */
  static void line(MathDisplay md, int x1, int y1, int x2, int y2, float t) {
    BoxMetrics m = new BoxMetrics();
    m.width = x2 - x1;
    m.height = y2 - y1;
    // A line goes as showChar type 1 with empty text and t as its thickness.
    md.showChar(FONT, "", "plain", 0, x1, y1, 0, t, m, 1);
  }

  /** The TeX of b as a part of a row: a wrapping row gives its content alone. */
  static String texOf(MathBox b) {
    // A row whose open is null is written by its content alone, without braces.
    if (b instanceof RowBox && ((RowBox) b).open == null) return ((RowBox) b).inner();
    return b.toTex();
  }

}
