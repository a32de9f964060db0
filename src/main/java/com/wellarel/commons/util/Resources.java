package com.wellarel.commons.util;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** global resources for gui
 * 
 *
 */
public class Resources
{
	/**
	 * Must be set through init before createImageIcon(String), createImage or createScaledIcon is
	 * called, or those throw NullPointerException.
	 */
	private static Class loadingClass = null;

	public static void init(Class ldc) {
		loadingClass = ldc;	
	}

	/* using loadingClass instead of thisClass to allow us to easily distinguish inherited resources; can use
	 * createImageIcon(String path, Class thisClass) to pass the class directly
	 */
	public static ImageIcon createImageIcon(String path) {
		// The path is resolved relative to loadingClass's package unless it starts with '/'.
		URL imgURL = loadingClass.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, null);
		} else {
			System.err.println ("Couldn't find file: " + path);
			return null;
		}
	}


	public static ImageIcon createImageIcon(String path, Class thisClass) {
		URL imgURL = thisClass.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, null);
		} else {
			System.err.println ("Couldn't find file: " + path);
			return null;
		}
	}

	public static Image createImage(String path) {
		URL imgURL = loadingClass.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, null).getImage();
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	public static  ImageIcon createScaledIcon(String path, int size) {
		ImageIcon ii = createImageIcon(path);

		if (ii == null) {
			return null;
		}
		// Scales to a size by size square, which ignores the original aspect ratio; hint 0 is
		// Image.SCALE_DEFAULT.
		return new ImageIcon ( ii.getImage().getScaledInstance(size, size, 0));
	}

}
