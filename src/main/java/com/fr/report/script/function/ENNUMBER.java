/*
 * Spells a number in English words using the same two-digit speller as the money function. Only
 * BigDecimal arguments are converted, and each one overwrites the previous result, so the last
 * BigDecimal wins. With none the result is an empty string, and an exception during conversion
 * gives "ERROR!".
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;

/**
 * 数字转换英文
 * 
 *  
 */
public class ENNUMBER extends AbstractFunction {

    /**
     * 执行函数
     * 
     *  
     */
    public Object run(Object[] args) {   
	String lsValue = "";
        if (args.length < 1)
        	return Primitive.ERROR_NAME;
        for (int i = 0; i < args.length; i++) {
            Object param = args[i];
            if (param instanceof BigDecimal) {
            	try {
            	    lsValue = NumberToEnglish((BigDecimal)param);
            	} 
            	catch (Exception ex) {
            	    lsValue = "ERROR!";
            	}
            }
	    }
	    return lsValue;    
    }
    
    /**
     * Integer division splits 47 into tens 40 and ones 7, giving FORTY SEVEN. Values below 20 go
     * straight to the ones switch, so 13 gives THIRTEEN and zero gives an empty string.
     */
    private String NumberToEnglish(java.math.BigDecimal ldNumber) throws Exception {
	String lsResult = "";
	int liSw = 0;
	int liGw = 0;
	// intValue truncates toward zero, so 45.9 is spelled FORTY FIVE.
	int liValue = ldNumber.intValue();
	
	if (liValue >= 20) {
	    liSw = (int) Math.floor(liValue / 10) * 10;
	    liGw = liValue - liSw;
	    switch (liSw) {
	    case 20:
		lsResult = "TWENTY";
		break;
	    case 30:
		lsResult = "THIRTY";
		break;
	    case 40:
		lsResult = "FORTY";
		break;
	    case 50:
		lsResult = "FIFTY";
		break;
	    case 60:
		lsResult = "SIXTY";
		break;
	    case 70:
		lsResult = "SEVENTY";
		break;
	    case 80:
		lsResult = "EIGHTY";
		break;
	    case 90:
		lsResult = "NINETY";
		break;
	    default:
	    }

	    // The separator is added only after a matched tens word, so 30 returns "THIRTY " with a
	    // trailing space.
	    if (lsResult.trim().length() > 0)
		lsResult = lsResult + " ";
	} else {
	    liGw = liValue;
	}

	switch (liGw) {
	case 1:
	    lsResult = lsResult + "ONE";
	    break;
	case 2:
	    lsResult = lsResult + "TWO";
	    break;
	case 3:
	    lsResult = lsResult + "THREE";
	    break;
	case 4:
	    lsResult = lsResult + "FOUR";
	    break;
	case 5:
	    lsResult = lsResult + "FIVE";
	    break;
	case 6:
	    lsResult = lsResult + "SIX";
	    break;
	case 7:
	    lsResult = lsResult + "SEVEN";
	    break;
	case 8:
	    lsResult = lsResult + "EIGHT";
	    break;
	case 9:
	    lsResult = lsResult + "NINE";
	    break;
	case 10:
	    lsResult = lsResult + "TEN";
	    break;
	case 11:
	    lsResult = lsResult + "ELEVEN";
	    break;
	case 12:
	    lsResult = lsResult + "TWELVE";
	    break;
	case 13:
	    lsResult = lsResult + "THIRTEEN";
	    break;
	case 14:
	    lsResult = lsResult + "FOURTEEN";
	    break;
	case 15:
	    lsResult = lsResult + "FIFTEEN";
	    break;
	case 16:
	    lsResult = lsResult + "SIXTEEN";
	    break;
	case 17:
	    lsResult = lsResult + "SEVENTEEN";
	    break;
	case 18:
	    lsResult = lsResult + "EIGHTEEN";
	    break;
	case 19:
	    lsResult = lsResult + "NINETEEN";
	    break;
	default:
	}
	return lsResult;
	}  
}
