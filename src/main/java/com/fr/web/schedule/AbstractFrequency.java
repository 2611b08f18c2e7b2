package com.fr.web.schedule;

/**
 * An abstract frequency that supports cloning.
 */
public abstract class AbstractFrequency implements Frequency {

	/**
	 * Made public so frequencies can be copied; the subclasses hold only int fields, so the
	 * shallow copy is complete.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
}
