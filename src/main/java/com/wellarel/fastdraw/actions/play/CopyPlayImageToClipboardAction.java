/*
 * Lays a play's frames side by side in one image and copies it to the clipboard. A first pass
 * sizes one shared renderer for each frame that will be drawn, summing widths and keeping the
 * largest header and footer; a second pass repeats the same setup and renders each frame, stepping
 * right by a fixed amount. Both passes skip the same frames and number them the same way, so
 * titles and layout match.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * Action to copy an image of a play to clipboard
 *
 */
public class CopyPlayImageToClipboardAction extends Action {

	public CopyPlayImageToClipboardAction(Play play) {
		this.play = play;
	}

	Play play;
	/**
	 * The width given to the renderer for every frame and, together with FRAME_SPACING, the
	 * horizontal step used while drawing.
	 */
	public static final int FRAME_WIDTH = 400;
	public static final int FRAME_SPACING = 10;

	protected void doAction() {

		FrameRenderer renderer = new FrameRenderer();
		RenderProperties props = new RenderProperties();

		int width = 0;
		float headerHeight = 0;
		float footerHeight = 0;

		int usedFrames = play.getUsedFrameCount();
		// i walks over all frames, while n counts only the frames that are drawn and feeds the
		// title.
		for (int i = 0, n = 0; i < play.size(); ++i) {
			Frame frame = play.get(i);

			if (i > 0 && frame.isEmpty()) {
				// skip empty frames after the first
				continue;
			}

			n += 1;	// frame number to print

			renderer.setFrame(frame);
			// A single used frame gets the bare name; otherwise the title reads like "Name (2 of
			// 3)".
			if (usedFrames == 1) {
				renderer.setTitle(play.getName());
			} else {
				renderer.setTitle(String.format("%s (%d of %d)", play.getName(), n, usedFrames));
			}
			renderer.setTeamLabel(play);
			renderer.setSize(FRAME_WIDTH, 1);
			renderer.setPreferredWidth(FRAME_WIDTH);
			renderer.setSize(renderer.getPreferredSize());
			// Three frames 400 wide sum to 3 × 410 = 1230 here, and dropping the trailing spacing
			// below leaves 1220.
			width += renderer.getWidth() + FRAME_SPACING;
			// Maxima across frames, so every frame is drawn with one shared header and footer
			// height and they line up.
			headerHeight = Math.max(headerHeight, renderer.getPositiveSpaceUsed());
			footerHeight = Math.max(footerHeight, renderer.getNegativeSpaceUsed());
		}
		width -= FRAME_SPACING;	// no extra at end

		int height = (int) (headerHeight + footerHeight + 2);

		Image rawImage = FastDrawGUI.getUI().getFrame().createImage(width, height);
		Graphics2D g2 = (Graphics2D) rawImage.getGraphics();
		g2.setRenderingHints(Rendering.printingRenderingHints);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width, height);
		g2.setColor(Color.black);

		for (int i = 0, n = 0; i < play.size(); ++i) {
			Frame frame = play.get(i);

			if (i > 0 && frame.isEmpty()) {
				// skip empty frames after the first
				continue;
			}

			n += 1;	// frame number to print

			renderer.setFrame(frame);
			if (usedFrames == 1) {
				renderer.setTitle(play.getName());
			} else {
				renderer.setTitle(String.format("%s (%d of %d)", play.getName(), n, usedFrames));
			}
			renderer.setTeamLabel(play);
			renderer.setSize(FRAME_WIDTH, 1);
			renderer.setPreferredWidth(FRAME_WIDTH);
			renderer.setSize(renderer.getPreferredSize());
			// The transform is saved and restored around render so that nothing render changes
			// carries over, and then the origin moves 410 to the right for the next frame.
			AffineTransform t = g2.getTransform();
			props.yTranslation = footerHeight;
			renderer.render(g2, props);
			g2.setTransform(t);
			g2.translate(FRAME_WIDTH + FRAME_SPACING, 0);
		}

		g2.dispose();

		GraphicsUtil.copyToClipboard(rawImage);
	}
}
