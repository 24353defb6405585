/*
 * Checks that Jexmt.getMTData reads an equation held in an OLE object inside an .odt as the box
 * tree the TeX side prints. odt writes such a file to a temp path: a stream of a fixed header, 16
 * zero bytes and the MTEF array, stored with Apache POI in an OLE file, then zipped with a
 * mimetype, a manifest and a content.xml that frames the object as Object1. The test expects the
 * fraction back as TeX. It expects null when the stream is not named Equation Native, or when the
 * object name is not in the document.
 */
package jex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

public class JexmtTest {

  // MTEF 5 for x squared over a plus b, with font, size and encoding records before it.
  static final int[] MTEF = {5, 1, 0, 6, 0, 'D', 'S', 'M', 'T', '6', 0, 0,
    19, 'U', 'N', 'I', 'C', 'O', 'D', 'E', 0, 17, 1, 'S', 'y', 'm', 0, 9, 100, 0, 12, 0, 8, 1, 0,
    1, 0, 3, 0, 11, 0, 0,
    1, 0, 2, 0, 0x83, 'x', 0, 3, 0, 28, 0, 0, 1, 1, 1, 0, 2, 0, 0x88, '2', 0, 0, 0, 0,
    1, 0, 2, 0, 0x83, 'a', 0, 2, 0, 0x86, '+', 0, 2, 0, 0x83, 'b', 0, 0,
    0, 0, 0};

  /** A .odt whose Object1 is an OLE file, with the MTEF in its "Equation Native" when mt is set. */
  static File odt(boolean mt) throws Exception {
    ByteArrayOutputStream eq = new ByteArrayOutputStream();
    // One of the header entries is MTEF.length, so the header carries the count of MTEF bytes that
    // follow it; each int is written as a single byte.
    int[] head = {28, 0, 0, 0, 2, 0, 0xC6, 0xC1, MTEF.length, 0, 0, 0};
    for (int b : head) eq.write(b);
    eq.write(new byte[16]);
    for (int b : MTEF) eq.write(b);
    POIFSFileSystem ole = new POIFSFileSystem();
    // When mt is false, the same bytes are stored under Contents, so the file has no Equation
    // Native stream.
    ole.createDocument(new ByteArrayInputStream(eq.toByteArray()), mt ? "Equation Native" : "Contents");
    ole.getRoot().setStorageClsid(new ClassID("{0002CE02-0000-0000-C000-000000000046}"));
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    ole.writeFilesystem(o);
    File f = File.createTempFile("jexmt", ".odt");
    ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
    // The mimetype entry is written first, as OpenDocument packages expect.
    put(z, "mimetype", "application/vnd.oasis.opendocument.text".getBytes());
    put(z, "META-INF/manifest.xml", ("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
        + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
        + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
        + "<manifest:file-entry manifest:full-path=\"Object 1\" manifest:media-type=\"application/vnd.sun.star.oleobject\"/>"
        + "</manifest:manifest>").getBytes());
    // The frame's draw:name Object1 is the name getMTData is given, and its xlink:href points at
    // the zip entry Object 1 written below.
    put(z, "content.xml", ("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
        + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
        + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\">"
        + "<office:body><office:text><text:p>Hxy <draw:frame draw:name=\"Object1\" text:anchor-type=\"as-char\" svg:width=\"1cm\" svg:height=\"1cm\">"
        + "<draw:object-ole xlink:href=\"./Object 1\" xlink:type=\"simple\"/></draw:frame> Hxy</text:p></office:text></office:body>"
        + "</office:document-content>").getBytes());
    put(z, "Object 1", o.toByteArray());
    z.close();
    return f;
  }

  static void put(ZipOutputStream z, String name, byte[] b) throws Exception {
    z.putNextEntry(new ZipEntry(name));
    z.write(b);
    z.closeEntry();
  }

  @Test
  public void equationNativeBecomesBoxes() throws Exception {
    // The equation reads back as x^{2} over a+b, inside the braces of the root row.
    RowBox r = Jexmt.getMTData(odt(true).getPath(), "Object1");
    assertEquals("{\\frac{x^{2}}{a+b}}", r.toTex());
    // A missing Equation Native stream, or an unknown object name, gives null rather than an
    // exception.
    assertNull(Jexmt.getMTData(odt(false).getPath(), "Object1"));
    assertNull(Jexmt.getMTData(odt(true).getPath(), "Object2"));
  }
}
