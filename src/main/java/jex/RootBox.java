/*
 * Lays out and draws \sqrt. makeMetrics reserves half the scaled size on the left for the sign,
 * puts a gap plus the line thickness above the child, and stores that thickness in t. draw reads t
 * and the child's x offset to stroke the sign and the bar as four lines, then draws the child.
 * draw therefore needs makeMetrics to have run first.
 */
package jex;

// Root Box: \sqrt, its child under the root sign.

class RootBox extends MathBox {

  /**
   * Set by makeMetrics to a twentieth of the scaled size, but never less than 1.
   */
  float t; // the lines' thickness

  public MathBox build(String x, MathBox b) {
    if (x.equals("\\sqrt")) return this;
    if (x.equals("add")) {
      addChild(wrapBox(b));
      closed = true;
      return this;
    }
    return super.build(x, b);
  }

  public void validate() {
    nvalidate(1);
  }

  public String toTex() {
    return "\\sqrt" + ((MathBox) c.get(0)).toTex();
  }

  public String toMML() {
    return "<msqrt>" + ((MathBox) c.get(0)).toMML() + "</msqrt>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    float s = SIZE * zoomFactor;
    BoxMetrics a = ((MathBox) c.get(0)).makeMetrics(mode, zoomFactor);
    BoxMetrics bm = new BoxMetrics();
    t = Math.max(1, s / 20);
    // For example, with s=40: t=2, sign=20 and gap=5. The child then sits at x=22 (5/2 rounds down
    // to 2) and y=7.
    int sign = Math.round(s / 2), gap = Math.round(s / 8);
    a.x = sign + gap / 2;
    a.y = gap + Math.round(t);
    bm.width = a.x + a.width + gap / 2;
    bm.height = a.y + a.height;
    bm.baseline = a.y + a.baseline;
    bm.charHeight = bm.charHeight0 = bm.charHeight1 = bm.baseline;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

  public void draw(MathDisplay md, int x, int y) {
    BoxMetrics m = boxMetrics;
    // sign is four fifths of the child's x offset, that is, of sign plus half the gap. top lowers
    // the bar by half a thickness so that the stroke is centred there.
    int sign = ((MathBox) c.get(0)).boxMetrics.x * 4 / 5, top = y + Math.round(t / 2);
    // The lines run as a short rising tick, a stroke down to the bottom, a stroke up to the top,
    // and the bar across the full width.
    line(md, x, y + m.height * 5 / 8, x + sign / 3, y + m.height * 9 / 16, t);
    line(md, x + sign / 3, y + m.height * 9 / 16, x + sign * 2 / 3, y + m.height, t);
    line(md, x + sign * 2 / 3, y + m.height, x + sign, top, t);
    line(md, x + sign, top, x + m.width, top, t);
    super.draw(md, x, y);
  }

}
