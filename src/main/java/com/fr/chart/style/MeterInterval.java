package com.fr.chart.style;

import java.awt.Color;
import java.io.Serializable;

/**
 * A value range of a meter chart, drawn as an arc on the dial: an outline arc in the outline
 * colour and width, and, when a background colour is set, the range filled in that colour.
 */
public class MeterInterval implements Serializable {

	private String label;
	private double beginValue;
	private double endValue;
	private Color outlineColor;
	/**
	 * Width of the outline arc, used together with outlineColor.
	 */
	private float outlineStrokeSize;
	private Color backgroundColor;

	/**
	 * An interval with no colours, so nothing of it is drawn until colours are given.
	 */
	public MeterInterval(String label, double beginValue, double endValue, float outlineStrokeSize) {
		this(label, beginValue, endValue, null, outlineStrokeSize, null);
	}

	/**
	 * Values and colours are stored as given: nothing checks that beginValue is below endValue,
	 * and either colour may be null.
	 */
	public MeterInterval(String label, double beginValue, double endValue,
			Color outlineColor, float outlineStrokeSize, Color backgroundColor) {
		this.label = label;
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.outlineColor = outlineColor;
		this.outlineStrokeSize = outlineStrokeSize;
		this.backgroundColor = backgroundColor;
	}

	public String getLabel() {
		return label;
	}

	public double getBeginValue() {
		return beginValue;
	}

	public double getEndValue() {
		return endValue;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public float getOutlineStrokeSize() {
		return outlineStrokeSize;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}
}
