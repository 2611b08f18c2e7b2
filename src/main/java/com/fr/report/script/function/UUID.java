/*
 * Returns a random UUID string from java.util.UUID in the 36-character dashed form. When the first
 * argument is the Integer 32 or the String "32", it returns the 32 hex digits with the dashes
 * removed.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

/**
 * UUID function.
 */

public class UUID extends AbstractFunction{

	public UUID(){
		super();
	}

	
	public Object run(Object[] args){
		if(args.length == 0){
			return java.util.UUID.randomUUID().toString();
		}
		
		if(args.length > 0){
			Object digit = args[0];
			
			// A Long 32 or a Double 32.0 is neither Integer nor String, so it takes the dashed
			// form.
			if(digit instanceof Integer){
				if(((Integer)digit).equals(new Integer(32))){
				  return java.util.UUID.randomUUID().toString().replaceAll("-","");	
				}				
			}
			else if(digit instanceof String){
				if(digit.toString().equals("32")){
				  return java.util.UUID.randomUUID().toString().replaceAll("-","");	
				}				
			}
			else{
				return java.util.UUID.randomUUID().toString();
			}			
		}
		
		return java.util.UUID.randomUUID().toString();
	}
}
