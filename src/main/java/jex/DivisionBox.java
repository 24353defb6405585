package jex;

// Division Box: \frac, child 0 over a bar over child 1.

class DivisionBox extends MathBox {

  float t; // the bar's thickness
  int bar; // the bar's middle, from the top

  public MathBox build(String x, MathBox b) {
    // The command itself is taken; the two children come by add, numerator first.
    if (x.equals("frac")) return this;
    if (x.equals("add")) {
      addChild(wrapBox(b));
      // The fraction closes with its second child.
      closed = c.size() == 2;
      return this;
    }
    return super.build(x, b);
  }

  public void validate() {
    nvalidate(2);
  }

  public String toTex() {
    return "\\frac" + ((MathBox) c.get(0)).toTex() + ((MathBox) c.get(1)).toTex();
  }

  public String toMML() {
    return "<mfrac>" + ((MathBox) c.get(0)).toMML() + ((MathBox) c.get(1)).toMML() + "</mfrac>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    float s = SIZE * zoomFactor;
    BoxMetrics a = ((MathBox) c.get(0)).makeMetrics(mode, zoomFactor);
    BoxMetrics b = ((MathBox) c.get(1)).makeMetrics(mode, zoomFactor);
    BoxMetrics bm = new BoxMetrics();
    t = Math.max(1, s / 20);
    // At zoom 1, s is 32, t is 1.6, gap is 4 and pad is 3. With a 40 px numerator the bar's middle
    // is 40+4+1 = 45, the denominator starts at 40+8+2 = 50, and the baseline is 45+8 = 53.
    int gap = Math.round(s / 8), pad = Math.round(s / 10);
    bm.width = Math.max(a.width, b.width) + 2 * pad;
    a.x = (bm.width - a.width) / 2;
    b.x = (bm.width - b.width) / 2;
    a.y = 0;
    b.y = a.height + 2 * gap + Math.round(t);
    bar = a.height + gap + Math.round(t / 2);
    bm.height = b.y + b.height;
    // The bar sits on the axis, a quarter of the size above the baseline.
    bm.baseline = bar + Math.round(s / 4);
    bm.charHeight = bm.charHeight0 = bm.charHeight1 = bm.baseline;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

  public void draw(MathDisplay md, int x, int y) {
    // The bar spans the full width, pads included.
    line(md, x, y + bar, x + boxMetrics.width, y + bar, t);
    super.draw(md, x, y);
  }

}
