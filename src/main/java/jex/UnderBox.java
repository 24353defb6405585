package jex;

// Under Box

class UnderBox extends OverBox {

  public UnderBox() {}

  public UnderBox(MathBox a, MathBox b) {
    addChild(wrapBox(a));
    addChild(wrapBox(b));
  }

  public void validate() {
    nvalidate(2);
  }

  public String toTex() {
    MathBox base = (MathBox) c.get(0);
    MathBox under = (MathBox) c.get(1);
    return " " + Jextex.texMacro("\\underset" + under.toTex()) + base.toTex();
  }

  public String toMML() {
    MathBox base = (MathBox) c.get(0);
    MathBox under = (MathBox) c.get(1);
    return "<munder>" + base.toMML() + " " + under.toMML() + "</munder>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    BoxMetrics bm = new BoxMetrics();
    MathBox base = (MathBox) c.get(0);
    BoxMetrics a1 = base.makeMetrics(mode, zoomFactor);
    MathBox under = (MathBox) c.get(1);
    BoxMetrics b1 = under.makeMetrics(mode, zoomFactor);
    // Re-measures the script at its zoom times base width over script width, so the under part
    // scales to match the base width.
    under.makeMetrics(mode, zoomFactor * a1.width / b1.width);
    bm.slant0 = a1.slant0;
    bm.slant1 = a1.slant1;
    int dy0 = 0;
    base.boxMetrics.x = 0;
    under.boxMetrics.x = 0;
    base.boxMetrics.y = dy0;
    // Both boxes sit at x 0, and the under part starts below the base, at the base height plus its
    // edgeS.
    under.boxMetrics.y = a1.height + a1.edgeS + dy0;

    bm.baseline = a1.baseline;
    bm.height = a1.height;
    bm.charHeight = a1.charHeight;
    bm.charHeight0 = bm.charHeight;
    bm.charHeight1 = bm.charHeight;
    bm.width = a1.width;

    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

}
