package com.fr.report.core;

/**
 * Thrown when cells refer to each other in a cycle (a cell that is its own parent, a formula that
 * needs its own value), or when pagination cannot advance.
 */
public class DeathCycleException extends RuntimeException {

	/**
	 * Unchecked, so it passes through callers that do not declare it.
	 */
	public DeathCycleException(String message) {
		super(message);
	}
}
