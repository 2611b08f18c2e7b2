package com.fr.report.painter;

import java.io.Serializable;

/**
 * One piece of text of a bias line: the element type of BiasLine's lineElement array, which
 * nothing fills, so it holds nothing.
 */
class BiasLineElement implements Cloneable, Serializable {
}
