package jex;

// The office calls that a Jex window makes.

interface Office extends WP {
	public void printEq(String j, DefaultContext uedc); // insert or replace the equation
	/**
	 * With em set, OfficeTest expects linked pictures to end up embedded.
	 */
	public void updateEquations(DefaultContext uedc, boolean em);
	public void convertToTex();
	public void convertFromTex();
	public void installOffice();
	public void installFonts();
	public void installJavaFonts();
	public boolean queryExit(); // may the program end with its last window
}
