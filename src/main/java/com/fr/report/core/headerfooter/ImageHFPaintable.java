/*
 * Draws an ImageHFElement's image at the inherited paint location, scaled to the element's width
 * and height.
 */
package com.fr.report.core.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * headerfooter paintabel for image
 * 
 */
public class ImageHFPaintable extends AbstractHFPaintable {
    private ImageHFElement imageHFElement;


    public ImageHFPaintable(ImageHFElement imageHFElement) {
        this.imageHFElement = imageHFElement;
    }

    public ImageHFPaintable(Point2D paintLocation, ImageHFElement imageHFElement) {
        super(paintLocation);
        this.imageHFElement = imageHFElement;
    }

    public HFElement getHFElement() {
        return imageHFElement;
    }

    /**
     * The location must be set before painting, since it is read here; its coordinates are
     * truncated to int, and the null observer means no callback for images still loading.
     */
    public void paint(Graphics2D g2d) {

        g2d.drawImage(imageHFElement.getImage(),
                (int) getPaintLocation().getX(),
                (int) getPaintLocation().getY(),
                imageHFElement.getWidth(),
                imageHFElement.getHeight(),
                null);


    }

}
