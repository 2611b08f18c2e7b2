package com.fr.web.schedule;

/**
 * An abstract schedule action.
 */
public abstract class AbstractScheduleAction implements ScheduleAction {
	
	/**
	 * Stays null until set directly or read from an Action element.
	 */
	private String name;
	/**
	 * Starts as an empty ReportletInfo, so getReportletInfo is non-null until null is set
	 * explicitly.
	 */
	private ReportletInfo reportletInfo = new ReportletInfo();

	/**
	 * Return The Name of the action
	 * @return The Name of the action
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets The Name of the action
	 * @param name The Name of the action
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Retrun The Reportlet Input
	 * @return The Reportlet Input
	 */
	public ReportletInfo getReportletInfo() {
		return reportletInfo;
	}

	/**
	 * Sets The Reportet Input
	 * @param reportletInfo The Reportet Input
	 */
	public void setReportletInfo(ReportletInfo reportletInfo) {
		this.reportletInfo = reportletInfo;
	}

}
