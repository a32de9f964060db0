package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.Box;
import com.wellarel.commons.print.Location;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.template.PlayFrame;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.util.ArrayList;

public class PlayBox extends Box {

    @Primitive.CopyValidated
    Play play;
    @Primitive.CopyValidated
    int startCol;
    @Primitive.CopyValidated
    int frameWidth;
    @Primitive.CopyValidated
    FastDrawPrinter printer;
    @Primitive.NoCopy
    private ArrayList<FrameElement> frames = new ArrayList<FrameElement>();
    /**
     * Only the row being filled; null between finalizeFrameRow and the next newFrameRow.
     */
    private HorizontalFlow row;    // current frame row
    /**
     * This set holds the frame rows and is wired into the copied playElement's content block, so a
     * copy must not share it.
     */
    @Primitive.NoCopy
    private PrimitiveSet cbPrimitives = new PrimitiveSet();
    private Location location; // table of contents entry
    private static final String COACHING_POINTS = "CoachingPoints";
    private int fixedHeight = 0;

    public PlayBox() {
    }

    /**
     * Create a new play box from a copy of the template's play element.
     * The play element's content block receives the frame rows, and the
     * topic's content block receives the play element.
     */
    public PlayBox(FastDrawPrinter printer, Play p, DataTree content,
                   int ncolumns, int startCol, int width) {

        play = p;
        this.printer = printer;
        template = printer.currentTemplate();
        this.ncolumns = ncolumns;
        this.startCol = startCol;
        frameWidth = width;
        topicName = p.getName();
        this.content = content;

        // Break open the playElement to extract a reference
        // to the place for the play frames.
        PrimitiveSet set = printer.currentTemplate().playElement.copy();
        try {
            ContentBlock cb = LayoutTemplate.getContentBlock(set);
            cb.primitives = cbPrimitives;
        } catch (Exception ex) {
            System.out.println("playElement: Missing content block");
        }

        primitives = createPrimitives();

        try {
            ContentBlock cb = LayoutTemplate.getContentBlock(primitives);
            cb.primitives = set;
        } catch (Exception ex) {
            System.out.println("topic: Missing content block");
        }

        height = 0;
        // An initial empty row is always present so addFrame can add to row straight away.
        newFrameRow();
    }

    /**
     * Start a new row that will receive frame elements.
     */
    public void newFrameRow() {
        if (row != null) finalizeFrameRow();
        int y = height;

        // Rows after the first are separated by the topic gap; the first row starts at 0.
        if (y > 0) y += template.topicgap.intValue();
        row = new HorizontalFlow();
        row.gap = template.columngap;
        row.setY(y);                // correct y position set in recomputeBounds
        cbPrimitives.add(row);  // this is why cbPrimitives is a @NoCopy item
    }

    /**
     * Do anything that needs to be tied up when a frame row finalizes.
     */
    public void finalizeFrameRow() {
        finalizeRow();
    }

    /**
     * Set the heights of all frame elements in the current row to the
     * same height and recompute bounds. Update height and content
     * block height.
     */
    private void finalizeRow() {
        // All elements take the height of the tallest one, and the box height grows to the row's
        // bottom.
        recomputeBounds();
        int maxHeight = row.getHeight();
        setRowHeight(row, maxHeight);
        height = row.getMaxY();
        row = null;
    }

    /**
     * Set the height of all elements in the play frame row. Frame elements in the
     * row are set to the same height.
     */
    private void setRowHeight(HorizontalFlow row, int height) {
        for (Primitive p : row.primitives) {
            p.setHeight(height);            // force elements to same height
        }
        row.recomputeBounds();
    }

    public PlaybookTemplate getTemplate() {
        return (PlaybookTemplate) super.getTemplate();
    }

    protected PrimitiveSet createPrimitives() {
        PlaybookTemplate template = getTemplate();
        PrimitiveSet primitives = new PrimitiveSet();
        primitives.addAll(template.allTopics.copy());
        // Column counts other than 2, 3 or 4 fall back to the full-width topic layout.
        switch (ncolumns) {
            case 1:
            default:
                primitives.addAll(template.fullTopic.copy());
                break;
            case 2:
                primitives.addAll(template.halfTopic.copy());
                break;
            case 3:
                primitives.addAll(template.thirdTopic.copy());
                break;
            case 4:
                primitives.addAll(template.quarterTopic.copy());
                break;
        }
        return primitives;
    }

    /**
     * Add a frame to this play box.
     *
     * @param f     frame to add
     * @param index frame index
     * @param style style for frame
     * @param r     data source
     */
    public void addFrame(Frame f, int index, PrintStyle style, Resolver r) {
        FrameElement fe = new FrameElement(this, f, index, style, r);
        // Frames cancelled during construction are dropped from both the frame list and the row.
        if (!fe.cancelled) {
            frames.add(fe);
            row.add(fe);
        }
    }

    /**
     * Play not empty when called. If coaching point exist, add
     * coaching points to play box.
     */
    public void finishPlay(Resolver r, PrintStyle style) {
        DataTree cp = content.getDataTree("coachingpoints");
        if (getTemplate().coachingPoints.size() > 0 &&
                cp != null && !cp.getBoolean("hidden", Boolean.valueOf(false)) &&
                style.hasCoachingPoints()) {
            ContentBlock cb = new ContentBlock();
            cb.id = COACHING_POINTS;
            cb.primitives = getTemplate().coachingPoints.copy();
            boolean cancelled = false;
            try {
                // Coaching points span all the play's columns plus the gaps between them; for
                // example 3 columns of 200 with gap 10 give a width of 620.
                cb.validate(getTemplate(), r, frameWidth * ncolumns +
                        getTemplate().columngap.intValue() * (ncolumns - 1));
                cb.recomputeBounds();
            } catch (CancelledException ex) {
                cancelled = true;
            }
            if (!cancelled && cb.primitives.size() > 0) {
                // Coaching points take their own row, so the box height ends at their bottom.
                newFrameRow();
                row.add(cb);
                height = row.getY() + cb.getHeight();
            }
        }
    }

    /**
     * Used in conjunction with a section print format that
     * specifies a number of empty frames to add. Add empty
     * rows of frames to fill the specified area of the page.
     */
    public int fillPlay(Resolver r, int maxY, int rowHeight) {
        PrintStyle style = printer.currentStyle();
        if (!style.hasPrintBlankFrames()) return 0;
        Play currentPlay = printer.getCurrentPlay();
        // The current play is cleared while blank frames are built and restored before returning.
        printer.setCurrentPlay(null);
        int newFrames = 0;
        ArrayList<Frame> playFrames = play.getUsedFrames();    // determine court to use
        // Blank frames reuse the court of the last used frame; the play must have at least one
        // used frame.
        Court court = playFrames.get(playFrames.size() - 1).getCourt();
        int index = cbPrimitives.size() - 1;            // index of current row
        PrimitiveSet lastRow = (PrimitiveSet) cbPrimitives.get(index);

        // this should never be true, but just in case we've got
        // coaching points in the last row, use the row before it
        if (lastRow.size() > 0 && !(lastRow.get(0) instanceof FrameElement)) {
            maxY -= lastRow.getHeight() + template.topicgap.intValue();
            lastRow = (PrimitiveSet) cbPrimitives.get(--index);
        }

        assert (lastRow.size() == 0 || lastRow.get(0) instanceof FrameElement);
        int y = 0;
        FrameElement.Scaling scaling = getScale();

        // if last row contains any frames, add frames to it
        if (lastRow.size() > 0) {
            // Blank frames fill the partial last row up to ncolumns, counting startCol; each one
            // is fitted to the row height.
            while (startCol + lastRow.size() < ncolumns) {
                FrameElement fe = new FrameElement(
                        this, new Frame(play, court), 0, style, r);
                fe.setScale(scaling);
                if (fe.getHeight() > lastRow.getHeight())
                    fe.constrainHeight(lastRow.getHeight());
                else
                    fe.setHeight(lastRow.getHeight());
                frames.add(fe);
                fe.setX(lastRow.size() * (frameWidth + template.columngap.intValue()));
                lastRow.add(fe);
                newFrames++;
            }
            lastRow.recomputeBounds();
            y = lastRow.getMaxY() + template.topicgap.intValue();
        } else {
            // An empty last row is dropped, and index -1 lets new rows be inserted from position
            // 0.
            cbPrimitives.primitives.remove(lastRow);    // todo: validate this op
            assert (index == 0);
            index = -1;    // current play already begins the cb
        }

        // add additional rows as needed. Y is now set correctly
        HorizontalFlow newRow = null;
        rows:
        while (y + rowHeight <= maxY) {
            newRow = new HorizontalFlow();
            newRow.gap = template.columngap;
            newRow.setY(y);
            while (newRow.size() < ncolumns) {

                FrameElement fe = new FrameElement(
                        this, new Frame(play, court), 0, style, r);
                if (rowHeight > 0) {
                    if (fe.getHeight() > rowHeight)
                        fe.constrainHeight(rowHeight);
                    else
                        fe.setHeight(rowHeight);
                } else {
                    if (fe.getHeight() + y > maxY)
                        break rows;
                }
                frames.add(fe);
                newRow.add(fe);
                newFrames++;
            }
            try {
                newRow.validate(template, r, template.pagewidth.intValue());
            } catch (CancelledException ex) {
                break;
            }

            cbPrimitives.primitives.add(++index, newRow);    // todo: validate this op
            y = newRow.getMaxY() + template.topicgap.intValue();
        }

        // reset y values of any rows following extra empty rows
        while (++index < cbPrimitives.size()) {
            // Rows after the inserted blank rows are pushed below them.
            cbPrimitives.get(index).setY(y + template.topicgap.intValue());
            y = cbPrimitives.get(index).getMaxY();
        }

        recomputeBounds();
        printer.setCurrentPlay(currentPlay);
        return newFrames;
    }

    public void validateImpl(LayoutTemplate lt, Resolver r, int width)
            throws CancelledException {
        this.width = width;
        super.validateImpl(lt, r, width);
    }

    /**
     * Get scaling for this play: the single frame's scaling, or the
     * scaling accumulated over all frames.
     */
    public FrameElement.Scaling getScale() {
        // A single frame keeps its own scaling; with several frames the scalings are accumulated
        // into one.
        if (frames.size() == 1) return frames.get(0).getScale();
        FrameElement.Scaling sc = new FrameElement.Scaling();
        for (FrameElement fe : frames) sc.accumulate(fe.getScale());
        return sc;
    }

    public void setScale(FrameElement.Scaling sc) {
        for (FrameElement f : frames) f.setScale(sc);
        recomputeBounds();    // todo: determine if this is necessary
    }

    /**
     * Set fixed height.
     *
     * @param height fixed height of the box
     */
    public void setHeight(int height) {
        fixedHeight = height;
        Primitive firstRow = cbPrimitives.get(0);

        // stretch first row
        firstRow.setHeight(height - (this.height - firstRow.getHeight()));
        super.recomputeBounds();
    }

    /**
     * Recomputes the box bounds, stacking the inner rows with the topic gap
     * between them.
     */
    public void recomputeBounds() {
        height = 0;
        for (Primitive p : cbPrimitives.getPrimitives()) {
            // Rows are stacked from 0 with the topic gap between them.
            p.setY(height == 0 ? 0 : height + template.topicgap.intValue());
            if (p instanceof PrimitiveSet) {
                ((PrimitiveSet) p).recomputeBounds();
            }
            height = p.getMaxY();
        }
        super.recomputeBounds();

        // constrain height because of play split
        if (fixedHeight > 0 && height != fixedHeight) {
            Primitive p = cbPrimitives.get(cbPrimitives.size() - 1);
            p.setHeight(fixedHeight - p.getY());
            height = fixedHeight;
        }
    }

    /**
     * Get the underlying play.
     */
    public Play getPlay() {
        return play;
    }

    /**
     * Return starting column for a partial play
     */
    public int getStartCol() {
        return startCol;
    }

    /**
     * Return the number of frames present in the box.
     */
    public int size() {
        return frames.size();
    }

    /**
     * Get the indicated play frame.
     */
    public PlayFrame getFrame(int frameNumber) {
        return frames.get(frameNumber).getPlayFrame();
    }

    /**
     * Get this PlayBox's location in the table of contents.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Set this PlayBox's location in the table of contents.
     */
    public void setLocation(Location loc) {
        if (location != null)
            location.setPrimitive(null);
        location = loc;
        loc.setPrimitive(this);
    }

    /**
     * Create a new HorizontalFlow that is a clone of an existing one
     * but has frames constrained to the given height.
     */
    private PrimitiveSet scaleRow(PrimitiveSet row, int maxHeight) {
        HorizontalFlow hf = new HorizontalFlow();
        // The validated state is copied so the scaled copy is not validated again.
        hf.setValidated(row.isValidated());        // to prevent validation errors
        hf.gap = ((HorizontalFlow) row).gap;
        hf.setY(row.getY());
        for (Primitive p : row.primitives) {
            Primitive copy = p.copy();
            if (p instanceof FrameElement) {
                assert (p.isValidated());        // be very sure playbox is already validated!
                copy.constrainHeight(maxHeight);
                // Scaled copies replace the originals in frames so that scaling and getFrame see
                // the scaled ones.
                frames.remove((FrameElement) p);
                frames.add((FrameElement) copy);
            }
            hf.add(copy);
        }
        hf.recomputeBounds();
        return hf;
    }

    /**
     * Set temporarily while re-splitting a box whose first row of frames
     * was scaled down. If the re-split still doesn't fit, the play is
     * moved to the next page.
     */
    private boolean reSplitting = false;

    /*
     * Split strategy: if the coaching points would be pushed to the next
     * page, try to scale the play frames so the whole play fits; otherwise
     * move the last row of frames or the whole play to the next page.
     */
    protected Primitive.SplitResult<? extends PlayBox> splitImpl(
            int bottomY, LayoutTemplate lt, boolean modifyAllowed) {

        // Assert box starts high enough on page we can split it regardless
        if (bottomY - y < 72) {
            return makeMoveToNextPage();
        }

        // Execute standard content block split operation
        Primitive.SplitResult result =
                super.splitImpl(bottomY, lt, modifyAllowed);

        // Move entire play to next page
        if (result.getPart1() == null) {
            // The first failure tries scaling once; a failure while re-splitting moves the play
            // instead.
            if (modifyAllowed && !reSplitting) {
                return scaleFirstRow(bottomY);
            } else if (modifyAllowed && reSplitting) {
                System.err.println("Scaling failed");
            }
            PlayBox retain =
                    ((PlayBox) result.getPart2()).finalizeSplit();
            return new Primitive.SplitResult<PlayBox>(null, retain);
        }

        // no split occurred
        if (result.getPart2() == null) {
            return new Primitive.SplitResult<PlayBox>(this, null);
        }

        // at this point, a split has occurred and there will probably need
        // to be some content that splits off the bottom of the created play
        // box

        // simpler cases if split isn't inside the inner content block and
        // coaching points shift down as a whole on the page
        boolean coachingPointsOnNextPage =
                (((ContentBlock) result.getPart2()).primitives.size() == 1
                        && !reSplitting
                        && LayoutTemplate.getContentBlock(
                        ((ContentBlock) result.getPart2()).primitives, COACHING_POINTS)
                        != null);
        if (!coachingPointsOnNextPage) {
            PlayBox pb1 = ((PlayBox) result.getPart1()).finalizeSplit();
            PlayBox pb2 = ((PlayBox) result.getPart2()).finalizeSplit();
            return new Primitive.SplitResult<PlayBox>(pb1, pb2);

        } else {

            // the play box is low enough on the page that the
            // coaching point get pushed to the next page
            if (y > bottomY / 2) {
                return moveLastRowToNextPage(result);
            }

            int height = getBoxHeaderSize();

            // how much height to move play description down
            Primitive coachingPoints = cbPrimitives.get(
                    cbPrimitives.size() - 1);
            height +=
                    coachingPoints.getMaxY() - coachingPoints.getY()
                            + lt.topicgap.intValue();
            int framesBottom = cbPrimitives.get(
                    cbPrimitives.size() - 2).getMaxY();
            int playDescription = bottomY - height;

            // to maintain proportionality & relatively comfortable fit
            final double DOES_FIT = 0.6;

            // how much space occupied by description/play text
            float coverage = (float) playDescription / framesBottom;
            if (coverage > DOES_FIT
                    && 1 - coverage <= (float) playDescription / bottomY) {
                // create a scaled play box
                PlayBox copy = (PlayBox) copy();
                copy.cbPrimitives = getInnerContentBlock(copy.primitives).primitives;
                int newY = 0;
                for (int i = 0; i < copy.cbPrimitives.size() - 1; i++) {
                    PrimitiveSet frameRow = (PrimitiveSet) copy.cbPrimitives.get(i);
                    // Each frame row shrinks by the coverage factor; for example coverage 0.8
                    // takes a 300 high row down to 240.
                    PrimitiveSet newRow = scaleRow(frameRow, (int) (coverage * frameRow.getHeight()));
                    newRow.setY(newY);
                    newY = newRow.getMaxY() + lt.topicgap.intValue();
                    copy.cbPrimitives.primitives.set(i, newRow);
                }
                copy.cbPrimitives.get(copy.cbPrimitives.size() - 1).setY(newY);
                copy.primitives.recomputeBounds();
                copy.finalizeSplit();
                return new Primitive.SplitResult<PlayBox>(copy, null);
            }

            // not enough room and more that one play frame row,
            // send the bottom row of frames to the next page

            if (y > 0 || cbPrimitives.size() > 2) {
                return moveLastRowToNextPage(result);
            }

            // the play description take up a lot of the page,
            // for now, scale the first row any way (lame).
            return scaleFirstRow(bottomY);
        }
    }

    /**
     * Move the last row of frames to the next page
     */
    private Primitive.SplitResult<? extends PlayBox> moveLastRowToNextPage(
            Primitive.SplitResult<? extends ContentBlock> result) {

        // make sure there is an outer and inner split for frame
        if (cbPrimitives.size() <= 2) {
            return makeMoveToNextPage();
        }

        PlayBox part1 = (PlayBox) result.getPart1();
        PlayBox part2 = (PlayBox) result.getPart2();

        // remove bottom row from part 1
        part1.cbPrimitives = getInnerContentBlock(part1.primitives).primitives;
        // remove bottom row but coaching points
        int index = cbPrimitives.size() - 2;
        while (part1.cbPrimitives.size() > index) {
            part1.cbPrimitives.primitives.remove(index);
        }

        // add clone of bottom row to part 2
        part2.cbPrimitives = getInnerContentBlock(part2.primitives).primitives;
        part2.cbPrimitives.primitives.clear();
        int frameTop = cbPrimitives.get(index).getY();
        while (index < cbPrimitives.size()) {
            Primitive original = cbPrimitives.get(index);
            Primitive copy = (original instanceof PrimitiveSet ?
                    ((PrimitiveSet) original).shallowCopy() : original.copy());
            // The moved rows are shifted up so the first of them starts at 0 in part 2.
            copy.setY(copy.getY() - frameTop);
            part2.cbPrimitives.add(copy);
            index++;
        }

        part1.primitives.recomputeBounds();
        part2.primitives.recomputeBounds();
        part2.setY(part1.getMaxY());

        part1.finalizeSplit();
        part2.finalizeSplit();

        return new Primitive.SplitResult<PlayBox>(part1, part2);
    }

    /**
     * Return whole play to next page.
     */
    private Primitive.SplitResult<? extends PlayBox> makeMoveToNextPage() {
        PlayBox copy = (PlayBox) this.copy();
        copy.finalizeSplit();
        return new Primitive.SplitResult<PlayBox>(null, copy);
    }

    /**
     * Create a play box with the first row of frames scaled down.
     */
    private Primitive.SplitResult<? extends PlayBox> scaleFirstRow(int bottomY) {

        // scale the first row of play frames
        PlayBox copy = (PlayBox) this.copy();
        copy.cbPrimitives = getInnerContentBlock(copy.primitives).primitives;
        int coachingPointsY = getInnerCBOffset(copy.primitives);

        // calculate frame row size
        PrimitiveSet playFrames = (PrimitiveSet) copy.cbPrimitives.get(0);
        int maxRowHeight;
        int rows = copy.cbPrimitives.size();
        // One row may use everything below the frame top. When the second row is the coaching
        // points, they share the space through playSpaceAllowance. Otherwise the first row gets
        // the space above bottomY less the frame offset.
        switch (rows) {
            case 1:
                int frameTop = copy.getMaxY() - copy.cbPrimitives.getMaxY();
                maxRowHeight = bottomY - frameTop;
                break;
            case 2:
                Primitive coachingPoints = copy.cbPrimitives.get(1);
                if (coachingPoints instanceof PrimitiveSet &&
                        LayoutTemplate.getContentBlock(
                                (PrimitiveSet) coachingPoints, COACHING_POINTS) != null) {
                    maxRowHeight = playSpaceAllowance(bottomY, bottomY - coachingPointsY, coachingPoints);
                    break;
                }
            default:
                maxRowHeight = bottomY - coachingPointsY;
                break;
        }

        PrimitiveSet newFrameRow = scaleRow(playFrames, maxRowHeight);
        copy.cbPrimitives.primitives.set(0, newFrameRow);

        // adjust frames below row
        int y = newFrameRow.getMaxY() + template.topicgap.intValue();
        for (int i = 1; i < copy.cbPrimitives.size(); i++) {
            copy.cbPrimitives.get(i).setY(y);
            y = copy.cbPrimitives.get(i).getMaxY() + template.topicgap.intValue();
        }

        copy.primitives.recomputeBounds();
        copy.height = copy.primitives.getMaxY();

        // re-split PlayBox and record split if allowed
        copy.finalizeSplit();
        // The flag stops the nested split from trying to scale again, which would recurse without
        // end.
        copy.reSplitting = true;
        Primitive.SplitResult result = copy.split(bottomY, template, true);
        copy.reSplitting = false;
        if (result.getPart1() != null) {
            return result;
        }
        // by default, return entire play box to next page
        // when play still doesn't fit
        return makeMoveToNextPage();
    }

    /**
     * Calculate play description or coaching points space allowance
     */
    private int playSpaceAllowance(int bottomY, int compartment, Primitive coachingPoints) {
        int playSpaceallowance = 0;
        // fit coaching points to page height minus the play description
        int coachingPointsH =
                coachingPoints.getMaxY() - coachingPoints.getY() + template.topicgap.intValue();
        // Short coaching points get full space; for example with compartment 600, coaching points
        // of 150 give bottomY - 150, and 300 give bottomY - 150; larger ones cap the result at
        // 400.
        if (coachingPointsH < compartment / 3)
            playSpaceallowance = bottomY - coachingPointsH;
        else {
            if (coachingPointsH < compartment * 2 / 3)
                playSpaceallowance = bottomY - coachingPointsH / 2;
            else
                playSpaceallowance = compartment * 2 / 3;
        }
        return playSpaceallowance;
    }

    /**
     * Find the play frames (recursively) contained in the box. This is used
     * only on split boxes because they are not copied to contain the HorizontalFlow
     * elements used internally while building the box.
     * <p>
     * This method makes the assumption that the box is already split at this point,
     * so this *cannot* be called from within a split to finalize parts.
     */
    private PlayBox finalizeSplit() {
        // After a split the copies no longer reference the build-time rows, so the rows and frames
        // are found again from the nested content blocks.
        cbPrimitives = getInnerContentBlock(primitives).primitives;
        findPlayFrames(cbPrimitives);
        height = primitives.getMaxY();
        return this;
    }

    /**
     * Get the inner display unit for frames.
     *
     * @return inner play box content block
     */
    private static ContentBlock getInnerContentBlock(PrimitiveSet primitives) {
        ContentBlock cb = LayoutTemplate.getContentBlock(primitives);
        ContentBlock playboxCB = LayoutTemplate.getContentBlock(cb.primitives);
        return playboxCB;
    }

    /**
     * Identify offset of frame area description (div)
     *
     * @return Y position of frame area
     */
    private static int getInnerCBOffset(PrimitiveSet primitives) {
        ContentBlock cb = LayoutTemplate.getContentBlock(primitives);
        int playboxCBOffset = 0;
        playboxCBOffset += LayoutTemplate.getContentBlockOffset(cb.primitives);
        int frameAreaOffset =
                LayoutTemplate.getContentBlockOffset(primitives, playboxCBOffset);
        return frameAreaOffset;
    }

    /**
     * Calculate box height above frames
     *
     * @return height of header area
     */
    private int getBoxHeaderSize() {
        return getInnerCBOffset(primitives);
    }

    /**
     * Scan and recursively append FrameElement objects contained
     * in the provided ContentBlock to this PlayBox.frames list.
     */
    private void findPlayFrames(PrimitiveSet primitives) {
        for (Primitive p : primitives.primitives) {
            if (p instanceof FrameElement) {
                frames.add((FrameElement) p);
            } else if (p instanceof PrimitiveSet) {
                findPlayFrames((PrimitiveSet) p);
            }
        }
    }

    /**
     * Allow caller to determine the frames rows making up the play.
     */
    public int getRowCount() {
        return cbPrimitives.size();
    }

    /**
     * Scale a row of frame elements to the provided maxHeight. Maintain
     * the y position of the row.
     *
     * @return whether the row fits the requested height.
     */
    public boolean scaleRow(int index, int maxHeight) {
        PrimitiveSet row = (PrimitiveSet) cbPrimitives.get(index);
        // Only rows that start with a frame are scaled; a coaching point row is only checked
        // against maxHeight.
        if (row.get(0) instanceof FrameElement) {
            row = scaleRow(row, maxHeight);
            cbPrimitives.primitives.set(index, row);
        }
        return (row.getHeight() <= maxHeight);
    }

    /**
     * Return row height when row contains frame elements
     *
     * @return frame row height
     */
    public int getRowHeight(int index) {
        return cbPrimitives.get(index).getHeight();
    }

    /**
     * Set row height to specified height
     */
    public void setRowHeight(int index, int height) {
        setRowHeight((HorizontalFlow) cbPrimitives.get(index), height);
    }

}
