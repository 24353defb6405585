package jex;

// A MathDisplay is told of each character and line that a Jex
// window draws.

interface MathDisplay {
	/**
	 * f the font, bx the text ("" for a line), fl its style ("italic" or "plain"), i1 its size,
	 * hx and wx where it starts (a character's baseline), ct the character's code, pc a line's
	 * thickness, m the metrics (for a line, width and height are how far it goes), type 0 for a
	 * character and 1 for a line.
	 */
	public void showChar(String f, String bx, String fl, int i1, float hx, float wx, int ct, double pc, BoxMetrics m, int type);
}
