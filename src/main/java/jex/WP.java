package jex;

interface WP {
	/**
	 * Implementers pull the currently selected equation into the editor.
	 */
	public void grabEq(); // get a selected equation
}
