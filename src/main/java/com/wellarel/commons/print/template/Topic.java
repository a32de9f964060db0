package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.Location;
import com.wellarel.commons.print.Page;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * A representation of a specific block of content, resulting from applying the
 * parameters from {@link Parameter} objects to the tree defined by a
 * topic entry in the template.
 */
public class Topic extends Primitive {

	/**
	 * Title of the topic area. The value may contain elements that are
	 * substituted based on the data context, by putting expressions in braces
	 * {}.
	 */
	@Attribute(required = true)
	public String name;

	/**
	 * Name of the topic element to use in the definition tree.
	 */
	@Attribute(required = true)
	public String type;

	/**
	 * List of parameters to apply.
	 */
	@ElementList(required = false, inline = true, name = "parameter")
	public List<Parameter> parameters = new ArrayList<Parameter>();

	/**
	 * Expression that defines the data scope within which parameters are
	 * applied.
	 */
	@Attribute(required = false, name = "data")
	public String dataRef;

	@CopyValidated
	DataTree data;

	/**
	 * Additional expression that defines the data scope within which parameters
	 * are applied. If this is not null, then it is made available together
	 * with the {@link #data} expression.
	 */
	@Attribute(required = false, name = "data2")
	public String data2Ref;

	@CopyValidated
	DataTree data2;

	/**
	 * Expression that defines the width of the extents within which this topic
	 * must appear.
	 */
	@Attribute(required = false, name = "width")
	public String widthSpec;

	@CopyValidated
	private int width;

	/**
	 * An identifier passed along with the type when looking up the topic
	 * definition in the template.
	 */
	@Attribute(required = false)
	public String id;

	/**
	 * Whether to include the header of the topic entry, defaults to true. This
	 * can be specified as a boolean expression that is evaluated and may
	 * contain tokens from the data context.
	 */
	@Attribute(required = false, name = "includeHeader")
	public String includeHeaderSpec;

	@CopyValidated
	public boolean includeHeader = true;

	/**
	 * Whether the topic uses the full width. This value may be provided
	 * directly as one of the literals "true" or "false", or by evaluating an
	 * expression on the data. If true, then the topic will be placed inside a
	 * fullTopic block, and otherwise a halfTopic block will be used.
	 */
	@Attribute(required = false, name = "full")
	public String fullSpec;

	@CopyValidated
	private boolean fullWidth;

	@CopyValidated
	private PrimitiveSet frame;

	@CopyValidated
	private PrimitiveSet topic;

	@CopyValidated
	private PrimitiveSet contents;

	@CopyValidated
	private Location location;

	public Topic() {
	}

	public Topic(DataTree data, DataTree data2, String type, String widthSpec,
			Location location) {
		this.type = type;
		this.data = data;
		this.data2 = data2;
		this.widthSpec = widthSpec;
		this.location = location;
	}

	public int getMaxX() {
		return getX() + (contents != null ? contents.getMaxX() : 0);
	}

	public int getMaxY() {
		return getY() + (contents != null ? contents.getMaxY() : 0);
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	protected void validateImpl(LayoutTemplate template, Resolver resolver,
			int maxWidth) throws CancelledException {
	}

	@Override
	public void render(Graphics2D g, LayoutTemplate template, int maxWidth) {
		g.translate(this.x, this.y);
		contents.render(g, template, width);
		g.translate(-this.x, -this.y);
	}

	/**
	 * Resolves compound definitions in the parameters and the definitions
	 * themselves.
	 * 
	 * @param template
	 *            the enclosing template
	 * @param resolver
	 *            a resolver that can resolve regular expressions on local
	 *            values.
	 */

	@Override
	public void resolve(LayoutTemplate template, Resolver resolver)
			throws CancelledException {
		super.resolve(template, resolver);
		if (this.fullSpec != null)
			this.fullWidth = resolver.resolveBoolean(this.fullSpec);
		else
			this.fullWidth = widthSpec == null || "0".equals(widthSpec)
					|| "100%".equals(widthSpec);
		frame = createFramePrimitives(template);
		// to avoid messing with the original, we copy the topic on first use,
		// and thereafter
		// copy only as needed
		topic = template.getElementById(type, this.id).copy();
		resolveTopicData(resolver);
		// Frame and topic resolve against a child resolver that exposes "topic", so the enclosing
		// resolver is left unchanged.
		Resolver res = setupResolver(resolver);
		frame.resolve(template, res);
		topic.resolve(template, res);
	}

	private PrimitiveSet createFramePrimitives(LayoutTemplate template) {
		PrimitiveSet result = new PrimitiveSet();
		result.addAll(template.allTopics.copy());
		if (fullWidth) {
			result.addAll(template.fullTopic.copy());
		} else {
			result.addAll(template.halfTopic.copy());
		}
		return result;
	}

	private void resolveTopicData(Resolver resolver) {
		if (this.dataRef != null) {
			this.data = resolver.resolveDataTree(this.dataRef);
		}
		if (this.data2Ref != null) {
			this.data2 = resolver.resolveDataTree(this.data2Ref);
		}
		if (this.includeHeaderSpec != null)
			this.includeHeader = resolver.resolveBoolean(this.includeHeaderSpec);
		for (Parameter p : parameters) {
			p.resolve(resolver);
		}
	}

	private Resolver setupResolver(Resolver resolver) {
		Resolver res = new Resolver(resolver);
		if (data != null) {
			if (data2 != null)
				res.put("topic", data, data2);
			else
				res.put("topic", data);
		} else {
			// With no data tree, the parameters themselves become the "topic" scope, each under
			// its own name.
			Resolver parmResolver = new Resolver(new DataTree());
			for (Parameter p : parameters)
				parmResolver.put(p.name, p.getValue());
			res.put("topic", parmResolver);
		}
		res.put("topic.includeHeader", Boolean.valueOf(includeHeader));
		res.put("topic.title", this.name);
		return res;
	}

	/**
	 * Validates the topic against the ability to place it in the given
	 * dimensions, and stores the expanded and placed result.
	 */
	@Override
	public Validation<? extends Topic> validate(int availWidth, int availHeight,
			boolean allowSplit, boolean mustSplit) {

		if (validated) {
			assert contents != null;
			return new Validation<Topic>(this);
		}
		this.width = processWidth(this.widthSpec, availWidth);

		// If the frame alone does not fit, the whole topic is deferred.
		if (frame.validate(width, availHeight, false, false).isEmpty()) {
			return new Validation<Topic>(null);
		}

		// The body gets the height left after the position and the frame's own height.
		int height = availHeight - y - frame.getHeight();
		ContentBlock cb = LayoutTemplate.getContentBlock(frame);
		if (cb == null) {
			this.contents = frame; // no cb => nowhere to put body
			validated = true;
			return new Validation<Topic>(this);
		}
		Validation result = this.topic.validate(
				cb.getWidth(), height,
				allowSplit && y == 0, true);
		if (result.isEmpty())
			return new Validation<Topic>(null, result);
		Topic chunk = this;
		if (!result.isComplete()) {
			// On a partial fit, the placed chunk is a copy with its own frame, and this topic
			// stays unvalidated to hold the rest.
			chunk = (Topic) autoCopyFields(true);
			chunk.frame = frame.copy();
		}
		chunk.contents = chunk.frame;
		cb = LayoutTemplate.getContentBlock(chunk.contents);
		cb.setContents((PrimitiveSet) result.getResult());
		chunk.contents.recomputeBounds();
		chunk.validated = true;
		return new Validation<Topic>(chunk, result);
	}

	/**
	 * Records page as the page on which this topic was placed, unless a page
	 * was already recorded.
	 * @param page the page on which this topic appears.
	 */
	@Override
	public void place(Page page) {
		// The first page placed is kept, so a topic split over pages reports where it starts.
		if (location != null && location.getPage() == null)
			location.setPage(page);
		contents.place(page);
	}

	@Override
	public Primitive copy() {
		Topic topic = (Topic) super.copy();
		for (Parameter parm : parameters) {
			// Each Parameter is copied so that resolving the copy does not change this topic's
			// parameters.
			topic.parameters.add(new Parameter(parm));
		}
		return topic;
	}
}
