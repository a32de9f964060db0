/*
 * Loads images from the classpath relative to this class and caches them by path in two static
 * maps, one for ImageIcon objects and one for plain Image objects, so each path is read once per
 * map. A missing resource is logged to standard error and returns null. That null is not cached,
 * so later calls look again. getDisabledImage makes a grayscale copy of any image.
 */
package com.wellarel.commons.icons;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class Icons {

	private static HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	private static HashMap<String, Image> images = new HashMap<String, Image>();
	
	
	public static ImageIcon getImageIcon(String path) {
		ImageIcon icon = icons.get(path);
		if(icon != null) {
			return icon;
		}
		URL imgURL = Icons.class.getResource(path);
		if (imgURL != null) {
			icon = new ImageIcon(imgURL, null);
			icons.put(path, icon);
			return icon;
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}
	

	public static Image getImage(String path) {
		Image image = images.get(path);
		if(image != null) {
			return image;
		}
		URL imgURL = Icons.class.getResource(path);
		if (imgURL != null) {
			image = new ImageIcon(imgURL, null).getImage();
			images.put(path, image);
			return image;
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}
	
    public static Image getDisabledImage(Image iconImage) {
        BufferedImageOp filter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        if (iconImage instanceof BufferedImage) {
            return filter.filter((BufferedImage) iconImage, null);
        }
        // An image that is not a BufferedImage is first drawn into a four-byte ABGR buffer,
        // because the filter accepts only BufferedImage.
        BufferedImage bufferedImage = new BufferedImage(iconImage.getWidth(null), iconImage.getHeight(null),
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(iconImage, 0, 0, null);
        g.dispose();
        return filter.filter(bufferedImage, null);
    }
}
