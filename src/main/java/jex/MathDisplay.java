package jex;

// A MathDisplay is told of each character and line that a Jex
// window draws.

interface MathDisplay {
	/**
	 * text is "" for a line, style "italic" or "plain", x and y where it starts (a character's
	 * baseline), code the character's code, m the metrics (for a line, width and height are how
	 * far it goes), type 0 for a character and 1 for a line.
	 */
	public void showChar(String fontName, String text, String style, int size, float x, float y, int code, double thickness, BoxMetrics m, int type);
}
