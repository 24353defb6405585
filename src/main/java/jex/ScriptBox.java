/*
 * Holds a base and an optional subscript and superscript as children. In build, ^ or _ sets next,
 * and the following add becomes that script. isClosed is false while an operator waits, and
 * validate fills a waiting operator with an EmptyBox. makeMetrics places the scripts at 0.7 size
 * against the base's charHeight1, then shifts every child so that the top edge is 0.
 */
package jex;

// Script Box: a base with a subscript, a superscript or both,
// made when ^ or _ follows a closed box.

class ScriptBox extends MathBox {

  MathBox base, sub, sup;
  /**
   * Non-null only between an operator and its script.
   */
  String next; // the operator whose script comes next

  public ScriptBox(MathBox base) {
    this.base = base;
    addChild(base);
  }

  public MathBox build(String x, MathBox b) {
    if (x.equals("add") & next != null) {
      b = wrapBox(b);
      addChild(b);
      if (next.equals("^")) sup = b;
      else sub = b;
      next = null;
      return this;
    }
    // Takes ^ or _ only when nothing is pending and that script is still empty. A second ^ after
    // x^2 falls through to super.build.
    if (next == null & (x.equals("^") & sup == null | x.equals("_") & sub == null)) {
      next = x;
      return this;
    }
    return super.build(x, b);
  }

  public boolean isClosed() {
    return next == null;
  }

  public void validate() {
    // A trailing ^ or _ with nothing after it gets an empty script, so toTex and toMML have a box
    // to print.
    if (next != null) build("add", new EmptyBox());
    validate0();
  }

  public String toTex() {
    String o = texOf(base);
    if (sub != null) o += "_" + sub.toTex();
    if (sup != null) o += "^" + sup.toTex();
    return o;
  }

  public String toMML() {
    if (sub == null) return "<msup>" + base.toMML() + sup.toMML() + "</msup>";
    if (sup == null) return "<msub>" + base.toMML() + sub.toMML() + "</msub>";
    return "<msubsup>" + base.toMML() + sub.toMML() + sup.toMML() + "</msubsup>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    BoxMetrics b = base.makeMetrics(mode, zoomFactor);
    BoxMetrics bm = new BoxMetrics();
    // Tops and bottoms are first taken from the base's baseline, upward negative.
    int top = -b.baseline, bottom = b.height - b.baseline;
    int w = b.width;
    if (sup != null) {
      BoxMetrics s = sup.makeMetrics(mode, 0.7f * zoomFactor);
      // The superscript starts past the base's width plus its right slant, with its baseline half
      // of charHeight1 above the base's baseline.
      s.x = b.width + b.slant1;
      s.y = -b.charHeight1 / 2 - s.baseline;
      top = Math.min(top, s.y);
      w = Math.max(w, s.x + s.width);
    }
    if (sub != null) {
      BoxMetrics s = sub.makeMetrics(mode, 0.7f * zoomFactor);
      s.x = b.width;
      s.y = b.charHeight1 / 4 - s.baseline;
      // When both scripts exist, the subscript starts no higher than the bottom of the
      // superscript.
      if (sup != null) s.y = Math.max(s.y, sup.boxMetrics.y + sup.boxMetrics.height);
      bottom = Math.max(bottom, s.y + s.height);
      w = Math.max(w, s.x + s.width);
    }
    // Moves every child down by -top. For example, a base baseline of 10 and a superscript at
    // y=-14 give top=-14, so the superscript lands at 0; the base's y is then set outright to
    // 14-10=4.
    for (int i = 0; i < c.size(); i++) ((MathBox) c.get(i)).boxMetrics.y -= top;
    b.y = -top - b.baseline;
    bm.width = w;
    bm.baseline = -top;
    bm.height = bottom - top;
    bm.charHeight = b.charHeight;
    bm.charHeight0 = b.charHeight0;
    bm.charHeight1 = b.charHeight1;
    bm.slant0 = b.slant0;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

}
