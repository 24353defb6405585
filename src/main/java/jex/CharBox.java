package jex;

import java.awt.Font;

// Char Box: one character. Letters of mathematics are set in
// italic, everything else upright.

class CharBox extends MathBox {

  int ch;
  Font f;
  int pad; // space on each side of an operator

  public CharBox(int ch) {
    this.ch = ch;
    closed = true;
  }

  public CharBox(char ch) {
    this((int) ch);
  }

  String text() {
    return new String(Character.toChars(ch));
  }

  boolean isLetter() {
    return Character.isLetter(ch);
  }

  public String toTex() {
    String u = "\\unichar{" + Integer.toHexString(ch) + "}";
    String t = Jextex.texMacro(u);
    if (t.equals(u) && ch > 32 && ch < 127) return text();
    return t + " ";
  }

  public String toMML() {
    String t = text().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    String e = isLetter() ? "mi" : Character.isDigit(ch) ? "mn" : "mo";
    return "<" + e + ">" + t + "</" + e + ">";
  }

  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    boolean italic = mode == 0 && isLetter();
    f = font(italic ? Font.ITALIC : Font.PLAIN, zoomFactor);
    boxMetrics = metrics(text(), f);
    // Operators and relations stand apart from what they join.
    pad = mode == 0 && zoomFactor >= 1 && (ch == '-' || Character.getType(ch) == Character.MATH_SYMBOL) ? Math.round(f.getSize2D() / 6) : 0;
    // At zoom 1 the font is 32 px, so pad is round(32/6) = 5 and the width grows by 10. Below zoom
    // 1 there is no pad.
    boxMetrics.width += 2 * pad;
    // An italic letter leans past its advance; scripts after it move by that much.
    if (italic) boxMetrics.slant1 = Math.round(0.08f * f.getSize2D());
    return boxMetrics;
  }

  /**
   * makeMetrics must run first, since it sets f and pad; the text is drawn on its baseline, past
   * the left pad.
   */
  public void draw(MathDisplay md, int x, int y) {
    md.showChar(f.getFamily(), text(), f.isItalic() ? "italic" : "plain", f.getSize(), x + pad,
        y + boxMetrics.baseline, ch, 0, boxMetrics, 0);
  }

}
