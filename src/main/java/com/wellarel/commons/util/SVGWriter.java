/*
 * Records Java2D drawing into an SVG DOM through Batik's SVGGraphics2D and saves it as a UTF-8
 * file. Callers paint via write() or getGraphics(), then call close(), which streams the collected
 * document to the constructor's file.
 */
package com.wellarel.commons.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGWriter {
	File file;
	SVGGraphics2D g2d;
	public SVGWriter (File out) {
		this.file = out;
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

		Document document = domImpl.createDocument("http://www.w3.org/2000/svg", "svg", null);

		g2d = new SVGGraphics2D(document);		
	}	
	
	public void write (Component gc) {
		gc.paint(g2d);
	}

	public Graphics2D getGraphics() {
		return g2d;
	}
	public void close() throws IOException {
		// The file is opened only here, so nothing reaches disk before close; false tells Batik
		// not to emit CSS style attributes.
		Writer out = new OutputStreamWriter(new FileOutputStream (file), "UTF-8");
		g2d.stream(out, false);
		out.close();
	}
}
