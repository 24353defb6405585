package jex;

// The drawing settings of a window and its current equation.

class DefaultContext {

  String tex = "{}";
  /**
   * Parsed at once, so eqn matches tex before any setEqn.
   */
  RowBox eqn = new TexParser(tex).parse();

  public void setEqn(String tex) {
    this.tex = tex;
    eqn = new TexParser(tex).parse();
  }

}
