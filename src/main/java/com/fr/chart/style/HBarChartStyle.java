/*
 * A bar style whose constructor turns the horizontal flag on; copying into another horizontal bar
 * style keeps that flag on.
 */
package com.fr.chart.style;

public class HBarChartStyle extends BarChartStyle {
	
	public HBarChartStyle(){
		setIsHorizontal(true);
	}

    public void copyPropertiesTo(AbstractChartStyle style){
        super.copyPropertiesTo(style);
        if(style instanceof HBarChartStyle){
        	((HBarChartStyle)style).setIsHorizontal(true);
        }        
    }
}
