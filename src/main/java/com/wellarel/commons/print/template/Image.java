/*
 * Draws a bitmap primitive with an optional drop shadow and border. The image is looked up once:
 * by resolved name in the image manager, then as a template file, then as the alternate file. When
 * none loads, a CancelledException is thrown so a container can drop the element. Sizing fits the
 * image into width and height while keeping its aspect ratio. A negative width means the space
 * left to maxWidth, and a negative height is derived from width. The computed sizes are written
 * back into the fields, so later passes find them positive.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.print.ImageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.io.File;

import javax.swing.ImageIcon;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;

public class Image extends Primitive {
    @Attribute(required = false)
    public int width;
    @Attribute(required = false)
    public int height;
    @Attribute(required = true)
    public String file;
    @Attribute(required = false)
    public String alternate;

    @CopyValidated
    @Transient
    private java.awt.Image image;

    @Attribute(required = false)
    public int shadowdepth;

    @CopyValidated
    private Shape shadowshape;

    @Attribute(required = false)
    public float linewidth;
    @Attribute(required = false)
    public String linecolor;

    @CopyValidated
    public Color lineColor;

    public Image() {
        width = -1;
        height = -1;
        shadowdepth = 0;
        linewidth = 0f;
        linecolor = null;
        lineColor = null;
    }

    @Override
    public void validateImpl(LayoutTemplate template, Resolver resolver, int maxWidth) throws CancelledException {
        try {
            if (image == null) {
                // resolve the possible fields
                file = resolver.resolveText(file);
                image = ImageManager.getImage(file);
                if (image == null) {
                    File f = template.getTemplateManager().getFile(file, template.getTemplateFolder());
                    if (f != null && f.exists() && f.canRead()) {
                        image = new ImageIcon(f.getAbsolutePath()).getImage();
                    } else {
                        // try to load the alternate
                        if (alternate != null) {
                            f = template.getTemplateManager().getFile(resolver.resolveText(alternate), template.getTemplateFolder());
                            if (f != null && f.exists() && f.canRead()) {
                                image = new ImageIcon(f.getAbsolutePath()).getImage();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (image == null) {
            throw new CancelledException("missing image");
        }

        if (width > 0 && height > 0) {
            // scale preserving aspect ratio
            if (((float) height / width) >= ((float) image.getHeight(null) / image.getWidth(null))) {
                height = width * image.getHeight(null) / image.getWidth(null);
            } else {
                width = height * image.getWidth(null) / image.getHeight(null);
            }
        }
        if (width < 0) {
            // e.g. the default -1 with maxWidth 500 and x 20 gives 500 - 20 - 1 - 1 = 478.
            width = maxWidth - x + width - 1; // negative width lowers the value from maxwidth
        }
        if (height < 0) {
            // auto height
            height = width * image.getHeight(null) / image.getWidth(null);
        }
        if (shadowdepth > 0) {
            // The shadow shape is the image box at the current x and y, shrunk by shadowdepth in
            // width and height.
            shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, 0.25, 0.25);
        }
        lineColor = template.getColor(linecolor, resolver);
    }

    @Override
    public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        // Loads the image the same way as validateImpl but leaves sizing to validate.
        super.resolve(template, resolver);
        try {
            if (image == null) {
                // resolve the possible fields
                file = resolver.resolveText(file);
                image = ImageManager.getImage(file);
                if (image == null) {
                    File f = template.getTemplateManager().getFile(file, template.getTemplateFolder());
                    if (f != null && f.exists() && f.canRead()) {
                        image = new ImageIcon(f.getAbsolutePath()).getImage();
                    } else {
                        // try to load the alternate
                        if (alternate != null) {
                            f = template.getTemplateManager().getFile(resolver.resolveText(alternate), template.getTemplateFolder());
                            if (f != null && f.exists() && f.canRead()) {
                                image = new ImageIcon(f.getAbsolutePath()).getImage();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (image == null) {
            throw new CancelledException("missing image");
        }

        lineColor = template.getColor(linecolor, resolver);
    }

    @Override
    public Validation<Image> validate(int maxwidth, int maxheight, boolean lastChild, boolean bottomGroup) {
        if (width > 0 && height > 0) {
            // scale preserving aspect ratio
            if (((float) height / width) >= ((float) image.getHeight(null) / image.getWidth(null))) {
                height = width * image.getHeight(null) / image.getWidth(null);
            } else {
                width = height * image.getWidth(null) / image.getHeight(null);
            }
        }
        if (width < 0) {
            width = maxwidth - x + width - 1; // negative width lowers the value from maxwidth
        }
        if (height < 0) {
            // auto height
            height = width * image.getHeight(null) / image.getWidth(null);
        }
        if (shadowdepth > 0) {
            shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, 0.25, 0.25);
        }

        // The image is kept only when its bottom edge fits within maxheight. Otherwise the
        // Validation carries no primitive.
        validated = y + height <= maxheight;

        return new Validation<Image>(validated ? this : null, validated);
    }

    @Override
    public void render(Graphics2D g, LayoutTemplate template, int pagenumber) {
        // The shadow is painted first and a white box over it, so the image sits on an opaque
        // background above the shadow.
        if (shadowdepth > 0) {
            Rectangle.paintBorderShadow(g, shadowdepth, shadowshape);
            g.setColor(Color.white);
            g.fillRect(x, y, width, height);
        }
        try {
            g.drawImage(image, x, y, width, height, null);
        } catch (Exception e) {
        }

        // The border is drawn only for a positive linewidth, in the color resolved by validateImpl
        // or resolve.
        if (linewidth > 0f) {
            g.setColor(lineColor);
            g.drawRect(x, y, width, height);
        }
    }

    /**
     * The bounds read the computed width and height, so they hold real values only after sizing
     * has run.
     */
    @Override
    public int getMaxX() {
        return x + width;
    }

    @Override
    public int getMaxY() {
        return y + height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }
}
