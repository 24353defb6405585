package jex;

// Row Box: children side by side on one baseline. The root of a
// parsed line, a {...} group, a \mathrm{...} and the row that
// wraps a single character are all row boxes.

class RowBox extends MathBox {

  String open; // "open" (the root), "{" or "\\mathrm"; null for a wrapping row

  public MathBox build(String x, MathBox b) {
    // "open" marks the root row.
    if (x.equals("open") | x.equals("{") | x.equals("\\mathrm")) {
      open = x;
      return this;
    }
    // Only a "{" row takes "}". The root and \mathrm rows pass it on to the super build.
    if (x.equals("}") & "{".equals(open)) {
      closed = true;
      return this;
    }
    // \mathrm takes the one box that follows it.
    if (x.equals("add") & isMathrm()) closed = true;
    return super.build(x, b);
  }

  public boolean isRow() {
    return true;
  }

  public boolean isMathrm() {
    return "\\mathrm".equals(open);
  }

  String inner() {
    String o = "";
    for (int i = 0; i < c.size(); i++) o += texOf((MathBox) c.get(i));
    return o;
  }

  public String toTex() {
    // \mathrm writes back its one child only.
    if (isMathrm()) return "\\mathrm" + ((MathBox) c.get(0)).toTex();
    // A row that holds one row alone says no more than that row.
    if (c.size() == 1 && c.get(0) instanceof RowBox) return ((MathBox) c.get(0)).toTex();
    return "{" + inner() + "}";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    // Everything under \mathrm is measured with mode 1.
    if (isMathrm()) mode = 1;
    if (c.isEmpty()) {
      // An empty row gets the metrics of an empty string, so {} still has a height.
      boxMetrics = metrics("", font(0, zoomFactor));
      return boxMetrics;
    }
    BoxMetrics bm = new BoxMetrics();
    int desc = 0;
    for (int i = 0; i < c.size(); i++) {
      BoxMetrics m = ((MathBox) c.get(i)).makeMetrics(mode, zoomFactor);
      m.x = bm.width;
      bm.width += m.width;
      bm.baseline = Math.max(bm.baseline, m.baseline);
      desc = Math.max(desc, m.height - m.baseline);
      bm.charHeight = Math.max(bm.charHeight, m.charHeight);
    }
    // These are read after the loop, because each child's makeMetrics replaces its boxMetrics.
    BoxMetrics first = ((MathBox) c.get(0)).boxMetrics;
    BoxMetrics last = ((MathBox) c.get(c.size() - 1)).boxMetrics;
    for (int i = 0; i < c.size(); i++) {
      BoxMetrics m = ((MathBox) c.get(i)).boxMetrics;
      // This second pass runs once the largest ascent is known, so all children share one
      // baseline.
      m.y = bm.baseline - m.baseline;
    }
    bm.height = bm.baseline + desc;
    // The edge heights and slants come from the outer children, so neighbours and scripts see the
    // row's first and last characters.
    bm.charHeight0 = first.charHeight0;
    bm.charHeight1 = last.charHeight1;
    bm.slant0 = first.slant0;
    bm.slant1 = last.slant1;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

}
