/*
 * Turns text or bytes into a string of decimal numbers and back through RArrayList. NE calls
 * byteToBlocchi with 127, then encodeRSA with n and e, and joins the results. ND parses such a
 * string, then calls decodeRSA with n and d and blocchiToByte.
 */
package com.fr.base.core.util.tarray;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class RArrayUtils{

  public static String NE(String n, String e, String txt) {	
      
    byte[] testoInizialeInByte ;
    try{
    	// Every Java platform must support UTF-8, so the fallback to the default charset is not
    	// expected to run.
    	testoInizialeInByte= txt.getBytes("UTF-8");
    	
    }
    catch (UnsupportedEncodingException e1){
    	testoInizialeInByte= txt.getBytes();
    }
    return NE(n,e,testoInizialeInByte) ;
   
  }
                
  public static String NE(String n, String e, byte [] btyes) {

    int numeroByte=127;  //test numero di byte per blocchi
  
    byte[][] testoInizialeInBlocchi=RArrayList.byteToBlocchi(btyes,numeroByte);
  
    // n and e are parsed outside any try, so non-numeric input throws NumberFormatException to the
    // caller.
    BigInteger[] mesCriptato = RArrayList.encodeRSA(testoInizialeInBlocchi,new BigInteger(n), new BigInteger(e)) ;
    
    StringBuffer sb = new StringBuffer();
    
    for(int i=0; i< mesCriptato.length;i++){
    	// Every number, the last included, is followed by three spaces; ND's tokenizer treats a
    	// run of spaces as one separator.
    	sb.append(mesCriptato[i].toString()).append("   ");
    }
    
    return sb.toString();


}

  public static byte[] ND(String n, String d, String txt) {

    byte [] messaggioDecrInByte = null;
    StringTokenizer sottoStringhe;
    int numeroToken;
    BigInteger[] messaggioCodificatoInBigInteger; 
    byte  [][] messaggioDecrInBlocchi;
    try{
        sottoStringhe=new StringTokenizer(txt," ",false);
        numeroToken=sottoStringhe.countTokens();
        messaggioCodificatoInBigInteger =new BigInteger[numeroToken];
        for(int i=0;i< numeroToken;i++)
           messaggioCodificatoInBigInteger[i]=new BigInteger(sottoStringhe.nextToken());
   
        messaggioDecrInBlocchi=RArrayList.decodeRSA(messaggioCodificatoInBigInteger,new BigInteger(n),new BigInteger(d));
        messaggioDecrInByte=RArrayList.blocchiToByte(messaggioDecrInBlocchi);
    }catch(NumberFormatException e){}
  
     // Null means a NumberFormatException from a token, n or d was swallowed above.
     return   messaggioDecrInByte ;


}

}
