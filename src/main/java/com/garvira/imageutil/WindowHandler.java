/*
 * Exits the program when the user closes the main window.
 */
package com.garvira.imageutil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowHandler extends WindowAdapter {

	public void windowClosing(WindowEvent e) {

		System.exit(0);

	}

}
