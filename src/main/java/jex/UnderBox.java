package jex;

// Under Box

class UnderBox extends OverBox {

  /**
   * Inherits OverBox behaviour but puts its second child below the first.
   */
  public UnderBox() {}

  /**
   * Child 0 is the base and child 1 the script under it. Both are wrapped, as the renderers expect
   * row boxes.
   */
  public UnderBox(MathBox a, MathBox b) {
    addChild(wrapBox(a));
    addChild(wrapBox(b));
  }

  public void validate() {
    nvalidate(2);
  }

  public String toTex() {
    MathBox bob = (MathBox) c.get(0);
    MathBox bu = (MathBox) c.get(1);
    return " " + Jextex.texMacro("\\underset" + bu.toTex()) + bob.toTex();
  }

  public String toMML() {
    MathBox bob = (MathBox) c.get(0);
    MathBox bu = (MathBox) c.get(1);
    return "<munder>" + bob.toMML() + " " + bu.toMML() + "</munder>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    BoxMetrics bm = new BoxMetrics();
    MathBox bob = (MathBox) c.get(0);
    BoxMetrics a1 = bob.makeMetrics(mode, zoomFactor);
    MathBox bu = (MathBox) c.get(1);
    BoxMetrics b1 = bu.makeMetrics(mode, zoomFactor);
    // Re-measures the script at its zoom times base width over script width, so the under part
    // scales to match the base width.
    BoxMetrics b2 = bu.makeMetrics(mode, zoomFactor * a1.width / b1.width);
    bm.slant0 = a1.slant0;
    bm.slant1 = a1.slant1;
    int dy0 = 0;
    int dy1 = b2.height - a1.baseline + a1.charHeight;
    bob.boxMetrics.x = 0;
    bu.boxMetrics.x = 0;
    bob.boxMetrics.y = dy0;
    // Places the script directly below the base's full height plus its bottom edge. Overall
    // metrics stay those of the base alone.
    bu.boxMetrics.y = a1.height + a1.edgeS + dy0;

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
