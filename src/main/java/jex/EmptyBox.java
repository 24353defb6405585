package jex;

// Empty Box: an empty place, such as the base of "^2" at the start.

class EmptyBox extends MathBox {

  public EmptyBox() {
    closed = true;
  }

  public String toTex() {
    return "";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    // The empty string gives no width, but the font's full height and baseline.
    boxMetrics = metrics("", font(0, zoomFactor));
    return boxMetrics;
  }

}
