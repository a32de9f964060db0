/*
 * Renders one frame, titled with its play's name, at a width of 400 into an off-screen image sized
 * to the space the renderer reports, and copies that image to the clipboard.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Action to copy an image of a frame to clipboard
 *
 */
public class CopyFrameImageToClipboardAction extends Action {

	public CopyFrameImageToClipboardAction(Frame frame) {
		this.frame = frame;
	}

	Frame frame;

	protected void doAction() {

		int FRAME_WIDTH = 400;

		FrameRenderer renderer = new FrameRenderer();

		RenderProperties props = new RenderProperties();

		int width = 0;
		float headerHeight = 0;
		float footerHeight = 0;

		renderer.setFrame(frame);
		renderer.setTitle(frame.getPlay().getName());
		renderer.setTeamLabel(frame.getPlay());
		// The width is set first with a height of 1 so that getPreferredSize can work out the
		// height for this width; the second setSize then applies it.
		renderer.setSize(FRAME_WIDTH, 1);
		renderer.setPreferredWidth(FRAME_WIDTH);
		renderer.setSize(renderer.getPreferredSize());
		width = renderer.getWidth();
		headerHeight = renderer.getPositiveSpaceUsed();
		footerHeight = renderer.getNegativeSpaceUsed();

		// The sum is truncated, then 2 is added: header 300.4 and footer 40.3 give (int) 340.7 + 2
		// = 342.
		int height = (int) (headerHeight + footerHeight + 2);

		Image rawImage = FastDrawGUI.getUI().getFrame().createImage(width, height);
		Graphics2D g2 = (Graphics2D) rawImage.getGraphics();
		g2.setRenderingHints(Rendering.printingRenderingHints);
		// The background is filled white before the colour is set to black for drawing.
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width, height);
		g2.setColor(Color.black);

		// Offsets drawing by the footer height, the same amount that was counted into the image
		// height.
		props.yTranslation = footerHeight;
		renderer.render(g2, props);
		g2.dispose();

		GraphicsUtil.copyToClipboard(rawImage);
	}
}
