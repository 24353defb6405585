package jex;

// Fence Box: \left( ... \right), child 0 the left delimiter,
// child 1 the row between, child 2 the right delimiter. A "."
// delimiter is not drawn.

class FenceBox extends MathBox {

  RowBox body;
  boolean right; // \right has come; the next box is the right delimiter

  public MathBox build(String x, MathBox b) {
    if (x.equals("\\left")) return this;
    // \right is taken only while the body is open, after the left delimiter.
    if (x.equals("\\right") & isRow()) {
      right = true;
      return this;
    }
    if (x.equals("add") & !closed) {
      // The first add is the left delimiter and opens the body. Later adds go into the body until
      // \right, and the add after that is the right delimiter, which closes the box.
      if (c.isEmpty()) {
        addChild(wrapBox(b));
        addChild(body = new RowBox());
      } else if (right) {
        addChild(wrapBox(b));
        closed = true;
      } else body.addChild(b);
      return this;
    }
    return super.build(x, b);
  }

  /** Between its delimiters the box takes its children as a row does. */
  public boolean isRow() {
    return c.size() == 2 & !right;
  }

  public void validate() {
    // A box cut short gets a "." left delimiter and an empty body; nvalidate leaves the right one
    // empty.
    if (c.isEmpty()) addChild(wrapBox(new CharBox('.')));
    if (c.size() == 1) addChild(body = new RowBox());
    nvalidate(3);
  }

  static String delimiter(MathBox b) {
    return ((RowBox) b).inner().trim();
  }

  public String toTex() {
    return "\\left" + delimiter((MathBox) c.get(0)) + " " + body.inner() + " \\right"
        + delimiter((MathBox) c.get(2));
  }

  public String toMML() {
    return "<mrow>" + ((MathBox) c.get(0)).toMML() + body.toMML() + ((MathBox) c.get(2)).toMML()
        + "</mrow>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    BoxMetrics a = body.makeMetrics(mode, zoomFactor);
    BoxMetrics bm = new BoxMetrics();
    // The delimiters grow with the row between them.
    float natural = metrics("", font(0, zoomFactor)).height;
    // Delimiters scale by the body's height over the font's, never below the zoom; a body twice
    // the font's height sets them at twice the zoom, upright in mode 1.
    float z = zoomFactor * Math.max(1, a.height / natural);
    BoxMetrics l = ((MathBox) c.get(0)).makeMetrics(1, z);
    BoxMetrics r = ((MathBox) c.get(2)).makeMetrics(1, z);
    l.x = 0;
    a.x = l.width;
    r.x = a.x + a.width;
    l.y = (a.height - l.height) / 2;
    r.y = (a.height - r.height) / 2;
    // A delimiter taller than the body starts above it: with a 40 px body and a 50 px delimiter,
    // l.y is -5, so everything moves down 5 and the box starts at 0.
    int top = Math.min(0, l.y);
    l.y -= top;
    r.y -= top;
    a.y = -top;
    bm.width = r.x + r.width;
    bm.height = Math.max(a.y + a.height, l.y + l.height);
    bm.baseline = a.y + a.baseline;
    bm.charHeight = bm.charHeight0 = bm.charHeight1 = a.charHeight;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

  public void draw(MathDisplay md, int x, int y) {
    for (int i = 0; i < 3; i++) {
      MathBox b = (MathBox) c.get(i);
      if (i == 1 || !delimiter(b).equals("."))
        b.draw(md, x + b.boxMetrics.x, y + b.boxMetrics.y);
    }
  }

}
