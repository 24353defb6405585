/*
 * Connects a Jex equation editor to a running office suite over a UNO socket and moves equations
 * between the editor and the current text document. connect fills the static desktop, dispatch
 * helper and context. getCurrent refreshes the per-instance frame, selection, document, view
 * cursor and dispatch provider, and most other methods call it first because they act on those
 * fields. Each equation goes in as a WMF graphic whose Description holds "jex149$tex=" plus its
 * TeX, and getTex reads it back from that text, from a latex2html ALT text, or from MathType data.
 * Batch jobs (update all equations, export to TeX, import from TeX) hand this object to an
 * ooRunConvert, and the matching method ending in 0 reports through its msg and stops on its cl
 * flag. For export, equations are written into the text as hex between the jstr marker and "gg",
 * converted by writer2latex, then decoded in the .tex file.
 */
package jex;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNameAccess;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.style.LineSpacing;
import com.sun.star.style.LineSpacingMode;
import com.sun.star.text.VertOrientation;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextEmbeddedObjectsSupplier;
import com.sun.star.text.XTextGraphicObjectsSupplier;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.ui.dialogs.XFilePicker;
import com.sun.star.ui.dialogs.XFilterManager;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XSelectionSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import writer2latex.Application;

/**
 * Acts as both the MathDisplay and the Office for a Jex window; one instance is bound to each
 * window through setJex.
 */
public class Jexoo
implements MathDisplay, Office{
    /**
     * UNO URL resolved in connect; the office must already listen on this local socket.
     */
    static String connectStr =
        "uno:socket,host=localhost,port=8100;urp;StarOffice.ServiceManager";
    /**
     * Null until connect succeeds, and reset to null on failure so that getCurrent reconnects.
     */
    public static XDesktop xd;
    /**
     * Runs every ".uno:" command in this class, always against the current xdp.
     */
    public static XDispatchHelper xdh;
    /**
     * Starts as the local bootstrap context and is replaced in connect by the remote office's
     * DefaultContext.
     */
    static XComponentContext xcctxt;

    /**
     * Quoted jar path and config path, built in main and used by installOffice as part of the
     * launch command.
     */
    static String jexexec = "";
    /**
     * An empty value means officeLoc has not fetched the office path settings yet; both are URLs
     * once set.
     */
    static String userLoc = "";
    static String shareLoc = "";
    static String javaLoc = "";
    /**
     * Path of euclid.zip beside the jar, set in main and unpacked by the two font installers.
     */
    static String euclid = "";
    /**
     * Set by the --server argument; queryExit refuses to exit while it is true.
     */
    static boolean server = false;
    /**
     * Set by queryExit in server mode to record an exit request instead of exiting.
     */
    static boolean checkExit = false;

    public Jex jex;
    /**
     * LinkDisplayName of the graphic this window edits; while null, printEq inserts a new equation
     * instead of replacing one.
     */
    public String jexname = null;
    /**
     * Prefix written before each hex-encoded equation by fixGraphs and searched for in
     * convertToTex0; "gg" ends each code.
     */
    final static String jstr = "jex149dtexe";
    /**
     * Used only in progress messages.
     */
    private String etype = "equation";
    /**
     * Text and cursor left by insertMarker; the cursor spans the marker, so updateGraphs can
     * overwrite it with "".
     */
    private XText xdt;
    private XTextCursor xma;
    /**
     * Job runner of the current batch operation; its msg, cl and jw give progress text,
     * cancellation and the window to hide.
     */
    ooRunConvert orc;
    DefaultContext uedc;
    /**
     * When true, updateGraphs also re-inserts externally linked images as embedded ones.
     */
    boolean embedGraphics;
    public static boolean connectLock = false;
    /**
     * Selection of the current controller, as read by the last getCurrent.
     */
    Object objectS;
    XTextViewCursor xvc;
    XComponent xcc;
    XTextDocument xdoc;
    XModel xm;
    XController xc2;
    XFrame xgf;
    XDispatchProvider xdp;
    /**
     * Argument array shared by all dispatches; setProp fills it by index, so each caller first
     * allocates it at the length it needs, and findview replaces it.
     */
    PropertyValue[] cpv ;
    /**
     * Path of the WMF file last written by insertEq.
     */
    private String tfile;

    public Jexoo(Jex jex) {
	this.jex = jex;
    }

    public Jexoo(){
    }

    /**
     * Reverses makeSafe: reads two hex digits at a time into one char, e.g. "247824" gives "$x$";
     * a trailing odd digit is ignored.
     */
    private String makeUnSafe(String i) {
	String o = "";
	for (int j=0; j<i.length()/2; j++)
	    o = o + Character.toString((char)Integer.parseInt(
		      i.substring(2*j,2*j+2),16));
	return o;
    }

    /**
     * Turns TeX into lowercase hex so the text carries no TeX or markup characters through the
     * converter. "{\begin{align}...}" loses its outer braces; anything else is wrapped in $...$,
     * so "x" becomes "$x$" and then "247824".
     */
    private String makeSafe(String i) {
	String o = "";
	if (i.startsWith("{\\begin{align}"))
	    i = i.substring(1,i.length()-1);
	else
	    i = "$" + i + "$";
	for (int j=0; j<i.length(); j++) {
	    String j2 = Integer.toHexString((int) i.charAt(j));
	    // Pads single-digit codes so every char takes two digits, the fixed width that makeUnSafe
	    // reads back.
	    if (j2.length() == 1) j2 = "0" + j2;
	    o = o + j2;
	}
	return o;
    }

    /**
     * Writes a fresh unique name at the object's anchor, so findview can later locate that spot in
     * the view by text search.
     */
    private String insertMarker(Object embObj) {
	XTextContent xtc = (XTextContent)
	    UnoRuntime.queryInterface(XTextContent.class, embObj);
	xdt = xdoc.getText();
	XTextRange rg = xtc.getAnchor();
	xma = xdt.createTextCursorByRange(rg);
	// Stepping left and back right collapses the cursor to a single point at the anchor.
	xma.goLeft((short)1,false);
	xma.goRight((short)1,false);
	String jexname = getName();
	// Absorb is true, so xma ends up spanning the inserted name.
	xdt.insertString(xma,jexname,true);
	return jexname;
    }

    /**
     * For each named object, reads its TeX through getTex and re-renders it in place. Otherwise,
     * when embedGraphics is set, it replaces a linked image with an embedded copy or with a
     * "[*...]" text. In either case the spot is found through a marker written by insertMarker and
     * searched with findview.
     */
    private void updateGraphs(String[] n, XNameAccess xna) {
	for (int i=0; i<n.length; i++) {
	    orc.msg.setText("Updating " + etype + " " + i);
	    String tname = n[i];
	    Object tobj = null;
	    try{tobj = xna.getByName(tname);}
	    catch (Exception e) {e.printStackTrace();}
	    XShape xs = (XShape) UnoRuntime.queryInterface(XShape.class,tobj);
	    String[] te = getTex(xs);
	    // "{}" is what getTex returns for an empty "$$", so it counts as no equation.
	    String te0 = te[0].trim();
	    if (!te0.equals("") && !te0.equals("{}")){

		// The search selects the marker; deleting it and clearing xma leaves the view cursor where
		// the marker stood.
		if (findview(insertMarker(tobj))) {
		    xdh.executeDispatch(xdp,".uno:Delete","",0,null);
		    xdt.insertString(xma,"",true);
		    // Extends the view selection one character right before insertEq takes over at this
		    // spot.
		    xvc.goRight((short)1,true);
		    uedc.setEqn(MathBox.getTex(te0));
		    insertEq(te0, uedc);
		}
		else
		    xdt.insertString(xma,"",true);
	    }
	    else if (embedGraphics) {
		try{
		    XPropertySet xps = (XPropertySet)
			UnoRuntime.queryInterface(XPropertySet.class, xs);
		    XPropertySet gps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class,
			xps.getPropertyValue("Graphic"));
		    // OriginURL is the source the image was linked from, and insertGraphic later inserts a
		    // copy from it.
		    String gurl = (String) gps.getPropertyValue("OriginURL");
		    // Only externally linked graphics get re-inserted.
		    if (((Boolean) gps.getPropertyValue("Linked")).booleanValue()){
			String altText = "";
			try{altText = (String) xps.getPropertyValue(
				    "Description");
			    // LibreOffice keeps the ALT text of an imported HTML image as its Title.
			    if (altText.equals("")) altText = (String) xps.getPropertyValue("Title");}
			catch (Exception e1)
			    {System.out.println("embedGraphics cannot get Description");}
			if (findview(insertMarker(tobj))){
			    xdh.executeDispatch(xdp,".uno:Delete","",0,null);
			    xdt.insertString(xma,"",true);
			    // Selects around the deleted marker's spot: one character left, then two to the
			    // right.
			    xvc.goLeft((short)1,true);xvc.goRight((short)2,true);
			    // "[*]" images are replaced by text: the part of HyperLinkName after "tex2html"
			    // gives "[*|...]", and failing that the same part of HyperLinkURL gives
			    // "[*||...]". For example, the name "tex2html12" gives "[*|12]".
			    if (altText.equals("[*]")) {
				String name = (String)
				    xps.getPropertyValue("HyperLinkName");
				String url = (String)
				    xps.getPropertyValue("HyperLinkURL");
				String tex2html = "tex2html";
				int ih2h = name.indexOf(tex2html);
				if (ih2h >= 0) {
				    int iih2h = ih2h + tex2html.length();
				    altText = "[*|" + name.substring(iih2h) + "]";
				}
				else {
				    int ih2h1 = url.indexOf(tex2html);
				    if (ih2h1 >= 0) {
					int iih2h1 = ih2h1 + tex2html.length();
					altText = "[*||" + url.substring(iih2h1) + "]";
				    }
				}
				xdh.executeDispatch(xdp,".uno:Delete","",0,null);
				xdt.insertString(xma,altText,true);
			    }
			    else
				insertGraphic(gurl,altText);
			}
			else
			xdt.insertString(xma,"",true);
		    }
		}
	    catch (Exception ee) {ee.printStackTrace();}
	    }
	    // Setting i past the end stops the loop once the current item is done.
	    if (orc.cl.isCancelled) i=n.length;
	}
    }

    /**
     * Export pass: for each object with non-empty TeX, replaces the one character after its anchor
     * start with jstr, the hex of the TeX, and "gg ". It edits the open document itself, and the
     * later save carries these markers to writer2latex.
     */
    private void fixGraphs(String[] n, XNameAccess xna) {

	for (int i=0; i<n.length; i++) {
	    orc.msg.setText("Encoding " + etype + " " + i);
	    String tname = n[i];
	    Object tobj = null;
	    try{tobj = xna.getByName(tname);}
	    catch (Exception e) {e.printStackTrace();}
	    XShape xs = (XShape) UnoRuntime.queryInterface(XShape.class,tobj);
	    String te0 = getTex(xs)[0];
	    if (!te0.equals("")) {
		XTextContent xtc = (XTextContent)
		    UnoRuntime.queryInterface(XTextContent.class, tobj);
		XText xdt1 = xdoc.getText();
		XTextCursor xtcp = xdt1.createTextCursorByRange(xtc.getAnchor());
		xtcp.goRight((short)1, true);
		// The hex holds only 0-9 and a-f, so the first "gg" after the marker always ends the code.
		xdt1.insertString(xtcp, jstr + makeSafe(te0) + "gg ",true);
	    }
	    if (orc.cl.isCancelled) i=n.length;
	}
    }

    /**
     * Stores the context and flag on this instance, where updateEquations0 reads them on the
     * runner's thread; em only changes the title and turns on image embedding.
     */
    public void updateEquations(DefaultContext uedc, boolean em) {
	if (em == false)
	    orc = new ooRunConvert("Updating All Equations", "updateEquations");
	else
	    orc = new ooRunConvert("Embedding All Graphics", "updateEquations");
	this.uedc = uedc;
	embedGraphics = em;
	orc.setJexoo(this);
	orc.start();
    }

  /**
   * Update equations in Text document.
   * Saves the current document as .odt, then refreshes all equations.
   * To be run in separate thread, with progress messages.
   */

    public void updateEquations0() {
    // Saves a copy first so the document's location becomes an .odt, which getTex needs to read
    // MathType data from the saved file.
    XStorable xst;

    orc.msg.setText("Starting update");
    getCurrent();
    xst = (XStorable) UnoRuntime.queryInterface(XStorable.class, xcc);
    String tfile = xst.getLocation();
    // The location is a URL, so "doc.html" becomes "doc.html.odt" in the same folder.
    tfile = tfile + ".odt";

    // finished setup
    orc.msg.setText("Saving " + tfile);

    // Only slots 0, 1 and 4 are filled, so slots 2 and 3 stay null.
    cpv = new PropertyValue[5];
    setProp(0,"URL",tfile);
    setProp(1,"FilterName","writer8");
    setProp(4,"SelectionOnly",true);
    xdh.executeDispatch(xdp, ".uno:SaveAs", "", 0, cpv);

    // examining images
    XTextGraphicObjectsSupplier xto = (XTextGraphicObjectsSupplier)
	UnoRuntime.queryInterface(XTextGraphicObjectsSupplier.class, xcc);
    // Graphic objects are done before embedded objects; etype only relabels the progress text.
    XNameAccess xna = xto.getGraphicObjects();
    String[] n = xna.getElementNames();
    etype = "equation";
      updateGraphs(n, xna);

    // examining objects
    XTextEmbeddedObjectsSupplier xtoe = (XTextEmbeddedObjectsSupplier)
	UnoRuntime.queryInterface(XTextEmbeddedObjectsSupplier.class, xcc);
    XNameAccess xnae = xtoe.getEmbeddedObjects();
    String[] ne = xnae.getElementNames();
    etype = "mathtype";
    updateGraphs(ne, xnae);

    // Hides the progress window once both passes end or are cancelled.
    orc.jw.setVisible(false);

  }

    public void convertToTex() {
	orc = new ooRunConvert("Exporting TeX Document", "convertToTex");
	orc.setJexoo(this);
	orc.start();
    }

    public void convertFromTex() {
	orc = new ooRunConvert("Importing TeX Document", "convertFromTex");
	orc.setJexoo(this);
	orc.start();
    }

    public void convertFromTex0() {

    // Asks for a .tex file, runs latex2html on a copy, puts the original TeX back into each
    // image's ALT text, and opens the HTML in the office.
    orc.msg.setText("Starting conversion");
    getCurrent();

    XMultiComponentFactory xmcf = xcctxt.getServiceManager();
    try {
	Object fp = xmcf.createInstanceWithContext(
			"com.sun.star.ui.dialogs.FilePicker", xcctxt);
	XFilePicker filepicker = (XFilePicker)
	    UnoRuntime.queryInterface(XFilePicker.class, fp);
	XFilterManager filtermanager = (XFilterManager)
	    UnoRuntime.queryInterface(XFilterManager.class, filepicker);
	filtermanager.appendFilter("All files (*.*)", "*.*");
	filtermanager.appendFilter("LaTeX Files (*.tex)", "*.tex");
	filtermanager.setCurrentFilter("LaTeX Files (*.tex)");
	filepicker.execute();
	// The picker returns URLs; only the first one is used, converted to a local path.
	String ft = filepicker.getFiles()[0];
	ft = new File(URI.create(ft)).getPath();
	String ext = ft.substring(ft.length()-3);
	System.out.println(ext);
	if (ext.equals("tex")) {
	    // Copies "paper.tex" into a sibling folder "paperdir", so with -nosubdir the HTML and
	    // images land beside the copy.
	    String pardir = ft.substring(0, ft.length()-4) + "dir";
	    File pd = new File(pardir);
	    pd.mkdir();
	    File ff = new File(ft);
	    String d = pardir + File.separator + ff.getName();
	    FileInputStream fip = new FileInputStream(ft);
	    FileOutputStream fopp = new FileOutputStream(d);
	    byte[] b = new byte[1024];
	    int i = 0;
	    while ((i = fip.read(b))!= -1)
		{fopp.write(b,0,i);}
	    fip.close();
	    fopp.close();
	    String u = d;
	    // latex2html writes the HTML under the copy's base name, so the .tex ending is swapped for
	    // "html".
	    u = u.substring(0,u.length()-3) + "html";
	    String u2 = "file://" + u;
	    System.out.println(d + " " + u2);
	    // Path of the latex2html program, taken from the Jex configuration.
	    String t2h = Jexconf.getProp("latex2html");
	    String[] cmd = {t2h,
		"-split", "0",
		"-nomath",
		"-no_navigation",
		"-numbered_footnotes",
		"-show_section_numbers",
		"-nosubdir",
		"-noaddress",
		"-noinfo",
		"-html_version", "2.0",
		d};
	    System.out.println(String.join(" ", cmd));
	    // Output lines are shown as progress; on cancel the process is killed and the import stops
	    // here.
	    Process html = Runtime.getRuntime().exec(cmd);
	    InputStream is = html.getInputStream();
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader br = new BufferedReader(isr);
	    String s = null;
	    while(true) {
		s = br.readLine();
		if (s == null) break;
		orc.msg.setText(s);
		if (orc.cl.isCancelled) {orc.jw.setVisible(false);html.destroy();br.close();return;}
	    }
	    html.waitFor();

	    fip = new FileInputStream(ft);
	    String is1 = new String(Jexmt.streamToByteArray(fip));
	    fip.close();
	    // Escapes the source the way text stands inside HTML attributes, so that ALT text can be
	    // found in it verbatim.
	    is1 = is1.replaceAll("<","&lt;");
	    is1 = is1.replaceAll(">","&gt;");

	    fip = new FileInputStream(u);
	    String inputString = new String(Jexmt.streamToByteArray(fip));
	    fip.close();
	    fopp = new FileOutputStream(u);
	    int i2 = 0;
	    int j=0;
	    // Copies the HTML to u, stopping at each "<IMG" to rewrite its ALT text. j is left on the
	    // tag's ">", so that character goes out with the next chunk.
	    while (j<inputString.length()) {
		int k = inputString.indexOf("<IMG",j);
		if (k<0) k=inputString.length();
		String out = inputString.substring(j,k);
		fopp.write(out.getBytes());
		j=k;
		int i3 = inputString.indexOf(">",j);
		if (i3<0) {
		    String out2 = inputString.substring(j,inputString.length());
		    fopp.write(out2.getBytes());
		}
		else {
		    String out2 = inputString.substring(j,i3);
		    j=i3;

		    // replace the ALT text of each image with the original TeX source
		    String sub0 = "";
		    String sub1 = "";
		    String sub2 = "";
		    // The TeX starts after ALT=" or, when it holds "\begin{...}", after that opening tag,
		    // which stays in out2.
		    int i4 = out2.indexOf("ALT=\"");
		    if (i4 >= 0) {
			i4 += 5;
			int i5 = out2.indexOf("\\begin{", i4);
			if (i5 >= 0) {
			    i4 = i5+8;
			    i5 = out2.indexOf("}", i4);
			    if (i5 >= 0)
				i4=i5+1;
			}
			sub0 = out2.substring(i4);
			out2 = out2.substring(0,i4);
			// The TeX ends at "\end{" or, failing that, at "% "; sub1 keeps that ending and the
			// rest of the tag.
			i4=sub0.indexOf("\\end{");
			if (i4 < 0) i4=sub0.indexOf("% ");
			if (i4 >= 0) {
			    sub1 = sub0.substring(i4);
			    sub0 = sub0.substring(0,i4).trim();
			    String sub3 = sub0;
			    // An ALT text containing "...\n..." carries only the formula's head and tail, so
			    // the full source from head through tail is copied out of the escaped .tex text.
			    i5 = sub0.indexOf("...\n...");
			    if (i5 >= 0) {
				sub3 = sub0.substring(i5+7);
				sub0 = sub0.substring(0,i5);
			    }
			    // i2 only moves forward, so repeated formulas map to successive places in the
			    // source.
			    int i7 = is1.indexOf(sub0,i2);
			    int i6 = 0;
			    if (i7 >= 0) {
				i2 = i7;
				i6 = is1.indexOf(sub3,i2);
				if (i6 >=0 & i5 >= 0)
				    sub0 = is1.substring(i2,i6+sub3.length());
				if (i6 >=0)
				    i2 = i6;
			    }
			}
		    }
		    fopp.write(out2.getBytes());
		    fopp.write(sub0.getBytes());
		    fopp.write(sub1.getBytes());
		}
	    }
	    fopp.close();

	    // Opens the rewritten HTML in a new frame through the office's HTML import filter.
	    cpv = new PropertyValue[1];
	    setProp(0,"FilterName","HTML (StarWriter)");
	    XComponentLoader xcl = (XComponentLoader)
		UnoRuntime.queryInterface(XComponentLoader.class, xd);
	    xcl.loadComponentFromURL(u2,
			      "_blank",0,cpv);
	}
	else
	    System.out.println("cancel");
    }

    catch (Exception e)
	{e.printStackTrace();}
    System.out.println("Done with TeX import.");
    orc.jw.setVisible(false);
}

    public void convertToTex0() {
    // Exports the current document to a .tex file beside it, with equations carried through
    // writer2latex as hex markers and then decoded.
    XStorable xst;

    orc.msg.setText("Starting conversion");
    getCurrent();
    xst = (XStorable) UnoRuntime.queryInterface(XStorable.class, xcc);
    String tfile = xst.getLocation();

    // create temporary .odt and .sxw files
    String ootex = null;
    String ootexp = null;
    String ootexpath = null;
    try {
	// Both temporary files are removed when the JVM exits.
	File ootexf = File.createTempFile("jex",".odt");
	ootexf.deleteOnExit();
	ootex = "file://" + ootexf.toURL().getPath();
	File tempf = File.createTempFile("jex",".sxw");
	tempf.deleteOnExit();
	ootexp = "file://" + tempf.toURL().getPath();
	ootexpath = tempf.getAbsolutePath();
    }
    catch (Exception e)
	{e.printStackTrace();}

    // Strips the last three characters of the URL (the extension) and appends "tex", so
    // "paper.odt" gives "paper.tex".
    File texf = new File(URI.create(tfile.substring(0,tfile.length()-3)));
    tfile = texf.getAbsolutePath();
    tfile = tfile + "tex";

    // finished setup
    orc.msg.setText("Saving " + ootex);

    // This first save makes the location an .odt, which getTex needs for MathType data while
    // fixGraphs runs.
    cpv = new PropertyValue[5];
    setProp(0,"URL",ootex);
    setProp(1,"FilterName","writer8");
    setProp(4,"SelectionOnly",true);
    xdh.executeDispatch(xdp, ".uno:SaveAs", "", 0, cpv);

    // examining images
    XTextGraphicObjectsSupplier xto = (XTextGraphicObjectsSupplier)
	UnoRuntime.queryInterface(XTextGraphicObjectsSupplier.class, xcc);
    XNameAccess xna = xto.getGraphicObjects();
    String[] n = xna.getElementNames();
    etype = "equation";
      fixGraphs(n, xna);

    // examining objects
    XTextEmbeddedObjectsSupplier xtoe = (XTextEmbeddedObjectsSupplier)
	UnoRuntime.queryInterface(XTextEmbeddedObjectsSupplier.class, xcc);
    XNameAccess xnae = xtoe.getEmbeddedObjects();
    String[] ne = xnae.getElementNames();
    etype = "mathtype";
    fixGraphs(ne, xnae);

    orc.msg.setText("Saving " + ootexp);
    // Reuses cpv with only the URL changed, so SelectionOnly stays set.
    setProp(0,"URL",ootexp);
    setProp(1,"FilterName","writer8");
    xdh.executeDispatch(xdp, ".uno:SaveAs", "", 0, cpv);

    String[] w2lArgs;
    String u0 = Jexconf.getProp("jex.xml");
    // A configuration value of the text "null" means no writer2latex config, so no -config option
    // is passed.
    if (u0.equals("null"))
	{
	    w2lArgs = new String[]
		{ootexpath , tfile};
	}
    else
	{
	    w2lArgs = new String[]
		{"-config", u0, ootexpath , tfile};
	}

    orc.msg.setText("Converting .sxw to .tex");
    // writer2latex converts the saved temporary file into tfile.
    Application.main(w2lArgs);

    try {
	FileInputStream fis = new FileInputStream(tfile);
	String outputString = new String(Jexmt.streamToByteArray(fis));
	fis.close();
	FileOutputStream fos = new FileOutputStream(tfile);
	int i1 = 0;
	// Rewrites the .tex, replacing each jstr...gg run with its decoded TeX: "A jex149dtexe247824gg
	// B" becomes "A $x$ B". When no "gg" follows a marker, the marker alone is dropped.
	int j = outputString.indexOf(jstr);
	while (j > i1) {
	    orc.msg.setText("Decoding equation at " + i1);
	    String out = outputString.substring(i1,j);
	    i1=j+jstr.length();
	    j=outputString.indexOf("gg",i1);
	    if (j > i1){
		String newString = outputString.substring(i1,j);
		i1=j+2;
		out=out+makeUnSafe(newString);
	    }
	    fos.write(out.getBytes());

	    j=outputString.indexOf(jstr,i1);
	}
	// Writes the text after the last marker.
	if (i1 < outputString.length()) {
	    String out = outputString.substring(i1,outputString.length());
	    fos.write(out.getBytes());
	}

	fos.close();
    }
    catch (Exception e)
	{e.printStackTrace();}

    System.out.println("Done with math conversion.");
    orc.jw.setVisible(false);

  }


    /**
     * unzip zipped file to specified directory.
     * @param zipfile the zip file
     * @param outputdir the target directory, a URI if trans is set
     * @param trans whether outputdir is given as a URI
     */

    public void unzipTo(String zipfile, String outputdir, boolean trans){
	// Each entry is read whole into one buffer, at most buflen-1 bytes, before being written. Any
	// exception is printed and ends the whole extraction.
	try{
	    FileInputStream zf = new FileInputStream(zipfile);
	    ZipInputStream zis = new ZipInputStream(zf);
	    ZipEntry ze;
	    int i1;
	    int buflen = 10000000;
	    byte[] b = new byte[buflen];
	    while ((ze = zis.getNextEntry()) != null) {
		int j=0;
		while (j < buflen-1 && (i1 = zis.read(b,j,buflen-j-1)) >= 0)
		    j += i1;
		File f0=null;
		File base=null;
		if (trans) {
		    URI uri = new URI(outputdir + "/" + ze.getName());
		    f0 = new File(uri);
		    base = new File(new URI(outputdir));
		}
		else {
		    f0 = new File(outputdir + File.separator + ze.getName());
		    base = new File(outputdir);
		}
		// Entries whose path resolves outside the target, such as "../x", are skipped.
		if (!isInside(base, f0)) {
		    System.err.println("skipping zip entry " + ze.getName());
		    continue;
		}
		f0.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f0);
		fos.write(b,0,j);
		fos.close();
	    }
	    zis.close();
	}
	catch (Exception ee) {System.err.println(ee);}
    }

    /**
     * Canonical paths resolve ".." and links. The added separator stops "/out" from matching
     * "/outer/x".
     */
    private static boolean isInside(File base, File f) throws IOException {
	String b = base.getCanonicalPath();
	String p = f.getCanonicalPath();
	if (!b.endsWith(File.separator)) b = b + File.separator;
	return p.startsWith(b);
    }

   public void installOffice(){
	// Writes jexpath.txt in the user config folder with the command "java -jar <jar> <conf>
	// --server". It depends on main having set javaLoc and jexexec.
	officeLoc();
	URI u1=null;
	try{u1 = new URI(userLoc + "/jexpath.txt");}
	catch (Exception e) {System.err.println(e);}
	File f1 = new File(u1);
	String s1 = javaLoc + "/bin/java";
	// workaround for windows: use java.exe as a file URL
	if (!new File(s1).exists()) {
	    String s2 = s1 + ".exe";
	    s2 = "file:///" + s2;
	    s2 = s2.replaceAll(" ","%20");
	    s1 = s2.replace('\\','/');      // for windows
	}
	String s = s1 + " -jar " + jexexec + " --server";
	try{
	    FileOutputStream fos = new FileOutputStream(f1);
	    fos.write(s.getBytes());
	    fos.close();
	}
	catch (IOException ioe1) {}
    }

    public void installFonts() {
	officeLoc();
	// shareLoc is a URL, so the target is treated as a URI; the fonts go into fonts/truetype
	// beside the config folder.
	unzipTo(euclid, shareLoc + "/../fonts/truetype", true);
    }

    public void installJavaFonts() {
	// Plain path into the Java runtime's lib/fonts folder.
	unzipTo(euclid, javaLoc + File.separator + "lib" + File.separator +
		"fonts", false);
    }

    public boolean queryExit() {
	// Outside server mode exit is allowed; in server mode the request is only recorded and
	// refused.
	if (!server) return true;
	checkExit = true;
	return false;
    }

    public void officeLoc() {
	// Fetched only once. The office path settings UserConfig and Config are stored as URLs.
	if (userLoc == "") {
	connect();
	XMultiComponentFactory xmcf = xcctxt.getServiceManager();
	try {
	    Object pathSettings =
		xmcf.createInstanceWithContext(
		    "com.sun.star.comp.framework.PathSettings",xcctxt);
	    XPropertySet xProperties = (XPropertySet)
		UnoRuntime.queryInterface( XPropertySet.class, pathSettings );
	    userLoc = (String) xProperties.getPropertyValue("UserConfig");
	    shareLoc = (String) xProperties.getPropertyValue("Config");
	}
	catch (Exception e)
	    {System.err.println("officeLoc exception: " + e);}
	}
    }

    /**
     *  Normal opening of socket to connect to Open/Star Office.
     *  <br><br>Note: with successive attempts to connect while already
     *  connected lock out successive attempts to prevent errors.
     */

    public static void connect(){
	// While another call is connecting, this returns at once and leaves xd unchanged.
	if (connectLock) return;
	connectLock=true;
	try {
	    xcctxt = Bootstrap.createInitialComponentContext(null);
	    XMultiComponentFactory xmcf =
		xcctxt.getServiceManager();

	    Object oUrlResolver = xmcf.createInstanceWithContext(
					      "com.sun.star.bridge.UnoUrlResolver",xcctxt );
	    XUnoUrlResolver xUrlResolver = (XUnoUrlResolver)UnoRuntime.queryInterface(
			   XUnoUrlResolver.class, oUrlResolver );
	    // Resolves the socket URL to the office's own service manager, replacing the local one
	    // used so far.
	    Object initialObject = xUrlResolver.resolve( connectStr );
	    xmcf = (XMultiComponentFactory) UnoRuntime.queryInterface(
		XMultiComponentFactory.class, initialObject );

        XPropertySet xProperties = (XPropertySet)
           UnoRuntime.queryInterface( XPropertySet.class, xmcf );
        Object o = xProperties.getPropertyValue("DefaultContext");
        XComponentContext xContext = null;
        if( null != o ) {
            xContext = (XComponentContext)
                UnoRuntime.queryInterface( XComponentContext.class, o );
        }
	    // Later services are created in the remote context.
	    xcctxt = xContext;

	    xd = (XDesktop)UnoRuntime.queryInterface(
	       XDesktop.class,
	       xmcf.createInstanceWithContext("com.sun.star.frame.Desktop", xcctxt));

	    xdh = (XDispatchHelper)UnoRuntime.queryInterface(
		XDispatchHelper.class,
		xmcf.createInstanceWithContext(
		    "com.sun.star.frame.DispatchHelper", xcctxt));
	    }
	catch (Exception e) {System.err.println("connect exception: " + e);
		e.printStackTrace();
		xd=null;
	      }
	connectLock=false;
    }

    /**
     * Gets the current frame, selection and text document from Open/Star Office.
     */

    void getCurrent(){
	// Reconnects when the desktop is missing; if reading the frame throws, it reconnects once more
	// and gives up when that fails.
	if (xd == null) connect();
	try{
	    xgf = xd.getCurrentFrame();
	}
	catch (Exception e)
	    {System.err.println("getCurrent exception: " + e);
	    e.printStackTrace();
	    xd=null;
	    connect();
	    if (xd == null) return;

	    xgf = xd.getCurrentFrame();
	    }

	XController xc = xgf.getController();
	XSelectionSupplier xsps = (XSelectionSupplier)
	    UnoRuntime.queryInterface(XSelectionSupplier.class,xc);
	if (xsps == null) System.out.println("no selection");
	// All fields below come from the current component and its controller, so they always describe
	// the same document as this selection.
	objectS = xsps.getSelection();

	xcc = xd.getCurrentComponent();
	// Null when the current component is not a text document.
	xdoc = (XTextDocument) UnoRuntime.queryInterface(XTextDocument.class, xcc);
	xm = (XModel) UnoRuntime.queryInterface(XModel.class, xcc);
	xc2 = xm.getCurrentController();
	xvc = ((XTextViewCursorSupplier)
	       UnoRuntime.queryInterface(XTextViewCursorSupplier.class, xc2)).getViewCursor();
	xdp = (XDispatchProvider)
	    UnoRuntime.queryInterface(XDispatchProvider.class, xc2);
    }

    public static void main(String[] args){
	// Startup: connects, starts the listener, opens the Jex window and binds a Jexoo to it. With
	// --server it also starts the exit checker and loads the selected equation.
	Jex.officeclass = new Jexoo();
	connect();
	new ooListen().start();
	Jex jex = Jex.initJ(args);
      for (int i=0; i<args.length; i++) {
	if (args[i].trim().equals("--server")) {
	    server=true;
	    ooCheckExit oce = new ooCheckExit();
	    oce.start();
	}
      }
      Jexoo jexoo = new Jexoo(jex);
	jexoo.setJex(jex);
      if (server) jexoo.grabIn(jex,jexoo);

      javaLoc = System.getProperty("java.home");
      // Padding makes substring(0,7) work on short names.
      String osName = System.getProperty("os.name").toLowerCase() + "xxxxxxx";
      try {
	  String jarUrl =
	  Jexoo.class.getResource("Jexoo.class").toString().replaceAll("jar:","");
	  jarUrl = jarUrl.replaceAll("!/jex/Jexoo.class","");
	  URI u = new URI(jarUrl);
	  File f = new File(u);
	  String fq = "";
	  // osName gets seven padding characters so substring(0,7) cannot throw on short OS names. On
	  // Windows the paths are quoted.
	  if (osName.substring(0,7).equals("windows")) fq = "\"";
	  // conf.jex and euclid.zip are looked up beside the jar by replacing its name in the path.
	  String conf0 = f.getAbsolutePath().replaceAll("jex.jar","conf.jex");
	  euclid = f.getAbsolutePath().replaceAll("jex.jar","euclid.zip");
	  jexexec = fq + f.getAbsolutePath() + fq + " " + fq + conf0 + fq;
      }
      catch (Exception e) {System.err.println(e);}
    }

    public void setJex(Jex jex) {
	// Registers this object both as the window's math display and as its office link.
	jex.setMathDisplay(this);
	jex.setOffice(this);
    }

    /**
     * cpv must already be allocated with room for index i.
     */
    private void setProp(int i, String s, String b) {
	cpv[i] = new PropertyValue();
	cpv[i].Name = s;
	cpv[i].Value = b;
    }

    private void setProp(int i, String s, int b) {
	cpv[i] = new PropertyValue();
	cpv[i].Name = s;
	// Boxed because UNO property values are objects.
	cpv[i].Value = new Integer(b);
    }
    private void setProp(int i, String s, boolean b) {
	cpv[i] = new PropertyValue();
	cpv[i].Name = s;
	cpv[i].Value = new Boolean(b);
    }
    /**
     * Searches backward first and then forward.
     */
    private boolean findview(String j) {
	return findview(j,true);
    }

    private boolean findview(String j, boolean back) {
	// Dispatches the view's search with 19 fixed settings and Quiet set. If the text is not found,
	// it runs the same search once in the other direction. Callers rely on a successful search
	// leaving the match selected, which they then delete.
	cpv = new PropertyValue[19];
	setProp(0, "SearchItem.StyleFamily", 2);
	setProp(1, "SearchItem.CellType", 0);
	setProp(2, "SearchItem.RowDirection", true);
	setProp(3, "SearchItem.AllTables", false);
	setProp(4, "SearchItem.Backward", back);
	setProp(5, "SearchItem.Pattern", false);
	setProp(6, "SearchItem.Content", false);
	setProp(7, "SearchItem.AsianOptions", false);
	setProp(8, "SearchItem.AlgorithmType", 0);
	setProp(9, "SearchItem.SearchFlags", 65536);
	setProp(10, "SearchItem.SearchString", j);
	setProp(11, "SearchItem.ReplaceString", "");
	setProp(12, "SearchItem.Locale", 255);
	setProp(13, "SearchItem.ChangedChars", 2);
	setProp(14, "SearchItem.DeletedChars", 2);
	setProp(15, "SearchItem.InsertedChars", 2);
	setProp(16, "SearchItem.TransliterateFlags", 1280);
	setProp(17, "SearchItem.Command", 0);
	setProp(18, "Quiet", true);

	DispatchResultEvent result = (DispatchResultEvent) xdh.executeDispatch(xdp, ".uno:ExecuteSearch", "", 0, cpv);
	Boolean found = (Boolean) result.Result;
	if (found) return true;

	// not found: search in the other direction
	setProp(4, "SearchItem.Backward", !back);
	result = (DispatchResultEvent) xdh.executeDispatch(xdp, ".uno:ExecuteSearch", "", 0, cpv);
	found = (Boolean) result.Result;
	return found;
    }

    /**
     * With jexname set, the window's old equation is located, marked, selected and replaced;
     * otherwise the equation goes in at the cursor. On any error the current selection is deleted
     * and the equation inserted anyway.
     */
    public void printEq(String j, DefaultContext uedc) {
      getCurrent();

      try {
	  if (jexname != null) {
	      XShape xs = (XShape) UnoRuntime.queryInterface(XShape.class,objectS);
	      boolean linked = false;
	      if (xs != null) {
		  XPropertySet xps = (XPropertySet)
		      UnoRuntime.queryInterface(XPropertySet.class, objectS);
		  String tn = (String) xps.getPropertyValue("LinkDisplayName");
		  // The selected shape is the edited one only when its LinkDisplayName equals jexname.
		  if (tn.equals(jexname)) linked = true;
	      }
	      XTextContent xtc = null;
	      if (!linked) {
		  XTextGraphicObjectsSupplier xto = (XTextGraphicObjectsSupplier)
		      UnoRuntime.queryInterface(XTextGraphicObjectsSupplier.class, xcc);
		  Object graphic = null;
		  XNameAccess xna = xto.getGraphicObjects();
		  // Looks among graphics first; a missing name falls back to embedded objects.
		  try {graphic = xna.getByName(jexname);}
		  catch (Exception e) {
		      XTextEmbeddedObjectsSupplier xtoe = (XTextEmbeddedObjectsSupplier)
			  UnoRuntime.queryInterface(XTextEmbeddedObjectsSupplier.class, xcc);
		      XNameAccess xnae = xtoe.getEmbeddedObjects();
		      graphic = xnae.getByName(jexname);
		  }

		  xtc = (XTextContent) UnoRuntime.queryInterface(
		   XTextContent.class, graphic);
	      }
	      else {
		  xtc = (XTextContent)
		      UnoRuntime.queryInterface(XTextContent.class, objectS);
		  // Escape drops the object selection so the text search below can select the marker.
		  xdh.executeDispatch(xdp,".uno:Escape","",0,null);
	      }

	      XText xdt = xdoc.getText();
	      XTextCursor xtcp =
		  xdt.createTextCursorByRange(xtc.getAnchor());
	      xtcp.goLeft((short)1,false);
	      xtcp.goRight((short)1,false);
	      String te = getName();
	      // A fresh marker next to the anchor is searched for, selected and deleted, leaving the
	      // view cursor at the old equation.
	      xdt.insertString(xtcp, te, true);
	      findview(te);
	      xdh.executeDispatch(xdp,".uno:Delete","",0,null);
	      xdt.insertString(xtcp,"",true);
	      xvc.goRight((short)1,true);
	  }

	  insertEq(j, uedc);
      }
      catch (Exception se) {
	  System.err.println("printEq: " + se);
	  se.printStackTrace();
	  xdh.executeDispatch(xdp,".uno:Delete","",0,null);
	  insertEq(j, uedc);
      }
    }

    /**
     * Inserts the image as an embedded copy in a new empty paragraph and sets its Description to
     * ah.
     */
    private void insertGraphic(String gfile, String ah) {
        try{
            getCurrent();
            XTextContent xtco1 = (XTextContent)
                UnoRuntime.queryInterface(XTextContent.class, objectS);
	    // A selected object is deleted first, so the new graphic takes its place.
	    if (xtco1 != null) {
		xdh.executeDispatch(xdp,".uno:Delete","",0,null);
	    }
          XText xdt = xvc.getText();
          XTextCursor xtcp = xdt.createTextCursorByRange(xvc.getStart());

          // Two paragraph breaks and one step left put the cursor in the empty paragraph between
          // them.
          xdh.executeDispatch(xdp,".uno:InsertPara","",0,null);
          xdh.executeDispatch(xdp,".uno:InsertPara","",0,null);
          cpv = new PropertyValue[2];
          setProp(0,"Count",1);
          setProp(1,"Select",false);
          xdh.executeDispatch(xdp,".uno:GoLeft","",0,cpv);

          cpv = new PropertyValue[4];
          setProp(0,"FileName",gfile);
          setProp(1,"FilterName","<All formats>");
          setProp(2,"AsLink",false);
          setProp(3,"Style","Graphics");

          xdh.executeDispatch(xdp,".uno:InsertGraphic","",0,cpv);
          // Waits until the new graphic is selected, then reads its properties.
          XPropertySet props = getProps();

          xdh.executeDispatch(xdp,".uno:Escape","",0,null);
          props.setPropertyValue("Description",ah);

	}
        catch (Exception e) {System.err.println("insertGraphic exception: " + e);
            e.printStackTrace();}
    }

    /**
     * Gets properties of current object.
     * Retries a few times until the selection provides them.
     */

    private XPropertySet getProps() {
        // Polls up to 10 times, one second apart, refreshing the selection each time; returns null
        // if no properties appear.
        XPropertySet props = null;
        boolean done = false;
        int iter = 0;
        int maxiter = 10;
        int sleep = 1000; // ms
        getCurrent();
        while (!done) {
            props = (XPropertySet)
                UnoRuntime.queryInterface(XPropertySet.class, objectS);
            if (props != null) {
                done = true;
                break;
            }
            try {Thread.sleep(sleep);}
            catch (Exception e) {e.printStackTrace();}
            System.out.println("trying properties again..." + iter);
            getCurrent();
            iter++;
            if (iter >= maxiter) {
                done = true;
                System.out.println("failed to get properties");
                props = null;
            }
        }
        return props;
    }

    /**
     * Renders f to a temporary WMF at the cursor's font height, inserts it as a protected graphic
     * anchored as a character, and sizes and offsets it so its baseline lines up with the text.
     * Afterwards it removes the helper characters and paragraph breaks.
     */
    private void insertEq(String f, DefaultContext uedc) {
	try {
	    getCurrent();
	    XTextContent xtco1 = (XTextContent)
		UnoRuntime.queryInterface(XTextContent.class, objectS);
	    if (xtco1 != null) xdh.executeDispatch(xdp,
						   ".uno:Delete","",0,null);

	    XText xdt = xvc.getText();
	    XTextCursor xtcp = xdt.createTextCursorByRange(xvc.getStart());
	    XPropertySet xProps = (XPropertySet)
		UnoRuntime.queryInterface(XPropertySet.class, xtcp);

	    Jexwmf jexwmf = new Jexwmf();
	    final File tf = File.createTempFile("jex", ".wmf");
	    tf.deleteOnExit();
	    tfile = tf.getAbsolutePath();
	    jexwmf.tfile = tfile;
	    // The current character height becomes the equation's base font size.
	    jexwmf.fsize0 = ((Float) xProps.getPropertyValue("CharHeight")).floatValue();
	    jexwmf.printEq(f, uedc);

	    // A placeholder "a" is written at the cursor and removed in the cleanup below.
	    xdt.insertString(xtcp,"a",true);
	    LineSpacing ptt = (LineSpacing) xProps.getPropertyValue("ParaLineSpacing");
	    // Line spacing is set to proportional while inserting, then restored at the end when it
	    // differed.
	    if (ptt.Mode != LineSpacingMode.PROP) {
		LineSpacing ptt1 = new LineSpacing();
		ptt1.Mode=LineSpacingMode.PROP;
		ptt1.Height=ptt.Height;
		xProps.setPropertyValue("ParaLineSpacing",ptt1);
	    }

	    xdh.executeDispatch(xdp,".uno:InsertPara","",0,null);
	    xdh.executeDispatch(xdp,".uno:InsertPara","",0,null);
	    cpv = new PropertyValue[2];
	    setProp(0,"Count",1);
	    setProp(1,"Select",false);
	    // Two paragraph breaks and one step left place the graphic in an empty paragraph between
	    // them.
	    xdh.executeDispatch(xdp,".uno:GoLeft","",0,cpv);

	    cpv = new PropertyValue[4];
	    setProp(0,"FileName","file://" + tfile);
	    setProp(1,"FilterName","<All formats>");
	    setProp(2,"AsLink",false);
	    setProp(3,"Style","Graphics");

	    xdh.executeDispatch(xdp,".uno:InsertGraphic","",0,cpv);
	    XPropertySet props = getProps();

	    // Anchoring as a character lets the graphic move with the text.
	    xdh.executeDispatch(xdp,".uno:SetAnchorToChar","",0,null);
	    xdh.executeDispatch(xdp,".uno:Escape","",0,null);

	    props.setPropertyValue("ContentProtected",new Boolean(true));
	    // getTex reads this back by taking everything after the first "=".
	    String ah = "jex149$tex=" + f;
	    props.setPropertyValue("Description",ah);
	    // Becomes this window's jexname, so a later printEq replaces this same graphic.
	    jexname = (String) props.getPropertyValue("LinkDisplayName");
	    jex.setTitle(jexname);
	    BoxMetrics m = jexwmf.m;
	    // LibreOffice enlarges a metafile of less than an inch to an inch, so the frame is given
	    // the equation's own size.
	    props.setPropertyValue("Width", new Integer(m.width));
	    // The frame height includes the north and south edges around the box.
	    props.setPropertyValue("Height", new Integer(m.edgeN + m.height + m.edgeS));

	    // vertical offset so the equation baseline lines up with the text
	    int base = -(int) (0.17f*jexwmf.adj);
	    base = -m.baseline - m.edgeN - base;
	    base = (int) ((1.17f)*base+.5f);
	    props.setPropertyValue("VertOrient", new Integer(VertOrientation.BOTTOM));
	    props.setPropertyValue("VertOrientPosition", new Integer(base));

	    XTextCursor xtcp0 =
		xdt.createTextCursorByRange(
		    ((XTextContent) UnoRuntime.queryInterface(
			XTextContent.class, objectS)).getAnchor());
	    // Selects the two characters before the anchor, or three when they do not start with the
	    // placeholder, and deletes them.
	    xtcp0.goLeft((short)2,true);
	    String chkStr = xtcp0.getString();
	    if (!chkStr.startsWith("a")) xtcp0.goLeft((short)1,true);
	    xdt.insertString(xtcp0,"",true);

	    xtcp0.goRight((short)1,false);
	    // In the placeholder case the next character is deleted too; otherwise the view cursor
	    // steps one right.
	    if (chkStr.startsWith("a"))
		{xtcp0.goRight((short)1,true);
		xdt.insertString(xtcp0,"",true);}
	    else {
		getCurrent();
		cpv = new PropertyValue[2];
		setProp(0,"Count",1);
		setProp(1,"Select",false);
		xdh.executeDispatch(xdp,".uno:GoRight","",0,cpv);
	    }

	    if (ptt.Mode != LineSpacingMode.PROP)
		xProps.setPropertyValue("ParaLineSpacing",ptt);
	}
	catch (Exception e) {System.err.println("insertEq exception: " + e);
	    e.printStackTrace();}

    }

    /**
     * Left empty: this display draws nothing itself.
     */
    public void showChar(String fontName, String text, String style, int size, float x, float y, int code, double thickness, BoxMetrics m, int type){}
    public void setName(String j) {
	jexname = j;
    }

    /**
     * Name used for search markers and as a window name, for example "Jex$$" plus the current time
     * in milliseconds.
     */
    public String getName() {
	String jexStr = "Jex$$";
	GregorianCalendar now = new GregorianCalendar();
	return  jexStr + now.getTimeInMillis();
    }

    /**
     * Returns {TeX, LinkDisplayName}. With no Description or Title the object is treated as
     * MathType and its TeX is built from the saved file. Values reached before any exception are
     * still returned.
     */
    private String[] getTex(XShape xs) {
	String te = "";
	String den = "";
	String[] o = new String[2];
	try {
	XPropertySet xps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xs);
	boolean mt = false;
	// Every frame has a Description: an empty one means no alternative text.
	te = (String) xps.getPropertyValue("Description");
	// LibreOffice keeps the ALT text of an imported HTML image as its Title.
	if (te.equals("")) te = (String) xps.getPropertyValue("Title");
	if (te.equals("")) {System.out.println("No alternative text, assuming mathtype equation."); mt=true;}
	if (!mt) {
	    int i1 = te.indexOf("=");
	    // "jex149$tex=x^2" gives "x^2".
	    if (i1 > 0 && te.startsWith("jex149"))te = te.substring(i1+1);
	    else {
		String te0 = te.trim();
		te = "";
		// "$$ a+b % c $$" gives "{a+b}"; a "%" counts only after the first character.
		if (te0.startsWith("$")) {
		    te0 = te0.substring(1);
		    if (te0.startsWith("$")) te0 = te0.substring(1);
		    i1 = te0.indexOf("%");
		    if (i1 > 0) te0 = te0.substring(0,i1);
		    te0 = te0.trim();
		    if (te0.endsWith("$")) te0 = te0.substring(0,te0.length()-1);
		    if (te0.endsWith("$")) te0 = te0.substring(0,te0.length()-1);
		    te = "{" + te0 + "}";
		}

		String tb = "\\begin{displaymath}";
		String te2 = "\\end{displaymath}";
		// "\begin{displaymath} y \end{displaymath}" gives "{y}"; other text gives "".
		if (te0.startsWith(tb)) {
		    String te1 = te0.substring(tb.length());
		    i1=te1.indexOf(te2);
		    if (i1 > 0) {
			te1 = te1.substring(0,i1).trim();
			te = "{" + te1 + "}";
		    }
		}
	    }
	}
	den = (String) xps.getPropertyValue("LinkDisplayName");
	if (mt) {
	    String tfile = ((XStorable) UnoRuntime.queryInterface(XStorable.class, xcc)).getLocation();
	    RowBox rb = Jexmt.getMTData(tfile.substring(7),den);
	    if (rb != null) te = rb.toTex();
	    else {
		te="";
		System.out.println("Cannot get mathtype data. If this is a mathtype equation is the document saved as .odt?");
	    }
	    System.out.println(te);
	}
    }

    catch (Exception de) {de.printStackTrace();}
    o[0]=te;o[1]=den;
    return o;
}

    /**
     * Loads the equation of the current selection into the given Jex window.
     */

    public void grabIn(Jex j, Jexoo office) {
      // Puts the selected shape's TeX into j and its name into office; with no shape selected
      // nothing changes.
      try {
	  getCurrent();
	  XShape xs = (XShape) UnoRuntime.queryInterface(XShape.class,objectS);
	  if (xs != null) {
	      String[] o = getTex(xs);
	      String te = o[0];
	      String den = o[1];
	      j.jexPane.setEqn(te);
	      office.setName(den);
	      j.setTitle(den);
	  }
      }
      catch (Exception e) {System.err.println("grabIn: " + e); e.printStackTrace();}
    }

  /**
   * Opens a new Jex window in editing mode with the equation taken
   * from the Office program. (Open and Star Office)
   * With no equation selected the window starts empty.
   */

    public void grabEq(){
      try {
	  getCurrent();
	  XShape xs = (XShape) UnoRuntime.queryInterface(XShape.class,objectS);
	  if (xs == null) {
	      // Nothing selected: the new window starts with "{}" and no name, so printing inserts a
	      // new equation.
	      Jex jexWin = Jex.newJex("{}");
	      Jexoo jexoo = new Jexoo(jexWin);
	      jexoo.setJex(jexWin);
	  }
	  else {
	      String[] o = getTex(xs);
	      String te = o[0];
	      String den = o[1];
	      Jex jexWin = Jex.newJex(te);
	      Jexoo jexoo = new Jexoo(jexWin);
	      // Giving the graphic's name makes a later printEq replace that graphic.
	      jexoo.setName(den);
	      jexoo.setJex(jexWin);
	      jexWin.setTitle(den);
	  }
      }
      catch (Exception e) {
	  System.err.println("grabEq: " + e);
	  e.printStackTrace();
      }
    }

}
