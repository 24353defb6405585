package jex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MathBoxTest {

  static final String[] TEX = {"x+y", "x^2", "x_i", "x_i^2", "{a+b}^2", "\\frac{a}{b}", "\\sqrt{x}",
    "\\left( x^2 \\right)", "\\left\\{ a \\right.", "\\overset{a}{b}", "\\underset{a}{b}", "\\mathrm{d}x",
    "\\alpha+\\pi\\infty\\le\\times\\sum\\int", "a\\,b\\;c\\quad d",
    "\\begin{matrix} a & b \\\\ c & d \\end{matrix}", "{\\begin{align} x &= 1 \\\\ y &= 2 \\end{align}}"};

  @Test
  public void texComesBackUnchangedInMeaning() {
    for (String t : TEX) {
      String once = MathBox.getTex(t);
      // Only the second pass has to equal the first, because the first pass may add braces. For
      // example, {x^2+\frac{a}{b}} becomes {x^{2}+\frac{a}{b}}.
      assertEquals(t, once, MathBox.getTex(once));
    }
    assertEquals("{x^{2}+\\frac{a}{b}}", MathBox.getTex("{x^2+\\frac{a}{b}}"));
    assertEquals("{\\alpha +\\int }", MathBox.getTex("\\unichar{3b1}+\\int"));
    assertEquals("{\\begin{matrix} a & b \\\\ c & d \\end{matrix}}", MathBox.getTex(TEX[14]));
    assertEquals("{\\left( x^{2} \\right)}", MathBox.getTex(TEX[7]));
  }

  static RowBox laid(String tex) {
    RowBox r = new TexParser(tex).parse();
    // Uses mode 0 and zoom 1. makeMetrics fills every box's boxMetrics, which child then reads.
    r.makeMetrics(0, 1);
    return r;
  }

  /**
   * Follows child indexes from the root. For example, (0, 1) is the second child of the root's
   * first box.
   */
  static BoxMetrics child(RowBox r, int... path) {
    MathBox b = r;
    for (int i : path) b = (MathBox) b.c.get(i);
    return b.boxMetrics;
  }

  @Test
  public void layout() {
    RowBox frac = laid("\\frac{a}{b}");
    BoxMetrics num = child(frac, 0, 0), den = child(frac, 0, 1);
    assertTrue(frac.boxMetrics.height > num.height + den.height);
    assertTrue(den.y > num.y + num.height);
    RowBox under = laid("\\underset{a}{b}");
    assertTrue(child(under, 0, 1).y >= child(under, 0, 0).y + child(under, 0, 0).height);
    assertTrue(under.boxMetrics.edgeS > 0);
    RowBox small = new TexParser("\\underset{a}{bbbb}").parse();
    small.makeMetrics(0, 0.5f);
    assertEquals(child(small, 0, 0).width, child(small, 0, 1).width, 2);
    RowBox sup = laid("x^2"), sub = laid("x_2");
    BoxMetrics two = child(sup, 0, 1);
    assertTrue(two.height < child(sup, 0, 0).height);
    assertTrue(two.y < child(sup, 0, 0).y);
    assertTrue(child(sub, 0, 1).y > child(sub, 0, 0).y);
    RowBox m = laid("\\begin{matrix} a & b \\\\ c & d \\end{matrix}");
    // The -1 lets the second row start up to one unit inside the first row's height.
    assertTrue(child(m, 0, 1).y > child(m, 0, 0).y + child(m, 0, 0).height - 1);
    assertTrue(child(m, 0, 0, 1).x > child(m, 0, 0, 0).x);
  }

  @Test
  public void refusedCloserAndUnicharErrors() {
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Captures System.out to see the message printed when \right arrives in a brace group. The
    // finally block restores System.out even if parse throws.
    System.setOut(new PrintStream(b));
    try {
      new TexParser("{a \\right) b}").parse();
    } finally {
      System.setOut(out);
    }
    assertTrue(b.toString(), b.toString().contains("Cannot build class jex.RowBox using \\right"));
    assertEquals("{xy}", MathBox.getTex("x\\unichar{}y"));
    try {
      MathBox.getTex("\\unichar{zz}");
      fail();
    } catch (NumberFormatException e) {
    }
  }
}
