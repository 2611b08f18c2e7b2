package com.fr.third.com.lowagie.text;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * When an error occurs in any of the following layers, a <CODE>DocumentException</CODE> is thrown:
 * <UL>
 * <LI>the document layer</LI>
 * <LI>the pdf layout layer</LI>
 * <LI>the font, images, and color layer.</LI>
 * </UL>
 */

public class DocumentException extends Exception {
	
	//member variables
    
    /** this is a valid Serial version UID. */
    private static final long serialVersionUID = -2191131489390840739L;

    /** Holds value of property ex. */
	private Exception ex;
	
	//constructors
	
	/**
	 * Creates a DocumentException without an Exception.
	 */
	
	public DocumentException() {
        super();
		ex = null;
	}

	/**
	 * Creates a DocumentException with a message
	 */
	
	public DocumentException(String message) {
		super(message);
	}
	
	/**
	 * Creates a DocumentException based on an Exception but
	 * this way, it is also possible to throw an IOException for instance.
	 */
	
	public DocumentException(Exception ex) {
		// No message is passed up, so getMessage and the other overrides read it from the wrapped
		// exception.
		this.ex = ex;
	}
	
	//methods dealing with the exception that was the cause of this DocumentException.
	
    /**
     * Returns the message.
     */
    
    public String getMessage() {
        if (ex == null) return super.getMessage();
        return ex.getMessage();
    }

    /**
     * Returns the localized message
     */
    
    public String getLocalizedMessage() {
        if (ex == null) return super.getLocalizedMessage();
        return ex.getLocalizedMessage();
    }
    
    /**
     * Returns the string representation of this object.
     */
    
    public String toString() {
        if (ex == null) return super.toString();
        // The class name is shortened, giving "DocumentException: " followed by the wrapped
        // exception.
        return new StringBuffer(split(getClass().getName())).append(": ").append(ex).toString();
    }
    
    /**
     * Prints the exception to <CODE>System.err</CODE>.
     */
    
    public void printStackTrace() {
        printStackTrace(System.err);
    }
    
    /**
     * Prints the exception to the printstream provided.
     */
    
    public void printStackTrace(PrintStream s){
        // With a wrapped exception, only that exception's trace is printed, after this class's
        // short name.
        if (ex == null) super.printStackTrace(s);
        else {
            // Holding the stream's lock keeps the prefix and the trace together when other threads
            // write to the same stream.
            synchronized (s) {
                s.print(new StringBuffer(split(getClass().getName())).append(": ").toString());
                ex.printStackTrace(s);
            }
        }
    }

    /**
     * Prints the exception and the original exception to the writer provided.
     */
    
    public void printStackTrace(PrintWriter s) {
        if (ex == null) super.printStackTrace(s);
        else {
            synchronized (s) {
                s.print(new StringBuffer(split(getClass().getName())).append(": ").toString());
                ex.printStackTrace(s);
            }
        }
    }

    /**
     * Splits the package name from the classname of the original Exception.
     */
    
    private static String split(String s) {
        // A name without a dot is returned unchanged.
        int i = s.lastIndexOf('.');
        if (i < 0) return s;
        return s.substring(i + 1);
    }

}
