package jex;

// The size and place of a laid-out box. x and y place it in its
// parent, y downward from the parent's top; baseline is measured
// from the box's top; edgeN and edgeS tell how far its drawing
// reaches above its top and below its bottom.

class BoxMetrics {
  int x, y, width, height, baseline;
  /**
   * The three charHeights are 0.7 of the font size for one character; a fraction or fence sets all
   * three alike.
   */
  int charHeight, charHeight0, charHeight1;
  int slant0, slant1;
  int edgeN, edgeS;
}
