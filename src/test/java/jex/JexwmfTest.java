/*
 * Draws a fraction plus infinity through Jexwmf into a temp file, then reads the bytes
 * little-endian. It checks the header key, the checksum, the length, the chain of records and the
 * metrics that Jexwmf keeps in m and adj.
 */
package jex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Test;

public class JexwmfTest {

  @Test
  public void metafileReadsBack() throws Exception {
    Jexwmf w = new Jexwmf();
    File f = File.createTempFile("jex", ".wmf");
    w.tfile = f.getPath();
    w.fsize0 = 12;
    w.printEq("{\\frac{a}{b}+\\infty}", new DefaultContext());
    ByteBuffer d = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(0x9AC6CDD7, d.getInt(0));
    int sum = 0;
    // The checksum is the XOR of the ten 16-bit words before it.
    for (int i = 0; i < 20; i += 2) sum ^= d.getShort(i);
    assertEquals(sum, d.getShort(20));
    // 32 pixels of the drawing, at 16 units a pixel, are 12 points: 3072 units an inch.
    assertEquals(3072, d.getShort(14));
    // The 32-bit value at byte 28 counts the 16-bit words after the 22-byte header, so the file
    // holds 22 plus twice that many bytes.
    assertEquals(d.capacity(), 22 + 2 * d.getInt(22 + 6));
    HashSet seen = new HashSet();
    // Records start at byte 40. Each has its size in words at p and its function at p+4. For
    // function 0x0521 the byte at p+8 is also kept, so the drawn characters can be checked. The
    // walk stops at a record of size 3.
    int p = 40, size;
    while ((size = d.getInt(p)) != 3) {
      seen.add((int) d.getShort(p + 4));
      if (d.getShort(p + 4) == 0x0521) seen.add((char) d.get(p + 8));
      p += 2 * size;
    }
    // That size-3 record has function 0 and ends exactly at the end of the file.
    assertEquals(0, d.getShort(p + 4));
    assertEquals(d.capacity(), p + 6);
    assertTrue(seen.toString(), seen.containsAll(java.util.List.of(0x02FB, 0x0521, 'a', 'b', '+', 0x0213, 0x0538)));
    // The metrics are in 1/100 mm: a 12 point line is about 4.2 mm.
    assertTrue(w.m.baseline > 300 && w.m.baseline < w.m.height && w.m.height < 1400);
    assertTrue(w.adj > 0 && w.adj < w.m.height);
  }
}
