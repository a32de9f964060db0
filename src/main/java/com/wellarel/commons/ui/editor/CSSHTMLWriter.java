/*
 * Writes an HTMLDocument out as HTML text through Swing's HTMLWriter. getText is a one-call helper
 * that returns that markup as a string.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

public class CSSHTMLWriter extends HTMLWriter {

	public CSSHTMLWriter(Writer w, HTMLDocument doc) {
		super(w, doc);
	}

	public CSSHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
		super(w, doc, pos, len);
	}

	/**
	 * Passes straight through to HTMLWriter. Overriding it here changes how every element's
	 * attributes are written.
	 */
	protected void writeAttributes(AttributeSet attr) throws IOException {
        super.writeAttributes(attr);
	}
	
	public static String getText(HTMLDocument doc) {
		try {
			StringWriter writer = new StringWriter();
			new CSSHTMLWriter(writer, doc).write();
			return writer.toString();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			return null;
		}
	}
	
}
