package jex;

import java.awt.Font;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Vector;

// The Jexwmf class draws an equation as a Windows Metafile: its
// characters as text in the window's font (as outlines where no
// Windows code page holds them), its bars and signs as lines.

class Jexwmf implements MathDisplay {

  /**
   * Coordinates are 16-bit words, so a drawing must stay within their range after scaling by K.
   */
  static final int K = 16; // metafile units per pixel of the drawing
  static final Charset[] pages = {Charset.forName("windows-1252"), Charset.forName("windows-1253")};
  static final int[] charsets = {0, 161}; // ANSI_CHARSET, GREEK_CHARSET

  String tfile; // the metafile written
  float fsize0 = 12; // the CharHeight of the text around the equation, points
  BoxMetrics m; // the drawn equation, 1/100 mm
  int adj; // the font's descent, 1/100 mm
  ByteArrayOutputStream recs = new ByteArrayOutputStream();
  int maxRecord;

  /** Draws tex into tfile, its letters as tall as fsize0 points. */
  public void printEq(String tex, DefaultContext uedc) throws Exception {
    uedc.setEqn(tex);
    RowBox eqn = uedc.eqn;
    BoxMetrics b = eqn.makeMetrics(0, 1);
    // Both sizes are in metafile units: a 100 px wide equation is 102 × 16 = 1632 wide. The height
    // includes what reaches above and below the box.
    int w = (b.width + 2) * K, h = (b.edgeN + b.height + b.edgeS) * K;
    record(0x0103, 8); // SETMAPMODE anisotropic
    record(0x020B, 0, 0); // SETWINDOWORG
    // Points and extents are stored y before x.
    record(0x020C, h, w); // SETWINDOWEXT
    record(0x0102, 1); // SETBKMODE transparent
    record(0x012E, 24); // SETTEXTALIGN baseline
    record(0x0106, 2); // SETPOLYFILLMODE winding
    // The top is moved down by edgeN so parts reaching above the box stay inside.
    eqn.draw(this, 0, b.edgeN);
    record(0); // EOF
    // SIZE pixels of the drawing are fsize0 points.
    int inch = Math.round(MathBox.SIZE * K * 72 / fsize0);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    // The placeable header: its two-word key, a handle, the bounding box, units per inch and a
    // reserved double word. The checksum that follows is the XOR of these ten words.
    int[] placeable = {0xCDD7, 0x9AC6, 0, 0, 0, w, h, inch, 0, 0};
    int sum = 0;
    for (int i = 0; i < placeable.length; i++) {
      word(o, placeable[i]);
      sum ^= placeable[i];
    }
    word(o, sum);
    // In words: 9 for the header, then the records.
    int size = 9 + recs.size() / 2;
    // The object count is 2, the most that showChar has alive at once: an outline's brush and pen.
    int[] header = {1, 9, 0x0300, size & 0xFFFF, size >>> 16, 2, maxRecord & 0xFFFF, maxRecord >>> 16, 0};
    for (int i = 0; i < header.length; i++) word(o, header[i]);
    recs.writeTo(o);
    FileOutputStream fos = new FileOutputStream(tfile);
    o.writeTo(fos);
    fos.close();
    // At fsize0 12 a pixel is 2540 × 12 / (32 × 72), about 13.2 hundredths of a mm.
    float u = 2540f * fsize0 / (MathBox.SIZE * 72); // 1/100 mm a pixel
    m = new BoxMetrics();
    m.width = Math.round((b.width + 2) * u);
    m.height = Math.round(b.height * u);
    m.baseline = Math.round(b.baseline * u);
    m.edgeN = Math.round(b.edgeN * u);
    m.edgeS = Math.round(b.edgeS * u);
    m.charHeight = Math.round(b.charHeight * u);
    // The part below the baseline, in the same units.
    adj = Math.round((b.height - b.baseline) * u);
  }

  static void word(ByteArrayOutputStream o, int w) {
    // Low byte first; write keeps only the low eight bits of each int.
    o.write(w);
    o.write(w >> 8);
  }

  void record(int function, byte[] params) {
    // The size counts words: two for the size, one for the function, then the parameters, whose
    // byte count must be even.
    int size = 3 + params.length / 2;
    maxRecord = Math.max(maxRecord, size);
    word(recs, size);
    word(recs, size >>> 16);
    word(recs, function);
    recs.write(params, 0, params.length);
  }

  void record(int function, int... words) {
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    for (int i = 0; i < words.length; i++) word(p, words[i]);
    record(function, p.toByteArray());
  }

  public void showChar(String fontName, String text, String style, int size, float x, float y, int code, double thickness, BoxMetrics m, int type) {
    int px = Math.round(x * K), py = Math.round(y * K);
    if (type == 1) {
      // Style 0 solid, the width as a point, color 0.
      record(0x02FA, 0, (int) Math.round(thickness * K), 0, 0, 0); // CREATEPENINDIRECT solid black
      // Every object is deleted after use, so each new one takes index 0.
      record(0x012D, 0); // SELECTOBJECT
      record(0x0214, py, px); // MOVETO
      record(0x0213, py + m.height * K, px + m.width * K); // LINETO
      record(0x01F0, 0); // DELETEOBJECT
      return;
    }
    boolean italic = style.equals("italic");
    for (int i = 0; i < pages.length; i++)
      if (pages[i].newEncoder().canEncode(text)) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        // A negative height asks for character height rather than cell height; 400 is normal
        // weight. The italic flag and the charset each sit in a word with a zero byte.
        int[] lf = {-size * K, 0, 0, 0, 400, italic ? 1 : 0, charsets[i] << 8, 0, 0};
        for (int j = 0; j < lf.length; j++) word(p, lf[j]);
        // The name is in the first code page, cut to 31 bytes and zero-filled to 32, so it always
        // ends in zero.
        byte[] name = fontName.getBytes(pages[0]);
        p.write(name, 0, Math.min(name.length, 31));
        for (int j = Math.min(name.length, 31); j < 32; j++) p.write(0);
        record(0x02FB, p.toByteArray()); // CREATEFONTINDIRECT
        record(0x012D, 0);
        byte[] s = text.getBytes(pages[i]);
        p = new ByteArrayOutputStream();
        word(p, s.length);
        p.write(s, 0, s.length);
        // An odd-length text is padded to a whole word.
        if (s.length % 2 == 1) p.write(0);
        word(p, py);
        word(p, px);
        record(0x0521, p.toByteArray()); // TEXTOUT
        record(0x01F0, 0);
        return;
      }
    // No code page holds it: the glyph's outline is filled.
    Font font = new Font(fontName, italic ? Font.ITALIC : Font.PLAIN, size * K);
    // The outline is at K times the size and flattened to within K/8 units, an eighth of a pixel.
    PathIterator pi = font.createGlyphVector(MathBox.frc, text).getOutline(px, py).getPathIterator(null, K / 8f);
    Vector polys = new Vector();
    ByteArrayOutputStream pts = new ByteArrayOutputStream();
    int n = 0;
    float[] q = new float[6];
    for (; !pi.isDone(); pi.next()) {
      int seg = pi.currentSegment(q);
      // Each MOVETO starts a polygon; the point count of the one before is kept.
      if (seg == PathIterator.SEG_MOVETO && n > 0) {
        polys.add(n);
        n = 0;
      }
      // CLOSE brings no point, since each polygon closes by itself.
      if (seg != PathIterator.SEG_CLOSE) {
        word(pts, Math.round(q[0]));
        word(pts, Math.round(q[1]));
        n++;
      }
    }
    if (n > 0) polys.add(n);
    record(0x02FC, 0, 0, 0, 0); // CREATEBRUSHINDIRECT solid black
    record(0x012D, 0);
    // Style 5, a null pen, so only the fill shows.
    record(0x02FA, 5, 0, 0, 0, 0); // CREATEPENINDIRECT null
    // The brush is index 0 and the pen index 1; both are deleted after the polygons.
    record(0x012D, 1);
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    word(p, polys.size());
    for (int i = 0; i < polys.size(); i++) word(p, (Integer) polys.get(i));
    p.write(pts.toByteArray(), 0, pts.size());
    record(0x0538, p.toByteArray()); // POLYPOLYGON
    record(0x01F0, 0);
    record(0x01F0, 1);
  }

}
