package com.fr.report.io.xml;

/**
 * Constants used in xml reading/writing of this package.
 */
public class ReportXMLConstants {
	/**
	 * New SynchronizedVersion instances start at this value until a file sets its own version.
	 */
	public static final double VERSION = 6.20; //The current FR version
}
