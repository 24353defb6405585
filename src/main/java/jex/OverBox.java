package jex;

// Over Box: \overset{a}{b}, child 1 (a) drawn over child 0 (b).

class OverBox extends MathBox {

  public MathBox build(String x, MathBox b) {
    if (x.equals("\\overset") | x.equals("\\underset")) return this;
    if (x.equals("add")) {
      // The script comes first in the TeX, the base second; the base is child 0.
      c.insertElementAt(wrapBox(b), 0);
      // For \overset{a}{b}, a is inserted first; b then goes in at index 0 and pushes a to index
      // 1. The box closes after this second add.
      closed = c.size() == 2;
      return this;
    }
    return super.build(x, b);
  }

  public void validate() {
    nvalidate(2);
  }

  public String toTex() {
    MathBox base = (MathBox) c.get(0);
    MathBox over = (MathBox) c.get(1);
    return " " + Jextex.texMacro("\\overset" + over.toTex()) + base.toTex();
  }

  public String toMML() {
    MathBox base = (MathBox) c.get(0);
    MathBox over = (MathBox) c.get(1);
    return "<mover>" + base.toMML() + " " + over.toMML() + "</mover>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    BoxMetrics a = ((MathBox) c.get(0)).makeMetrics(mode, zoomFactor);
    BoxMetrics o = ((MathBox) c.get(1)).makeMetrics(mode, 0.7f * zoomFactor);
    BoxMetrics bm = new BoxMetrics();
    bm.width = Math.max(a.width, o.width);
    a.x = (bm.width - a.width) / 2;
    o.x = (bm.width - o.width) / 2;
    o.y = 0;
    // For example, with a scaled size of 20 the base starts 2 units below the bottom of the
    // script.
    a.y = o.height + Math.round(SIZE * zoomFactor / 10);
    bm.height = a.y + a.height;
    // The box takes the base's baseline, so the script stands above the line.
    bm.baseline = a.y + a.baseline;
    bm.charHeight = bm.charHeight0 = bm.charHeight1 = bm.baseline;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

}
