/*
 * Holds one play as an ordered list of frames plus its metadata, and keeps the list padded to the
 * current sport module's minimum frame count with "Frame n" default labels. Name, notes and frame
 * edits call setModified, which timestamps the play and marks the owning project dirty. Courts
 * live either on the play or on each frame, as the sport module's isCourtPerFrame decides, and the
 * court-related methods branch on it. write and read use a versioned binary layout whose header
 * depends on the project's sport. Extra per-play data sits in the project's data tree under
 * "plays", keyed by the play's UUID, and the inner icon classes paint scaled thumbnails of the
 * frames.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.util.StringUtils;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.PlayThumbnail;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class Play extends ArrayList<Frame> {
	/**
	 * Owning project; setModified marks it dirty, and copy and write resolve labels through its
	 * label sets.
	 */
	private Project project;
	/**
	 * Play-level court, used only when the sport module does not keep a court per frame;
	 * basketball reads set it to null.
	 */
	private Court court;
	private String name = "";
	/**
	 * Newline-separated fields, where field 0 is what getNotes returns.
	 */
	private String notes = "";
	private LabelSet.Label series, team, category;
	private Date created, modified;
	/**
	 * Identifier kept on copies and in serialization, and also the key of this play's node in the
	 * project data tree.
	 */
	protected String uuid;
	private PlayThumbnail thumbnail;
	private boolean isBuildingBlock = false, isSingleCourt = true;
	/**
	 * Set to true on construction and by setModified; otherwise changed only through setArchive.
	 */
	boolean archive = true;
	public boolean checked = false;
	private Color color = Color.white;
	private int season;
	
	public final static int THUMB_WIDTH_DROPDOWN = 60, THUMB_WIDTH_LIBRARY = 100, THUMB_WIDTH_STRIP = 60;
	
	public Play(Project project) {
		this(project, true);
	}
	
	/**
	 * The adjustFrames flag lets copy and read skip padding, since they fill in frames themselves
	 * and copy pads afterwards.
	 */
	protected Play(Project project, boolean adjustFrames) {
		this.project = project;
		uuid = UUID.randomUUID().toString();
		created = modified = new Date();
		archive = true;
		
		if(adjustFrames) {
			adjustFrameCount();
		}
	}
	
	public Play(Play src) {
		// Starts without padding frames because copy clears the list, adds the source frames and
		// then pads.
		this(src.project, false);
		copy(src, this, src.project);
	}

	public Play(Play src, Project project) {
		// The padded default frames from this(project) are discarded, because copy clears the list
		// before adding the source frames.
		this(project);
		this.uuid = src.uuid;
		copy(src, this, project);
	}
	
	public static Play copy(Play src, Project project) {
		return copy(src, null, project);
	}
	
	/**
	 * Copies metadata and deep-copies courts, frames and stencils into dst, or into a new play
	 * with the same uuid when dst is null. Team, series and category are re-resolved by their text
	 * in the target project's label sets, so team and series must be non-null in src.
	 */
	private static Play copy(Play src, Play dst, Project project) {
		if(dst == null) {
			dst = new Play(project);
			dst.uuid = src.uuid;
		}
		dst.court = src.court == null ? null : src.court.copy();
		dst.team = project.getTeamSet().add(src.team.getText());
		dst.series = project.getSeriesSet().add(src.series.getText());
		dst.category = src.category == null ? null : project.getCategorySet().add(src.category.getText());
		dst.name = src.name;
		dst.notes = src.notes;
		dst.season = src.season;
		dst.isBuildingBlock = src.isBuildingBlock;
		dst.isSingleCourt = src.isSingleCourt;
		dst.created = src.created;
		dst.modified = src.modified;
		
		dst.clear();
		for(Frame sf : src) {
			Frame f = new Frame(dst, sf.getActualCourt() == null ? null : sf.getActualCourt().copy());
			for(Stencil p : sf) {
				f.add(p.copy());
			}
			f.setDescription(sf.getDescription());
			if(sf.getCustomLabel() != null) f.setCustomLabel(sf.getCustomLabel());
			dst.add(f);
		}
		dst.adjustFrameCount();
		
		// Play data is keyed by project and uuid, so a copy in the same project with the same uuid
		// already shares the source's node, and copying that node onto itself is skipped.
		if(src.project != project || !src.getUUID().equals(dst.getUUID())) {
			DataTree srcChildren = src.checkPlayData();
			if(srcChildren != null) {
				dst.getPlayData().copyFrom(srcChildren);
			}
		}
		
		return dst;
	}
	
	public static Play copy(Play src, Play dst) {
		return copy(src, dst, dst.getProject());
	}
	
	/**
	 * Created on first request and then reused.
	 */
	public PlayThumbnail getThumbnail() {
		if(thumbnail == null) {
			thumbnail = new PlayThumbnail(this);
		}
		return thumbnail;
	}
	
	private ArrayList<Frame> getFrames() {
		return new ArrayList<Frame>(this);
	}
	
	/**
	 * Reassigns each frame's owner before adding the frames, then pads and renumbers.
	 */
	private void setFrames(ArrayList<Frame> frames) {
		clear();
		for(Frame f : frames) {
			f.setPlay(this);
		}
		addAll(frames);
		adjustFrameCount();
	}

    /**
     * Identity equality replaces ArrayList's element-wise comparison, so two plays with equal
     * frames stay distinct in list lookups such as indexOf or remove.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
	public String toString() {
		return name;
	}
	
	/**
	 * Matches case-insensitively by lowering the term once. Notes and coaching points are stripped
	 * of HTML first, and empty frames are not searched.
	 */
	public boolean containsText(String searchTerm) {
		searchTerm = searchTerm.toLowerCase();
		if(name.toLowerCase().contains(searchTerm)) return true;
		if(HtmlEditor.makePlainText(notes).toLowerCase().contains(searchTerm)) return true;
		String[] cp = getCoachingPoints();
		if(cp != null) {
			for(String p : cp) {
				if(HtmlEditor.makePlainText(p).toLowerCase().contains(searchTerm)) return true;
			}
		}
		for(Frame f : this) {
			if(!f.isEmpty() && f.containsText(searchTerm)) return true;
		}
		return false;
	}
	
	/**
	 * Pads the list up to the sport's minimum frame count, then relabels every frame "Frame 1",
	 * "Frame 2" and so on, so it also renumbers after an insert or delete. With a court per frame,
	 * the first frame gets a freshly configured NBA court and later frames copy the last frame's
	 * court.
	 */
	private void adjustFrameCount() {
		while(size() < SportModule.getCurrent().getMinimumFramesPerPlay()) {
			Frame f = null;
			
			if(SportModule.getCurrent().isCourtPerFrame()) {
				if(size() == 0) {
					NBACourt court = new NBACourt();
					court.configure(true, false, false, false, false, false, false, false);
					f = new Frame(this, court);
				}
				else {
					f = new Frame(this, get(size() - 1).getCourt().copy());
				}
			}
			else {
				f = new Frame(this);
			}
			add(f);
		}
        for(int i = 0; i < size(); i++) {
            get(i).setDefaultLabel("Frame "+(i+1));
        }
	}
	
	/**
	 * With a court per frame this returns the first frame's court, so the play needs at least one
	 * frame.
	 */
	public Court getCourt() {
		if(SportModule.getCurrent().isCourtPerFrame()) {
			return get(0).getCourt();
		}
		else {
			return court;
		}
	}
	
	/**
	 * Each frame gets its own copy, so later edits to one frame's court do not reach the others.
	 */
	public void setCourt(Court c) {
		if(SportModule.getCurrent().isCourtPerFrame()) {
			for(Frame f : this) {
				f.setCourt(c.copy());
			}
		}
		else {
			court = c;
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Null is ignored and the name is trimmed; the play is marked modified only when the trimmed
	 * value differs.
	 */
	public void setName(String name) {
		if(name == null) return;
		name = name.trim();
		if(!name.equals(this.name)) {
			this.name = name;
			setModified();
		}
	}
	
	public String getNotes() {
		return getField(0);
	}
	
	public void setNotes(String notes) {
		setField(notes, 0);
	}
	
	/**
	 * Fields are the newline-separated parts of notes. The -1 limit keeps trailing empty fields,
	 * so "a\n\nb\n" gives four fields, and an out-of-range index throws inside the try and yields
	 * "".
	 */
	public String getField(int index) {
		try {
			String[] fields = notes.split("\n", -1);
			if(fields[index] == null) return "";
			return fields[index];
		}
		catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Null values are ignored and the value is trimmed. When index is past the end, the array is
	 * grown to index+1 entries before the write; for example, notes "a\nb" with index 3 grows from
	 * two entries to four.
	 */
	public void setField(String value, int index) {
		if(value == null) return;
		if(notes == null) notes = "";
		value = value.trim();
		String[] fields = notes.split("\n", -1);
		if(fields.length <= index) {
			String newFields[] = new String[index+1];
			System.arraycopy(fields, 0, newFields, 0, fields.length);
			fields = newFields;
		}
		fields[index] = value;
		notes = StringUtils.join(fields, "\n");
		setModified();
	}
	
	public String[] getFields() {
		if(notes == null) notes = "";
		return notes.split("\n", -1);
	}
	
	public void setFields(String[] newFields) {
		notes = StringUtils.join(newFields, "\n");
		setModified();
	}
	
	public Date getCreated() {
		return created;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public Date getModified() {
		return modified;
	}
	
	/**
	 * Stamps the current time, sets archive and marks the project dirty; the Date overload below
	 * only sets the timestamp.
	 */
	public void setModified() {
		modified = new Date();
		archive = true;
        project.setDirty(true);
	}
	
	public void setModified(Date modified) {
		this.modified = modified;
	}

	public LabelSet.Label getTeam() {
		return team;
	}

	/**
	 * Null is ignored, so a team that has been set stays non-null; write also substitutes an
	 * "Unknown" label when none is set.
	 */
	public void setTeam(LabelSet.Label team) {
		if(team == null) return;
		this.team = team;
	}

	public LabelSet.Label getSeries() {
		return series;
	}

	public void setSeries(LabelSet.Label series) {
		if(series == null) return;
		this.series = series;
	}

	public LabelSet.Label getCategory() {
		return category;
	}

	/**
	 * Unlike team and series, category may be set to null; for the sports that store a category,
	 * write replaces a null one with "Unknown".
	 */
	public void setCategory(LabelSet.Label category) {
		this.category = category;
	}

	public boolean isBuildingBlock() {
		return isBuildingBlock;
	}

	public void setBuildingBlock(boolean isBuildingBlock) {
		this.isBuildingBlock = isBuildingBlock;
	}

	public boolean isSingleCourt() {
		return isSingleCourt;
	}

	public void setSingleCourt(boolean isSingleCourt) {
		this.isSingleCourt = isSingleCourt;
	}

	public String getUUID() {
		return uuid;
	}
	
	@Deprecated
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
	
	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	public Project getProject() {
		return project;
	}

	/**
	 * Asks for confirmation only when the frame has content, and goes ahead when the dialog
	 * returns 0, which is JOptionPane.YES_OPTION. After the removal, adjustFrameCount may add a
	 * frame back to keep the minimum, and it renumbers the labels.
	 */
	public void delete(int index) {
		if(get(index).isEmpty() || 0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), "Are you sure you want to delete Frame "+(index+1)+" from the Play?", "FastDraw", JOptionPane.YES_NO_OPTION)) {
			remove(index);
			adjustFrameCount();
			setModified();
		}
	}

	/**
	 * With a court per frame, the new frame copies getCourt(), which is the first frame's court.
	 */
	public Frame insert(int index) {
		Frame f = new Frame(this, SportModule.getCurrent().isCourtPerFrame() ? getCourt().copy() : null);
		add(index, f);
		adjustFrameCount();
		setModified();
		return f;
	}
	
	/**
	 * Uses the same confirmation rule as delete, but the frame stays in place and only its
	 * stencils are cleared.
	 */
	public void clear(int index) {
		if(get(index).isEmpty() || 0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), "Are you sure you want to clear the contents of Frame "+(index+1)+"?", "FastDraw", JOptionPane.YES_NO_OPTION)) {
			get(index).clear();
			setModified();
		}
	}
	
	/**
	 * Paints the first frame scaled to a fixed pixel width, with a height that follows the court's
	 * length-to-width ratio.
	 */
	class ThumbnailIcon implements Icon {
		int width;
		
		ThumbnailIcon(int width) {
			this.width = width;
		}
		
		/**
		 * For example, width 60 on a court 50 wide and 94 long gives 60*94/50 = 112.8, truncated
		 * to 112.
		 */
		public int getIconHeight() {
			return (int)(width * getCourt().getLength() / getCourt().getWidth());
		}
		
		public int getIconWidth() {
			return width;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Frame frame = get(0);
			RenderProperties rp = new RenderProperties(FastDrawGUI.currentPlayEditor().renderProps, frame);
			
			Graphics2D g2 = (Graphics2D)g;
			// Clip, transform, stroke and rendering hints are saved here and restored at the end,
			// so the caller's Graphics is left as it was.
			Rectangle oldClip = g2.getClipBounds();
			Rendering.push(g2, Rendering.normalRenderingHints);
			AffineTransform oldxform = g2.getTransform();
			Stroke oldstroke = g2.getStroke();
			g2.translate(x, y);
			g2.setBackground(Color.white);
			g2.clearRect(0, 0, getIconWidth(), getIconHeight());
			g2.setColor(Color.black);
			
			// Scaling by (width-1)/courtWidth fits the court into one pixel less than the icon:
			// with width 60 and court width 50 that is 1.18. Widening the clip by 1/1.18 court
			// units adds back exactly one pixel.
			double magnification = (width - 1) / getCourt().getWidth();
			g2.scale(magnification, magnification);
			Rectangle2D.Double court = (Rectangle2D.Double)(getCourt().getSubCourtRectangle().getBounds2D());
			court.width += 1 / magnification;
			// Horizontal courts are rotated a quarter turn and then shifted by the court length,
			// which brings the rotated coordinates back into the positive area of the icon.
			if(getCourt().getOrientation() == Court.Orientation.Horizontal) {
				g2.rotate(-Math.PI/2);
				g2.translate(-getCourt().getLength(), 0);
			}
			// Moving the sub-court's origin to the corner and clipping to it shows only that part
			// of the court.
			g2.translate(-court.x, -court.y);
			g2.clip(court);
			frame.render(g2, rp);
			
			g2.setTransform(oldxform);
			g2.setStroke(oldstroke);
			g2.setClip(oldClip);
			Rendering.pop(g2);
		}
	}
	
	/**
	 * Paints every used frame side by side, each width pixels wide with a one-pixel gap between
	 * them.
	 */
	class ThumbnailStripIcon implements Icon {
		int width;
		
		ThumbnailStripIcon(int width) {
			this.width = width;
		}
		
		public int getIconHeight() {
			return (int)(width * getCourt().getLength() / getCourt().getWidth());
		}
		
		/**
		 * Gives one slot per used frame and at least one, because getUsedFrames falls back to the
		 * first frame; three used frames at width 60 give 3*61 = 183.
		 */
		public int getIconWidth() {
			return (width + 1) * Math.max(1, getUsedFrameCount());
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			ArrayList<Frame> frames = getUsedFrames();
			
			Graphics2D g2 = (Graphics2D)g;
			Rectangle oldClip = g2.getClipBounds();
			Rendering.push(g2, Rendering.normalRenderingHints);
			AffineTransform oldxform = g2.getTransform();
			Stroke oldstroke = g2.getStroke();
			g2.setBackground(Color.white);
			g2.clearRect(x, y, getIconWidth(), getIconHeight());
			g2.setColor(Color.black);
			
			double magnification = (width - 1) / getCourt().getWidth();
			// Sub-court bounds come from the first used frame and are reused for every slot.
			Rectangle2D.Double court = (Rectangle2D.Double)(frames.get(0).getCourt().getSubCourtRectangle().getBounds2D());
			court.width += 1 / magnification;
			for(int i = 0; i < frames.size(); i++) {
				Frame frame = frames.get(i);
				RenderProperties rp = new RenderProperties(FastDrawGUI.currentPlayEditor().renderProps, frame);
				
				// Each slot is offset by (width+1)*i from the icon origin, and the transform and
				// clip are restored after each frame so the offsets do not add up.
				g2.translate(x + (width + 1)*i, y);
				g2.scale(magnification, magnification);
				if(frame.getCourt().getOrientation() == Court.Orientation.Horizontal) {
					g2.rotate(-Math.PI/2);
					g2.translate(-frame.getCourt().getLength(), 0);
				}
				g2.translate(-court.x, -court.y);
				g2.clip(court);
				
				g2.setColor(Color.black);
				frame.render(g2, rp);
				
				g2.setTransform(oldxform);
				g2.setClip(oldClip);
			}
			g2.setStroke(oldstroke);
			Rendering.pop(g2);
		}
	}
	
	/**
	 * The icons query getCourt() and the frames on every paint, so they stay current without being
	 * rebuilt.
	 */
	private Icon dropdownThumbnail = new ThumbnailIcon(THUMB_WIDTH_DROPDOWN);
	private Icon libraryThumbnail = new ThumbnailIcon(THUMB_WIDTH_LIBRARY);
	private Icon stripThumbnail = new ThumbnailStripIcon(THUMB_WIDTH_STRIP);
	
	public Icon getDropDownThumbnail() {
		return dropdownThumbnail;
	}
	
	public Icon getLibraryThumbnail() {
		return libraryThumbnail;
	}

	public Icon getThumbnailStrip() {
		return stripThumbnail;
	}
	
	/**
	 * Returns the non-empty frames in order; when all frames are empty, the first frame is
	 * returned alone so that painting always has a frame.
	 */
	public ArrayList<Frame> getUsedFrames() {
		ArrayList<Frame> used = new ArrayList<Frame>();
		for(Frame frame : this) {
			if(!frame.isEmpty()) {
				used.add(frame);
			}
		}
		
		if(used.isEmpty()) {
			used.add(get(0));
		}
		return used;
	}
	
	public int getUsedFrameCount() {
		int used = 0;
		for(Frame frame : this) {
			if(!frame.isEmpty()) used++;
		}
		return used;
	}
	
	public boolean isEmptyPlay() {
		for(Frame frame : this) {
			if(!frame.isEmpty()) return false;
		}
		return true;
	}
	

	
	/**
	 * Uses find, so a match anywhere in the text counts. Unlike containsText, notes are searched
	 * without HTML stripping, and coaching points are not searched.
	 */
	public boolean matches(Matcher matcher) {
		matcher.reset(name);
		if(matcher.find()) return true;
		matcher.reset(notes);
		if(matcher.find()) return true;
		for(Frame frame : this) {
			if(frame.getDescription() != null) {
				matcher.reset(frame.getDescription());
				if(matcher.find()) return true;
			}
		}
		return false;
	}
	
	/**
	 * write always emits this layout version, and read refuses any higher one.
	 */
	public static final int PLAY_VERSION = 4;
	/**
	 * Layouts before version 2 carry no season, so read assigns one by comparing the creation time
	 * with this cutoff.
	 */
	public static final Date cutoff;
	
	static {
		Calendar c = Calendar.getInstance();
		c.set(2009, 6, 1);
		cutoff = c.getTime();
	}
	
	/**
	 * The layout is a version byte, a -1 byte that read takes as the court type, a sport-dependent
	 * header, then uuid, name, notes, the team and series UUIDs, the created and modified times,
	 * season, ARGB color and the frame count. Each frame follows with its court for basketball,
	 * its description, an optional -1 short plus custom label, and its stencil count and stencils;
	 * read must consume the fields in exactly this order.
	 */
	public void write(DataOutputStream out, Project project) throws IOException {
		out.writeByte(PLAY_VERSION);
		out.writeByte(-1);
		
		switch(project.getSport()) {
		case ZERO:
		case BASKETBALL:
			out.writeBoolean(isBuildingBlock);
			out.writeBoolean(isSingleCourt);
			break;
		case FOOTBALL:
		case SOCCER:
		case VOLLEYBALL:
		case HOCKEY:
		case LACROSSE:
			// A null category is replaced by an "Unknown" label, which is also kept on the play.
			if(category == null) {
				category = project.getCategorySet().add("Unknown");
			}
			out.writeUTF(category.getUUID());
			out.writeBoolean(isBuildingBlock);
			court.write(out);
			break;
		}
		
		out.writeUTF(uuid);
		out.writeUTF(name);
		out.writeUTF(notes);
		if(team == null) {
			team = project.getTeamSet().add("Unknown");
		}
		if(series == null) {
			series = project.getSeriesSet().add("Unknown");
		}
		out.writeUTF(team.getUUID());
		out.writeUTF(series.getUUID());
		out.writeLong(created.getTime());
		out.writeLong(modified.getTime());
		out.writeInt(season);
		out.writeInt(color.getRGB());
		out.writeShort(size());
		for(Frame frame : this) {
			if(project.getSport() == Sport.BASKETBALL) {
				((BasketballCourt)frame.getCourt()).write(out);
			}
			out.writeUTF(frame.getDescription());
			if(frame.getCustomLabel() != null) {
				// A frame's stencil count is never negative, so read takes a leading -1 as the
				// marker that a custom label comes before the real count.
				out.writeShort(-1);
				out.writeUTF(frame.getCustomLabel());
			}
			out.writeShort(frame.size());
			for(Stencil obj : frame) {
				obj.writeStencil(out);
			}
		}
	}

	/**
	 * Rebuilds a play from the layout written by write and accepts older layouts, where each
	 * version check below skips the fields that version lacks and fills in defaults. For
	 * basketball layouts before version 3, courtNBA and courtFull supply the frame courts, chosen
	 * by the court-type byte.
	 */
	public static Play read(DataInputStream in, Project project, SportModule module, BasketballCourt courtNBA, BasketballCourt courtFull) throws IOException {
		Play play = new Play(project, false);
		
		byte version = in.readByte();
		// Newer layouts are refused because their extra fields would shift every later read.
		if(version > PLAY_VERSION) {
			throw new IOException("Wrong play version.");
		}
		byte courtType = in.readByte();
		
		switch(project.getSport()) {
		case ZERO:
		case BASKETBALL:
			if(version >= 3) {
				play.isBuildingBlock = in.readBoolean();
				play.isSingleCourt = in.readBoolean();
			}
			play.court = null;
			break;
		case FOOTBALL:
		case SOCCER:
		case VOLLEYBALL:
		case HOCKEY:
		case LACROSSE:
			String categoryUUID = in.readUTF();
			// An unknown category UUID falls back to the sport module's default category.
			play.category = project.getCategorySet().getByUUID(categoryUUID);
			if(play.category == null) {
				play.category = project.getCategorySet().add(module.defaultCategory());
			}
			play.isBuildingBlock = in.readBoolean();
			play.court = module.getCourtFactory().read(in);
			break;
		}
		
		play.uuid = in.readUTF();
		play.name = in.readUTF();
		play.notes = in.readUTF();
		String teamUUID = in.readUTF();
		String seriesUUID = in.readUTF();
		// Team and series UUIDs not found in the project fall back to "Unknown" labels.
		play.team = project.getTeamSet().getByUUID(teamUUID);
		play.series = project.getSeriesSet().getByUUID(seriesUUID);
		if(play.team == null) {
			play.team = project.getTeamSet().add("Unknown");
		}
		if(play.series == null) {
			play.series = project.getSeriesSet().add("Unknown");
		}
		play.created = new Date(in.readLong());
		play.modified = new Date(in.readLong());
		
		// Layouts before version 2 have no season field, so the season comes from the creation
		// time: a fixed season before the cutoff, the current one after it.
		if(version >= 2) {
			play.season = in.readInt();
		}
		else {
			if(play.created.before(cutoff)) {
				play.season = 2008;
			}
			else {
				play.season = SeasonComboBox.getCurrentSeason();
			}
		}
		
		// Layouts before version 4 keep the default white color; the stored int is read together
		// with its alpha channel.
		if(version >= 4) {
			play.color = new Color(in.readInt(), true);
		}
		
		int fc = in.readShort();
		for(int i = 0; i < fc; i++) {
			Frame frame = null;
			if(project.getSport() == Sport.BASKETBALL) {
				if(version >= 3) {
					frame = new Frame(play, module.getCourtFactory().read(in));
				}
				else {
					frame = new Frame(play, courtType == 1 ? courtNBA.copy() : courtFull.copy());
				}
			}
			else {
				frame = new Frame(play);
			}
			frame.setDescription(in.readUTF());
			// A stored placeholder description is cleared so that it does not show up as real
			// text.
			if(frame.getDescription().equals("Double-click here to edit\nFrame Description")) {
				frame.setDescription("");
			}
			int pc = in.readShort();
			if(pc == -1) {
				String custom = in.readUTF();
				frame.setCustomLabel(custom);
				pc = in.readShort();
			}
			
			for(int p = 0; p < pc; p++) {
				Stencil obj = Stencil.readStencil(in);
				frame.add(obj);
			}
			play.add(frame);
		}
		
		if(project.getSport() == Sport.BASKETBALL && version < 3) {
			boolean includesOOB = false;
			
			for(Frame frame : play) {
				if(frame.hasOutOfBoundsPlayers()) {
					includesOOB = true;
					break;
				}
			}
			
			// For older basketball layouts, if any frame has out-of-bounds players, every frame's
			// court is set to include the out-of-bounds area, so all frames share the same layout.
			for(Frame frame : play) {
				((BasketballCourt)frame.getCourt()).configureIncludeOOB(includesOOB);
			}
		}
		
		return play;
	}
	
	/**
	 * Serializes into memory and returns null if write fails.
	 */
	public byte[] getBytes(Project project) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			write(new DataOutputStream(out), project);
			byte[] copy = out.toByteArray();
			return copy;
		}
		catch(Exception e) {
			try { out.close(); } catch(Exception e2) { }
			return null;
		}
		finally {
			try { out.close(); } catch(Exception e) { }
		}
	}
	
	/**
	 * Reads with the registered SportModule and no fallback courts, and returns null on any
	 * exception.
	 */
	public static Play read(byte[] buf, Project project) {
		InputStream in = null;
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(buf);
			in = bin;
			Play play = read(new DataInputStream(bin), project, Commons.getInstance(SportModule.class), null, null);
			return play;
		}
		catch(Exception e) {
			try { in.close(); } catch(Exception e2) { }
			return null;
		}
		finally {
			try { in.close(); } catch(Exception e) { }
		}
	}
	
	/**
	 * Looks the node up with getDataTree rather than putDataTree; copy treats a null result as
	 * meaning there is no data.
	 */
	public DataTree checkPlayData() {
		return project.getDatatree().putDataTree("plays").getDataTree(getUUID());
	}
	
	/**
	 * Creates the play's node under "plays" if needed, keyed by uuid, so play data follows the
	 * uuid rather than the object.
	 */
	public DataTree getPlayData() {
		return project.getDatatree().putDataTree("plays").putDataTree(getUUID());
	}
	
	public DataTree getPlayData(String childName) {
		return getPlayData().getDataTree(childName);
	}
	
	public DataTree putPlayData(String childName) {
		return getPlayData().putDataTree(childName);
	}
	
	/**
	 * The node is removed before copying, so children missing from replacement do not survive.
	 */
	public void replacePlayData(DataTree replacement) {
		project.getDatatree().putDataTree("plays").removePermanently(getUUID());
		getPlayData().copyFrom(replacement);
	}
	
	/**
	 * Reads the "table" string array and drops its first two entries, so five entries yield three
	 * points; returns null when there is no coaching points data.
	 */
	public String[] getCoachingPoints() {
		DataTree coachingPointsData = getPlayData("coachingpoints");
		if(coachingPointsData != null) {
			String[] cp = coachingPointsData.getStringArray("table");
			return Arrays.asList(cp).subList(2, cp.length).toArray(new String[cp.length-2]);
		}
		else {
			return null;
		}
	}
}
