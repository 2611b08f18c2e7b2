/*
 * Spells a number as uppercase English money words. run converts each BigDecimal, Double, Integer
 * or Long argument with MoneyToEnglish. That method peels the integer part into a hundred-millions
 * digit, a millions pair, a hundred-thousands digit, a thousands pair, a hundreds digit and a
 * final pair. It spells each nonzero piece with NumberToEnglish and appends any fraction as cents.
 * Values of a billion or more come back as a mask of asterisks.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;

/**
 * 数字转换美金大写
 * 
 *  
 */
public class ENMONEY extends AbstractFunction {

    /**
     * 执行函数
     *  
     */
    public Object run(Object[] args) {
	String lsValue = "";
	if (args.length < 1)
	    return Primitive.ERROR_NAME;
	// Every argument is converted but only the last BigDecimal, Double, Integer or Long one survives; other types
	// leave the previous value, so none gives an empty string.
	for (int i = 0; i < args.length; i++) {
	    Object param = args[i];
	    if (param instanceof BigDecimal) {
		try {
		    lsValue = MoneyToEnglish((BigDecimal) param);
		} catch (Exception ex) {
		    lsValue = "ERROR!";
		}
	    }
	    if (param instanceof Double) {
		try {
		    // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes slightly more
		    // than 0.1. The cents rounding below brings it back to TEN.
		    BigDecimal ldTemp = new java.math.BigDecimal(((Double) param)
			    .doubleValue());
			    lsValue = MoneyToEnglish(ldTemp);
		} catch (Exception ex) {
		    lsValue = "ERROR!";
		}
	    }
	    if (param instanceof Integer || param instanceof Long) {
		try {
		    lsValue = MoneyToEnglish(BigDecimal.valueOf(((Number) param).longValue()));
		} catch (Exception ex) {
		    lsValue = "ERROR!";
		}
	    }
	}
	return lsValue;
    } 
    
    private String MoneyToEnglish(java.math.BigDecimal ldNumber) throws Exception {
	String lsResult = "";
	if (ldNumber == null)
	    return null;	    
	String lsSz = ldNumber.toString().trim();	    
	int liLength = lsSz.length();
	int liMid = 0;
	int liLeft = 0;
	int liRight = 0;
	int liNum = 0;
	liMid = lsSz.indexOf(".");

	// liLeft ends up as the number of digits after the point and liRight as the number before it.
	// With no point, liLeft is the whole length and liRight is 0.
	if (liMid > 0) {
	    liLeft = liLength - liMid - 1;    
	    liRight = liLength - liLeft - 1;    
	} else {
	    liLeft = liLength;
	    liRight = 0;
	}

	java.math.BigDecimal ldTemp = ldNumber;
	// Rounding mode 1 is ROUND_DOWN, so each divide keeps only the whole count of the unit. For
	// example, 1234567.89 / 100000000 gives 0.
	liNum = ldTemp.divide(new java.math.BigDecimal(100000000), 0, 1).intValue();
	// At 1,000,000,000 and above the text is only stars: liLeft of them, a point, then liRight of
	// them. For example, 1234567890.12 gives two stars, a point and ten stars.
	if (liNum > 9) {
	    for (int i = 1; i <= liLeft; i++)
		lsResult = lsResult + "*";	
	    lsResult = lsResult + ".";
	    for (int i = 1; i <= liRight; i++)
		lsResult = lsResult + "*";	    
	} else {

	    boolean lbFlag1 = false;
	    boolean lbFlag2 = false;

	    // 计算百家数
	    if (liNum > 0) {
		lsResult =  lsResult
			  + this.NumberToEnglish(new java.math.BigDecimal(liNum))
			  + " "
			  + "HUNDRED"
			  + " ";
		lbFlag1 = true;
	    }

	    // 计算十家数
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum * 100000000).negate());
	    liNum = ldTemp.divide(new java.math.BigDecimal(1000000), 0, 1).intValue();
	    if (liNum > 0) {
		lsResult = lsResult
			 + this.NumberToEnglish(new java.math.BigDecimal(liNum)) + " ";
		lbFlag2 = true;
	    }

	    // MILLION is written when either the hundred-millions digit or the millions pair is
	    // nonzero, so 300000000 reads THREE HUNDRED MILLION.
	    if (lbFlag1 || lbFlag2) {
		lsResult = lsResult + "MILLION" + " ";
	    }

	    // 计算十万家数
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum * 1000000).negate());
	    liNum = ldTemp.divide(new java.math.BigDecimal(100000), 0, 1).intValue();

	    if (liNum > 0) {
		lsResult =  lsResult
			  + this.NumberToEnglish(new java.math.BigDecimal(liNum))
			  + " "
			  + "HUNDRED"
			  + " ";
		// Both flags are reassigned here and below, so the THOUSAND test sees only the
		// hundred-thousands digit and the thousands pair, not the million groups.
		lbFlag1 = true;
	    } else {
		lbFlag1 = false;
	    }

	    // 计算千家数
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum * 100000).negate());
	    liNum = ldTemp.divide(new java.math.BigDecimal(1000), 0, 1).intValue();
	    if (liNum > 0) {
		lsResult = lsResult + this.NumberToEnglish(new java.math.BigDecimal(liNum))
			 + " ";
		lbFlag2 = true;
	    } else {
		lbFlag2 = false;
	    }

	    if (lbFlag1 || lbFlag2) {
		lsResult = lsResult + "THOUSAND" + " ";
	    }

	    // 计算百家数
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum * 1000).negate());
	    liNum = ldTemp.divide(new java.math.BigDecimal(100), 0, 1).intValue();

	    if (liNum > 0) {
		lsResult = lsResult + this.NumberToEnglish(new java.math.BigDecimal(liNum))
			 + " "
			 + "HUNDRED"
			 + " "; 
	    }

	    // 计算个十家数
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum * 100).negate());
	    liNum = ldTemp.divide(new java.math.BigDecimal(1), 0, 1).intValue();
	    if (liNum > 0) {
		lsResult = lsResult + this.NumberToEnglish(new java.math.BigDecimal(liNum));
	    }

	    // If nothing was written before the cents, the integer part is zero, so 0.5 becomes ZERO
	    // AND CENTS FIFTY.
	    if (lsResult.trim().length() == 0) {
		lsResult = "ZERO";
	    }

	    // What remains is the fraction, which is scaled by 100 and rounded half up to whole cents.
	    // Thus 1234567.89 ends as ONE MILLION TWO HUNDRED THIRTY FOUR THOUSAND FIVE HUNDRED SIXTY
	    // SEVEN AND CENTS EIGHTY NINE.
	    ldTemp = ldTemp.add(new java.math.BigDecimal(liNum).negate());
	    if (ldTemp.compareTo(new java.math.BigDecimal(0)) > 0) {
		lsResult = lsResult + " " + "AND CENTS" + " ";
		ldTemp = ldTemp.multiply(new java.math.BigDecimal(100));
		ldTemp = ldTemp.divide(new java.math.BigDecimal(1), 0,
			java.math.BigDecimal.ROUND_HALF_UP);
		lsResult = lsResult + this.NumberToEnglish(ldTemp);
	    }
	}
	return lsResult;
    }

    /**
     * Spells a value from 1 to 99 as a tens word and a ones word. Zero gives an empty string, and
     * an exact multiple of ten keeps a trailing space, so 40 gives "FORTY ".
     */
    private String NumberToEnglish(java.math.BigDecimal ldNumber) throws Exception {
	String lsResult = "";
	int liSw = 0;
	int liGw = 0;
	// intValue truncates, so 45.9 would be spelled FORTY FIVE.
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
