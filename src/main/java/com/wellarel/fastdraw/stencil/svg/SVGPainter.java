/*
 * Loads one SVG resource with Batik and builds its graphics tree once, in the constructor. It
 * keeps the first canvas node with a viewing transform that shrinks the drawing and centres it on
 * the origin. paint then only draws that cached node onto the given Graphics2D.
 */
package com.wellarel.fastdraw.stencil.svg;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.List;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.CanvasGraphicsNode;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.renderer.ConcreteImageRendererFactory;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.gvt.renderer.ImageRendererFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

public class SVGPainter
{
   private static final String xmlParser = XMLResourceDescriptor.getXMLParserClassName();
   /**
    * The parser class name and the document factory are shared by all painters.
    */
   private static final SAXSVGDocumentFactory documentFactory = new SAXSVGDocumentFactory(xmlParser);

   Document            document;
   UserAgentAdapter    userAgent = new UserAgentAdapter();
   BridgeContext ctx = new BridgeContext(userAgent);
   GVTBuilder          builder   = new GVTBuilder();

   CanvasGraphicsNode cgn;
   ImageRenderer      renderer;

   public SVGPainter(SVG svg)
   {
      try
      {
         document = documentFactory.createSVGDocument(svg.getResource().toString());
      }
      catch (IOException e)
      {
         // A read failure is only printed, which leaves document null for the build step below.
         e.printStackTrace();
      }
      ctx.setDynamicState(BridgeContext.DYNAMIC);
      GraphicsNode gvtRoot = builder.build(ctx, document);

      ImageRendererFactory factory = new ConcreteImageRendererFactory();
      renderer = factory.createDynamicImageRenderer();
      renderer.setDoubleBuffered(false);

      float width = (float) ctx.getDocumentSize().getWidth();
      float height = (float) ctx.getDocumentSize().getHeight();
      float scale = 0.10666667f;
      // scale the document down and center it on the origin
      AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
      // The translate applies before the scale, in document units. For a 75 by 75 document, the
      // centre (37.5, 37.5) maps to (0, 0) and the corner (75, 75) maps to (4, 4).
      at.translate(-width / 2, -height / 2);
      cgn = getGraphicsNode(gvtRoot);
      cgn.setViewingTransform(at);
   }
   
   private CanvasGraphicsNode getGraphicsNode(GraphicsNode gn)
   {
      // Only the first child of the root is examined; null is returned unless that child is a
      // CanvasGraphicsNode.
      if (!(gn instanceof CompositeGraphicsNode))
         return null;
      List children = ((CompositeGraphicsNode) gn).getChildren();
      if (children.size() == 0)
         return null;
      gn = (GraphicsNode) children.get(0);
      if (!(gn instanceof CanvasGraphicsNode))
         return null;
      return (CanvasGraphicsNode) gn;
   }

   public void paint(Graphics2D g)
   {
      cgn.paint(g);
   }
}
