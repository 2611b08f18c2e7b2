/*
 * Wraps a TexturePaint so that two wrappers are equal when their paints have equal anchor
 * rectangles and equal images, ignoring all other paint state; equals and hashCode both read only
 * those two parts, so the wrapper can serve as a key in hash-based collections.
 */
package com.fr.report.io.pdf;

import com.fr.base.core.ComparatorUtils;

import java.awt.TexturePaint;

public class TexturePaintEquals {

    private TexturePaint texturePaint;

    public TexturePaintEquals(TexturePaint texturePaint) {
        this.texturePaint = texturePaint;
    }

    public TexturePaint getTexturePaint() {
        return texturePaint;
    }

    public void setTexturePaint(TexturePaint texturePaint) {
        this.texturePaint = texturePaint;
    }

    /**
     *         重新equal条件~以后可以继续加~目前就判断一个image和rect就行了
     *
     * @param o   需要对比的对象
     * @return   true / false
     */
    public boolean equals(Object o) {
        if (!(o instanceof TexturePaintEquals)) {
            return false;
        }

        return texturePaintEquals(this.texturePaint, ((TexturePaintEquals) o).getTexturePaint());
    }

    /**
     * Combines the two parts as 31 * rectHash + imageHash, using 0 for a missing part, and returns
     * 0 when no paint is held.
     */
    public int hashCode() {
        if (texturePaint == null) {
            return 0;
        }
        Object rect = texturePaint.getAnchorRect();
        Object image = texturePaint.getImage();
        int result = rect == null ? 0 : rect.hashCode();
        return 31 * result + (image == null ? 0 : image.hashCode());
    }

    private boolean texturePaintEquals(TexturePaint t1, TexturePaint t2) {
        // Two null paints are equal; a null paint never equals a non-null one.
        if (t1 == null || t2 == null) {
            return t1 == null && t2 == null;
        }

        if (!ComparatorUtils.equals(t1.getAnchorRect(), t2.getAnchorRect()) ||
                !ComparatorUtils.equals(t1.getImage(), t2.getImage())) {
            return false;
        }

        return true;
    }
}
