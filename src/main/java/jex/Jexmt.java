package jex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The Jexmt class reads the MathType equation of an embedded
// object in a saved .odt: the object's OLE file holds it as MTEF
// in its "Equation Native" stream. The records become boxes.

class Jexmt {

  /**
   * d holds the stream's bytes and p the read position; every reader moves p on.
   */
  byte[] d;
  int p;

  public static byte[] streamToByteArray(InputStream is) throws IOException {
    return is.readAllBytes();
  }

  /** The equation of the object named objectName in the .odt at odtPath, or null. */
  public static RowBox getMTData(String odtPath, String objectName) {
    try (ZipFile odt = new ZipFile(odtPath)) {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      NodeList frames = dbf.newDocumentBuilder().parse(odt.getInputStream(odt.getEntry("content.xml")))
          .getElementsByTagNameNS("*", "frame");
      for (int i = 0; i < frames.getLength(); i++) {
        Element f = (Element) frames.item(i);
        if (!f.getAttribute("draw:name").equals(objectName)) continue;
        NodeList o = f.getElementsByTagNameNS("*", "object-ole");
        if (o.getLength() == 0) return null;
        String href = ((Element) o.item(0)).getAttribute("xlink:href");
        ZipEntry ze = odt.getEntry(href.startsWith("./") ? href.substring(2) : href);
        POIFSFileSystem ole = new POIFSFileSystem(odt.getInputStream(ze));
        if (!ole.getRoot().hasEntry("Equation Native")) return null;
        Jexmt mt = new Jexmt();
        mt.d = streamToByteArray(new DocumentInputStream(
            (org.apache.poi.poifs.filesystem.DocumentEntry) ole.getRoot().getEntry("Equation Native")));
        return mt.equation();
      }
    } catch (Exception e) {
      System.err.println("getMTData: " + e);
    }
    return null;
  }

  int u8() {
    // Reading past the end throws, and getMTData then reports it and returns null.
    return d[p++] & 0xff;
  }

  int u16() {
    // Little-endian: bytes 0x34 0x12 give 0x1234.
    return u8() | u8() << 8;
  }

  void string() {
    while (u8() != 0);
  }

  void nudge(int options) {
    // With option bit 8 a nudge follows: two bytes, then four more when both are 128. The & reads
    // both bytes even when the first is not 128.
    if ((options & 8) != 0 && u8() == 128 & u8() == 128) p += 4;
  }

  /** The equation after the OLE header (its length first) and the MTEF 5 header. */
  RowBox equation() {
    // The OLE header's first word is its own length, so p lands on the MTEF header.
    p = u16();
    // Only MTEF version 5 is read; any other gives null.
    if (u8() != 5) return null;
    p += 4; // platform, product, version, subversion
    string(); // application key
    p++; // equation options
    RowBox root = new RowBox();
    root.build("open", null);
    records(root, null);
    return root;
  }

  /**
   * Reads records up to END. Objects go into row; with parts given, each line, pile or character
   * goes there instead, as the slots of a template.
   */
  void records(RowBox row, Vector parts) {
    while (p < d.length) {
      int tag = u8();
      // END closes this level: the equation, a line, a pile or a template's slots.
      if (tag == 0) return;
      MathBox b = null;
      if (tag == 1) b = line();
      else if (tag == 2) b = character();
      else if (tag == 3) template(row);
      else if (tag == 4 | tag == 5) b = pile(tag == 5);
      else if (tag == 7) p += 3 * u8(); // ruler
      else if (tag == 8) p += 2; // font style
      else if (tag == 9) { // size
        int ls = u8();
        // Size 101 is followed by a word, 100 by three bytes, any other by one.
        p += ls == 101 ? 2 : ls == 100 ? 3 : 1;
      } else if (tag == 15) p++; // color
      else if (tag == 16) { // color definition
        int o = u8();
        // Bit 1 adds two bytes to the color; bit 4 adds a name.
        p += (o & 1) != 0 ? 8 : 6;
        if ((o & 4) != 0) string();
      } else if (tag == 17) { // font definition
        p++;
        string();
      } else if (tag == 18) preferences();
      else if (tag == 19) string(); // encoding
      else if (tag >= 100) p += u16();
      if (b == null) continue;
      if (parts != null) parts.add(b);
      else if (b instanceof RowBox) for (int i = 0; i < b.c.size(); i++) row.addChild((MathBox) b.c.get(i));
      else row.addChild(b);
    }
  }

  void preferences() {
    p++;
    for (int k = 0; k < 2; k++) { // sizes and spaces: values of nibbles, each ending in 0xF
      int n = u8(), ni = 0;
      for (int i = 0; i < n; i++)
        while (((d[p + ni / 2] >> (ni++ % 2 == 0 ? 4 : 0)) & 0xF) != 0xF);
      p += (ni + 1) / 2;
    }
    // Each style is a byte, plus one more byte when it is not 0.
    for (int n = u8(); n > 0; n--) if (u8() != 0) p++; // styles
  }

  RowBox line() {
    int o = u8();
    nudge(o);
    if ((o & 4) != 0) p += 2; // line spacing
    if ((o & 2) != 0) { // ruler
      p++;
      p += 3 * u8();
    }
    RowBox row = new RowBox();
    // Option bit 1 marks a null line: no records, an empty row.
    if ((o & 1) == 0) records(row, null);
    return row;
  }

  MathBox character() {
    int o = u8();
    nudge(o);
    p++; // typeface
    // With option bit 0x20 no character word is read and ch is 0.
    int ch = (o & 0x20) == 0 ? u16() : 0;
    if ((o & 4) != 0) p++;
    if ((o & 0x10) != 0) p += 2;
    if ((o & 1) != 0) // embellishments, read past
      while (u8() == 6) {
        nudge(u8());
        p++;
      }
    // In a row, so records adds the character itself to its row, and a template gets a row as the
    // slot.
    return new RowBox().wrapBox(new CharBox(ch)).build("close", null);
  }

  /** A pile, or a matrix, as a MatrixBox; lines are its rows, a matrix's lines fill its cells. */
  MathBox pile(boolean matrix) {
    int o = u8();
    nudge(o);
    int cols = 1;
    String align = "c";
    if (matrix) {
      p += 3; // valign, h_just, v_just
      int rows = u8();
      cols = u8();
      // One partition per row or column plus one, 2 bits each, four to a byte: 2 rows give 3
      // partitions in 1 byte, 5 rows give 6 in 2 bytes.
      p += (rows + 1 + 3) / 4 + (cols + 1 + 3) / 4; // partitions, 2 bits each
    } else {
      // Justification 1, 2 and 3 give l, c and r; values outside are clamped to l or r.
      align = "lcr".substring(Math.min(2, Math.max(0, u8() - 1))).substring(0, 1);
      p++; // valign
      if ((o & 2) != 0) {
        p++;
        p += 3 * u8();
      }
    }
    Vector lines = new Vector();
    records(null, lines);
    MathBox m = new MatrixBox().build("\\begin", null).build("matrix", null).build(align, null)
        .build("error", null);
    for (int i = 0; i < lines.size(); i++) {
      if (i > 0) m.build(i % cols == 0 ? "\\\\" : "&", null);
      m.build("add", (MathBox) lines.get(i));
    }
    return m.build("\\end", null);
  }

  /** A template: its slots are read, and its box goes into row. */
  void template(RowBox row) {
    int o = u8();
    nudge(o);
    int sel = u8();
    // A variation byte with the high bit set is followed by a second byte.
    if ((u8() & 0x80) != 0) p++; // variation
    p++; // template options
    Vector parts = new Vector();
    records(null, parts);
    MathBox slot = parts.isEmpty() ? new RowBox() : (MathBox) parts.get(0);
    MathBox b = null;
    // Slots come in the order body, left fence, right fence; a missing fence becomes ".".
    if (sel <= 9) { // fences: the slot, then the fence characters
      b = new FenceBox().build("\\left", null);
      b.build("add", parts.size() > 1 ? (MathBox) parts.get(1) : new CharBox('.'));
      b.build("add", slot).build("\\right", null);
      b.build("add", parts.size() > 2 ? (MathBox) parts.get(2) : new CharBox('.'));
    } else if (sel == 10) b = new RootBox().build("\\sqrt", null).build("add", slot);
    else if (sel == 11) b = new DivisionBox().build("frac", null).build("add", slot).build("add", (MathBox) parts.get(1));
    else if (sel == 12) b = new UnderBox(slot, new CharBox('\u203e'));
    else if (sel == 13) b = new OverBox().build("\\overset", null).build("add", new CharBox('\u203e')).build("add", slot);
    else if (sel == 23) b = new UnderBox(slot, (MathBox) parts.get(1));
    else if (sel >= 27 & sel <= 29) { // scripts on the object before
      // The base is taken out of row, or is empty when row is; the scripted box goes back in its
      // place.
      MathBox base = row.c.isEmpty() ? new EmptyBox() : (MathBox) row.c.remove(row.c.size() - 1);
      b = base;
      // An empty slot adds no script; the subscript comes before the superscript.
      if (((MathBox) parts.get(0)).c.size() > 0) b = b.build("_", null).build("add", (MathBox) parts.get(0));
      if (parts.size() > 1 && ((MathBox) parts.get(1)).c.size() > 0) b = b.build("^", null).build("add", (MathBox) parts.get(1));
    } else { // others: their slots in a row
      // Their slots go in as they are, without the template's own layout.
      for (int i = 0; i < parts.size(); i++) row.addChild((MathBox) parts.get(i));
      return;
    }
    row.addChild(b);
  }

}
