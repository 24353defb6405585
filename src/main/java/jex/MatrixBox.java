/*
 * Parses and lays out a TeX matrix environment. build takes tokens in order: first \begin, then
 * three header tokens that fill name, align and spec, then cell content until \end sets closed.
 * Children are rows, each a RowBox whose children are cell RowBoxes: "add" goes into the last cell
 * of the last row, & opens a new cell and \\ opens a new row. toTex and toMML walk this row and
 * cell tree. makeMetrics measures every cell to get column widths, then places each cell by
 * column(j) and stacks the rows.
 */
package jex;

// Matrix Box: \begin{name} ... \end{name}, built with \begin, the
// name, an alignment letter and a column spec ("error" where none
// was read). Its children are rows, each a row box of cells. In
// align, the columns are right and left aligned by turns.

class MatrixBox extends MathBox {

  /**
   * spec is the last header field filled, so while it is null build treats each token as header
   * text. toTex, column and makeMetrics read all three without null checks, so the header must be
   * complete first.
   */
  String name, align, spec;
  /**
   * Set by the first \begin. Any later \begin goes down the remaining branches like any other
   * token.
   */
  boolean begun;

  /**
   * Starts with one row holding one empty cell, so the first "add" has a cell to go into before
   * any & or \\.
   */
  public MatrixBox() {
    addChild(newRow());
  }

  static RowBox newRow() {
    RowBox r = new RowBox();
    r.addChild(new RowBox());
    return r;
  }

  /**
   * Returns b's last child as a row. The constructor always gives this box a row, and newRow
   * always gives a row a cell, so last(last(this)) always finds a cell.
   */
  RowBox last(MathBox b) {
    return (RowBox) b.c.get(b.c.size() - 1);
  }

  public MathBox build(String x, MathBox b) {
    if (x.equals("\\begin") & !begun) {
      begun = true;
      return this;
    }
    // Each header token fills the first field that is still null. For example, \begin, matrix, c,
    // error gives name matrix, align c and spec error.
    if (spec == null) {
      if (name == null) name = x;
      else if (align == null) align = x;
      else spec = x;
      return this;
    }
    // After \end, tokens go to the shared MathBox handling. Before that, any token other than add,
    // &, \\ or \end gets null instead of this.
    if (closed) return super.build(x, b);
    if (x.equals("add")) last(last(this)).addChild(b);
    else if (x.equals("&")) last(this).addChild(new RowBox());
    else if (x.equals("\\\\")) addChild(newRow());
    else if (x.equals("\\end")) closed = true;
    else return null;
    return this;
  }

  public boolean isRow() {
    return true;
  }

  public String toTex() {
    String o = "\\begin{" + name + "}";
    // An align of c or error adds nothing, so no brackets are written. For a two-by-two matrix the
    // loop gives \begin{matrix} a & b \\ c & d \end{matrix}.
    if (!align.equals("c") & !align.equals("error")) o += "[" + align + "]";
    if (!spec.equals("error")) o += "{" + spec + "}";
    for (int i = 0; i < c.size(); i++) {
      MathBox row = (MathBox) c.get(i);
      for (int j = 0; j < row.c.size(); j++)
        o += (j > 0 ? " & " : " ") + ((RowBox) row.c.get(j)).inner();
      o += i < c.size() - 1 ? " \\\\" : " ";
    }
    return o + "\\end{" + name + "}";
  }

  public String toMML() {
    String o = "<mtable>";
    for (int i = 0; i < c.size(); i++) {
      MathBox row = (MathBox) c.get(i);
      o += "<mtr>";
      for (int j = 0; j < row.c.size(); j++) o += "<mtd>" + ((MathBox) row.c.get(j)).toMML() + "</mtd>";
      o += "</mtr>";
    }
    return o + "</mtable>";
  }

  /** The alignment of column j: l, c or r. */
  char column(int j) {
    // In align, columns are right, left, right and so on from column 0, whatever the spec says.
    // Otherwise the spec letter for the column is used, then the first align letter, then c.
    if (name.equals("align")) return j % 2 == 0 ? 'r' : 'l';
    if (!spec.equals("error") && j < spec.length()) return spec.charAt(j);
    return align.equals("error") ? 'c' : align.charAt(0);
  }

  /**
   * The first pass leaves w[j] as the widest cell in column j. The second pass only reads the
   * boxMetrics that the first pass stored, so it must run after it.
   */
  public BoxMetrics makeMetrics(int mode, float zoomFactor) {
    float s = SIZE * zoomFactor;
    int cols = 0;
    // Rows may hold different numbers of cells; cols is the largest count, so w covers every
    // column.
    for (int i = 0; i < c.size(); i++) cols = Math.max(cols, ((MathBox) c.get(i)).c.size());
    int[] w = new int[cols];
    for (int i = 0; i < c.size(); i++) {
      MathBox row = (MathBox) c.get(i);
      for (int j = 0; j < row.c.size(); j++)
        w[j] = Math.max(w[j], ((MathBox) row.c.get(j)).makeMetrics(mode, zoomFactor).width);
    }
    BoxMetrics bm = new BoxMetrics();
    for (int i = 0; i < c.size(); i++) {
      MathBox row = (MathBox) c.get(i);
      BoxMetrics rm = new BoxMetrics();
      int x = 0, desc = 0;
      for (int j = 0; j < row.c.size(); j++) {
        BoxMetrics m = ((MathBox) row.c.get(j)).boxMetrics;
        char a = column(j);
        // For example, with w[j]=30 and a cell 10 wide, l puts the cell at x, r at x+20 and c at
        // x+10.
        m.x = x + (a == 'l' ? 0 : a == 'r' ? w[j] - m.width : (w[j] - m.width) / 2);
        // In align a relation and what it relates stay together; pairs stand apart.
        x += w[j] + (name.equals("align") && j % 2 == 0 ? 0 : Math.round(s));
        rm.baseline = Math.max(rm.baseline, m.baseline);
        desc = Math.max(desc, m.height - m.baseline);
      }
      for (int j = 0; j < row.c.size(); j++) {
        BoxMetrics m = ((MathBox) row.c.get(j)).boxMetrics;
        // Each cell is lowered so that its baseline meets the row's lowest baseline.
        m.y = rm.baseline - m.baseline;
      }
      rm.width = x;
      rm.height = rm.baseline + desc;
      // Every row after the first starts a quarter of the scaled size below the row above it.
      rm.y = bm.height + (i > 0 ? Math.round(s / 4) : 0);
      bm.height = rm.y + rm.height;
      // The round(s) gap that the loop adds after the last column is taken off the table width;
      // rm.width keeps that gap.
      bm.width = Math.max(bm.width, x - Math.round(s));
      row.boxMetrics = rm;
      row.findEdges(mode);
    }
    // For example, a height of 100 with s=20 gives a baseline of 50+5=55.
    bm.baseline = bm.height / 2 + Math.round(s / 4);
    bm.charHeight = bm.charHeight0 = bm.charHeight1 = bm.baseline;
    boxMetrics = bm;
    findEdges(mode);
    return bm;
  }

}
