/*
 * Reads a playbook template from an XML file laid out on disk the way the manager expects it, then
 * checks what the parsed template holds. The XML is written into a fresh temporary home under
 * "Playbook Templates"/Basic/Plain. The manager is then built over that home and that folder name
 * with PlaybookTemplate as the template class. Extra element packages must be added before the
 * template is read. After that, the test looks up element sets by kind and id and checks the
 * primitives inside them.
 */
package com.wellarel.commons.print;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.List;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Rectangle;
import com.wellarel.commons.print.template.Table;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.print.template.elements.TableElement;
import com.wellarel.commons.print.template.elements.TextElement;
import com.wellarel.fastdraw.print.template.PlayFrame;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.io.File;
import java.nio.file.Files;

import org.testng.annotations.Test;

public class TemplateManagerTest {

	/**
	 * Font "body" is declared once and used by the play frame, the notes text and the table. Only
	 * the first textElement and the listElement carry no id. The only tableElement has id "grid",
	 * so the table lookups below hit either that id or nothing.
	 */
	private static final String XML = "<playbookTemplate name='Test'>"
			+ "<font id='body' family='Serif' size='10'/>"
			+ "<frameElement><playFrame font='body'/></frameElement>"
			+ "<textElement><rectangle><contentBlock/></rectangle></textElement>"
			+ "<textElement id='notes'><text font='body'>Notes</text><contentBlock y='20'/></textElement>"
			+ "<listElement><list items='${topic.items}'/></listElement>"
			+ "<tableElement id='grid'><table font='body' headerfont='body' cells='${topic.table}'"
			+ " colheader='true' rowheader='false' colwidths='1'/></tableElement>"
			+ "</playbookTemplate>";

	/**
	 * A template file read by the manager: the primitives of its sets are read from elements
	 * named after their classes, including one from a package the program adds, and its text,
	 * list and table formats are found by id, a missing id falling back to the default one.
	 */
	@Test
	public void elementsReadByClassNameAndFoundById() throws Exception {
		// A new temporary directory per run keeps the template folders of separate runs apart.
		File home = Files.createTempDirectory("templates").toFile();
		File style = new File(new File(new File(home, "Playbook Templates"), "Basic"), "Plain");
		style.mkdirs();
		Files.write(new File(style, "template.xml").toPath(), XML.getBytes("UTF-8"));
		// The second argument names the same folder the template was written under inside home.
		TemplateManager manager = new TemplateManager(home.getPath(), "Playbook Templates", PlaybookTemplate.class);
		// Added before getLayoutTemplate, since the playFrame element's class lives in this
		// package and the test expects a PlayFrame from it.
		manager.addTemplateClassPackages("com.wellarel.fastdraw.print.template");

		PlaybookTemplate template = (PlaybookTemplate) manager.getLayoutTemplate(style);
		assertEquals(template.name, "Test");
		assertTrue(template.frameElement.get(0) instanceof PlayFrame);

		PrimitiveSet notes = template.getElementById("text", "notes");
		assertTrue(notes instanceof TextElement);
		assertEquals(((Text) notes.get(0)).content, "Notes");
		// The contentBlock's y='20' attribute comes back as its y coordinate.
		assertEquals(notes.get(1).getY(), 20);
		PrimitiveSet fallback = template.getElementById("text", "other");
		assertTrue(((Rectangle) fallback.get(0)).get(0) instanceof ContentBlock);

		assertTrue(template.getElementById("list", "<default>").get(0) instanceof List);
		PrimitiveSet grid = template.getElementById("table", "grid");
		assertTrue(grid instanceof TableElement && grid.get(0) instanceof Table);
		// A null id for a table yields the ErrorPrimitiveSet rather than the "grid" table.
		assertTrue(template.getElementById("table", null) instanceof LayoutTemplate.ErrorPrimitiveSet);
	}
}
