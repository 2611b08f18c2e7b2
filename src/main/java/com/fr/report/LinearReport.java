/*
 * Declares a WorkSheet subtype that adds no fields or methods of its own.
 */
package com.fr.report;

public class LinearReport extends WorkSheet {

}
