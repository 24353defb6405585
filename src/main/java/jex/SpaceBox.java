package jex;

// Space Box: the spaces \, \: \; \! \quad and \qquad.

class SpaceBox extends MathBox {

  String x;

  public SpaceBox(String x) {
    this.x = x;
    closed = true;
  }

  /** The width in eighteenths of the font size. */
  int mu() {
    if (x.equals("\\quad")) return 18;
    if (x.equals("\\qquad")) return 36;
    if (x.equals("\\;")) return 5;
    if (x.equals("\\:")) return 4;
    if (x.equals("\\!")) return -3;
    // \, and any other name are 3.
    return 3;
  }

  public String toTex() {
    return x + " ";
  }

  public String toMML() {
    return "<mspace width=\"" + mu() / 18f + "em\"/>";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    boxMetrics = metrics("", font(0, zoomFactor));
    // \quad at size 24 and zoom 1 is 24 wide. \! comes out negative and pulls its neighbours
    // together.
    boxMetrics.width = Math.round(mu() * SIZE * zoomFactor / 18);
    return boxMetrics;
  }

}
