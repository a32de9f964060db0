package com.wellarel.commons.print;

import com.wellarel.commons.print.template.PrimitiveSet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.Position;

/**
 * The template reader: a Persister that reads the primitives of a template's primitive sets from
 * elements named after their classes, so that <code>&lt;text .../&gt;</code> reads as a Text and
 * <code>&lt;playFrame .../&gt;</code> as a PlayFrame. The class of such an element is its name with
 * the first letter in upper case, looked up in the template package and then in the packages added
 * by {@link #addSchemaClassPackages}, in the order they were added.
 */
public class TemplatePersister extends Persister {

	/**
	 * The entry name simple-xml gives the inline list of Primitive in PrimitiveSet; a looked-up
	 * element is shown to simple-xml under this name, with its class in the "class" attribute.
	 */
	private static final String ENTRY = "primitive";

	/**
	 * Shared by every TemplatePersister. The template package stays first, so its classes win over
	 * same-named classes in added packages. Lookups iterate a snapshot without locking while
	 * packages are added.
	 */
	private static final CopyOnWriteArrayList<String> packages =
			new CopyOnWriteArrayList<String>(new String[] { PrimitiveSet.class.getPackage().getName() });

	/**
	 * Adds packages to look element classes up in, for every template read from now on.
	 */
	public static void addSchemaClassPackages(String... packageNames) {
		// addAllAbsent keeps the order given and skips packages already listed, so a repeated
		// package keeps its first place.
		packages.addAllAbsent(Arrays.asList(packageNames));
	}

	/**
	 * The class an element of a primitive set stands for, or null when no package holds it.
	 */
	static Class<?> lookup(String element) {
		// The first letter is upper-cased and the rest kept, e.g. "playFrame" becomes "PlayFrame",
		// tried as "<package>.PlayFrame" in each package.
		String name = Character.toUpperCase(element.charAt(0)) + element.substring(1);
		for (String p : packages) {
			try {
				// The first package that holds the class wins; forName also initialises the class
				// it finds.
				return Class.forName(p + "." + name);
			} catch (ClassNotFoundException e) {
				// not in this package, try the next
			}
		}
		// With null the element keeps its own name and is read as a field of the set, not as a
		// primitive.
		return null;
	}

	public TemplatePersister() {
		// The strategy marks each ElementNode as a set or not before its children are wrapped; the
		// lookup depends on that mark.
		super(new SetStrategy());
	}

	/**
	 * All the reads from a file, stream or string end here; the document is read through an
	 * ElementNode so that the elements in primitive sets are looked up.
	 */
	@Override
	public <T> T read(Class<? extends T> type, InputNode source, boolean strict) throws Exception {
		// The root has no parent, so it is never looked up or renamed.
		return super.read(type, new ElementNode(source, null), strict);
	}

	/**
	 * Tells each node whether it is read as a primitive set, before its child elements are read.
	 */
	private static class SetStrategy extends TreeStrategy {
		@Override
		@SuppressWarnings("rawtypes")
		public Value read(Type type, NodeMap node, Map map) throws Exception {
			// super.read sees the class attribute that ElementNode put in place, so the value
			// reflects the looked-up class.
			Value value = super.read(type, node, map);
			// Only nodes reached through ElementNode.getAttributes are marked, since that map
			// returns the ElementNode as its node.
			if (node.getNode() instanceof ElementNode) {
				// A class attribute overrides the declared type, so the value's type is the one read.
				Class<?> actual = value != null ? value.getType() : type.getType();
				((ElementNode) node.getNode()).set = PrimitiveSet.class.isAssignableFrom(actual);
			}
			return value;
		}
	}

	/**
	 * An element of the document as simple-xml sees it. A child of a primitive set whose class is
	 * found is renamed to the list entry and given that class.
	 */
	private static class ElementNode implements InputNode {
		private final InputNode node;
		private final ElementNode parent;
		private final String name;
		/** True once the strategy found this element is read as a PrimitiveSet. */
		private boolean set;
		/** A child taken from the document by getNext(String) that did not match the name asked for. */
		private ElementNode pending;

		ElementNode(InputNode node, ElementNode parent) {
			this.node = node;
			this.parent = parent;
			// The lookup happens once, when the child is wrapped, so the parent must already be
			// marked. A class attribute already in the element is replaced.
			Class<?> c = (parent != null && parent.set) ? lookup(node.getName()) : null;
			if (c != null) {
				node.getAttributes().put("class", c.getName());
			}
			// A found child is renamed to the entry name of the inline list, so simple-xml adds it
			// to the primitives.
			name = c != null ? ENTRY : node.getName();
		}

		private ElementNode wrap(InputNode child) {
			return child == null ? null : new ElementNode(child, this);
		}

		public InputNode getNext() throws Exception {
			// A child kept back by getNext(String) is handed out first, so no child taken from the
			// document is lost.
			ElementNode next = pending != null ? pending : wrap(node.getNext());
			pending = null;
			return next;
		}

		public InputNode getNext(String name) throws Exception {
			// Outside a primitive set the underlying node matches names itself.
			if (!set) {
				return wrap(node.getNext(name));
			}
			// The document names the children of a set by class, so the next child is taken and
			// kept for the following call when it is not the one asked for.
			ElementNode next = (ElementNode) getNext();
			// A null reply tells simple-xml that no element of that name comes next; it asks again
			// under another name and then gets the pending child.
			if (next != null && !next.name.equals(name)) {
				pending = next;
				return null;
			}
			return next;
		}

		public String getName() {
			return name;
		}

		public String getValue() throws Exception {
			return node.getValue();
		}

		public InputNode getParent() {
			return parent;
		}

		public boolean isRoot() {
			return node.isRoot();
		}

		public boolean isElement() {
			return node.isElement();
		}

		public String getPrefix() {
			return node.getPrefix();
		}

		public String getReference() {
			return node.getReference();
		}

		public Position getPosition() {
			return node.getPosition();
		}

		public InputNode getAttribute(String name) {
			return node.getAttribute(name);
		}

		/**
		 * The element's attributes, owned by this node so the strategy can mark it.
		 */
		public NodeMap<InputNode> getAttributes() {
			// Reads and writes go to the element's own attributes; only getNode and getName
			// differ.
			final NodeMap<InputNode> map = node.getAttributes();
			return new NodeMap<InputNode>() {
				public InputNode getNode() {
					// SetStrategy checks for this ElementNode to set its mark.
					return ElementNode.this;
				}

				public String getName() {
					return name;
				}

				public InputNode get(String name) {
					return map.get(name);
				}

				public InputNode remove(String name) {
					return map.remove(name);
				}

				public Iterator<String> iterator() {
					return map.iterator();
				}

				public InputNode put(String name, String value) {
					return map.put(name, value);
				}
			};
		}

		public Object getSource() {
			return node.getSource();
		}

		public void skip() throws Exception {
			node.skip();
		}

		public boolean isEmpty() throws Exception {
			return node.isEmpty();
		}
	}
}
