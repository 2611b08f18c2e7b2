package com.fr.third.com.lowagie.text;

import com.lowagie.text.ElementListener;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Rectangle;

/**
 * Documents implementing this interface can be added as listeners to an <CODE>ElementListener</CODE>.
 *
 * @see             Document
 */

public interface DocListener extends ElementListener {
    
    /**
     * Called when the document is opened.
     */
    
    public void open();
    
    /**
     * Called when the document is closed.
     */
    
    public void close();
    
    /**
     * Called when a new page has to be started.
     */
    
    public boolean newPage();

    /**
     * Sets the pagesize.
     * 
     * @param pageSize the new pagesize
     * @return true if the pagesize was set
     */
    
    public boolean setPageSize(Rectangle pageSize);
    
    /**
     * Sets the margins.
     *
     * @param marginLeft the margin on the left
     * @param marginRight the margin on the right
     * @param marginTop the margin on the top
     * @param marginBottom the margin on the bottom
     * @return	<CODE>true</CODE> if the margins could be set
     */
    
    public boolean setMargins(float marginLeft, float marginRight, float marginTop, float marginBottom);
    
    /**
     * Sets whether the margins are mirrored.
     *
     * @param marginMirroring true to mirror the margins
     * @return  true if the setting was applied
     */
    
    public boolean setMarginMirroring(boolean marginMirroring);
    
    /**
     * Sets the page number.
     * 
     * @param pageN the new page number
     */
    
    public void setPageCount(int pageN);
    
    /**
     * Resets the page number to 0.
     *
     */
    
    public void resetPageCount();
    
    /**
     * Sets the Header for this document.
     *
     * @param header the header
     */
    
    public void setHeader(HeaderFooter header);
    
    /**
     * Resets the header of this document.
     *
     */
    
    public void resetHeader();
    
    /**
     * Sets the footer for this document
     * 
     * @param footer the footer
     */
    
    public void setFooter(HeaderFooter footer);
    
	  /**
	   * Resets the footer of this document.
	   *
	   */
	
	  public void resetFooter();
    
	  
    }
