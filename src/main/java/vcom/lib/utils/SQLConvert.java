/*
 * Turns Java values into SQL literal text and parses text back into numbers with fallback
 * defaults. Each literal kind (integer, float, boolean, string, date, date-time) has a core
 * overload. The String, Object and long overloads normalize their input and delegate to it.
 * Unparseable numbers and failed date conversions yield the literal NULL. A null Object gives 0
 * for integers and booleans, 0.0000 for floats and NULL for strings. Dates are formatted as
 * yyyy-MM-dd and date-times as yyyy-MM-dd HH:mm:ss, quoted unless the caller passes false.
 */
package vcom.lib.utils;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class SQLConvert {
    private static String ASPA = "'";
    private static String NULO = "NULL";
    private static String SepData = "-";
    private static String SepHora = ":";


    public static String Quoted(String txt) {
        // Doubles each single quote before wrapping, so it's becomes 'it''s'; a null txt throws.
        txt = txt.replace(ASPA,ASPA+ASPA);
        return ASPA+txt +ASPA;
    }

    /**
     * Drops the first inicio characters, then keeps at most tamanho; with inicio 0 and tamanho 3,
     * "abcdef" gives "abc".
     */
    private static String Copy(String inicial,int inicio,int tamanho){
        if (inicio > 0)
            inicial = inicial.substring(inicio);
        if (inicial.length() > tamanho)
            inicial = inicial.substring(0,tamanho);
        return inicial;
    }

    public static String SqlInt(int obj){
        return Integer.toString(obj);
    }

    public static String SqlInt(String obj){
        try {
            // Integer.valueOf rejects decimals and surrounding spaces, so "12" gives 12 while
            // "1.5" or " 7" give NULL.
            return SqlInt(Integer.valueOf(obj).intValue());
        } catch (Exception e) {
            return NULO;
        }
    }

    public static String SqlInt(Object obj){
        if (obj == null)
            return "0";

        return SqlInt(obj.toString());
    }

    public static String SqlFloat(Float obj){
        return Float.toString(obj).replace(",", ".");
    }

    public static String SqlFloat(Double obj){
        return Double.toString(obj).replace(",", ".");
    }

    public static String SqlFloat(String obj){
        try {
            // Double.valueOf accepts exponents and surrounding whitespace, so "1e3" becomes
            // 1000.0.
            return SqlFloat(Double.valueOf(obj));
        } catch (Exception e) {
            return NULO;
        }        
    }

    public static String SqlFloat(Object obj){
        if (obj == null)
            return "0.0000";

        return SqlFloat(obj.toString());
    }

    public static String SqlBool(String txt){
        if (txt.length() > 0){
            // Only the first character decides: S, V or T in either case, or a digit 1 to 9, gives
            // 1, so "10" and "Sim" are true while "0" and "N" are false.
            if ((txt.substring(0,1).equalsIgnoreCase("S")) || (txt.substring(0,1).equalsIgnoreCase("V")) || (txt.substring(0,1).equalsIgnoreCase("T"))
                    || (txt.substring(0,1).equals("1")) || (txt.substring(0,1).equals("2")) || (txt.substring(0,1).equals("3")) || (txt.substring(0,1).equals("4")) || (txt.substring(0,1).equals("5")) 
                    || (txt.substring(0,1).equals("6")) || (txt.substring(0,1).equals("7")) || (txt.substring(0,1).equals("8")) || (txt.substring(0,1).equals("9")))
                return "1"; //Default SQLite
            else
            	return "0";
        } else {
            return "0";
        }
    }
    
    public static String SqlBool(boolean txt){
        if (txt)
            return "1"; //Default SQLite
        else
        	return "0";
    }

    public static String SqlBool(int txt){
    	// Any nonzero value, negatives included, maps to 1.
    	return SqlBool((txt != 0));
    }
    
    public static String SqlBool(Object txt){
        if (txt == null)
            return "0"; //Default SQLite
        else
            return SqlBool(txt.toString());
    }

    public static String SqlStr(String obj){
    	return Quoted(obj);
    }

    public static String SqlStr(int obj){
        // Boxes the int so the Object overload quotes its decimal text, e.g. 42 becomes '42'.
        return SqlStr(Integer.valueOf(obj));
    }

    public static String SqlStr(Object obj){
        if (obj == null)
            return NULO;
        else
            return SqlStr(obj.toString());
    }

    public static String SqlStr(String txt, int tamanho){
        // A tamanho of 0 or less means no limit; otherwise the text is cut before quoting, so
        // ("abcdef", 3) gives 'abc'.
        if (tamanho >  0){
            return SqlStr(Copy(txt,0,tamanho));
        }
        else {
            return SqlStr(txt);
        }
    }

    public static String SqlDate(Calendar data, boolean quoted){

    	String txt = DateFormatUtils.format(data, "yyyy" + SepData + "MM" + SepData + "dd");

    	
    	if (quoted) 
    		txt = ASPA+txt+ASPA;

    	return txt;
    }  
    	
    public static String SqlDate(Calendar data){
    	return SqlDate(data,true);
    }
    
    public static String SqlDate(long data, boolean quoted){
        try {
            return SqlDate(Utils.getCalendar(data),quoted);
        } catch (Exception e) {
            return NULO;
        }
    }
    
    public static String SqlDate(long data){
    	return SqlDate(data,true);
    }

    public static String SqlDateTime(Calendar data, boolean quoted){

    	String txt = DateFormatUtils.format(data, "yyyy" + SepData + "MM" + SepData + "dd"
    			+ " HH" + SepHora + "mm" + SepHora + "ss");
     	
    	if (quoted) 
    		txt = ASPA+txt+ASPA;

    	return txt;

    }
    
    public static String SqlDateTime(Calendar data){
    	return SqlDateTime(data,true);
    }
    
    public static String SqlDateTime(long data,boolean quoted){
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(data);
            return SqlDateTime(c, quoted);
        } catch (Exception e) {
            return NULO;
        }
    }
    
    public static String SqlDateTime(long data){
    	return SqlDateTime(data,true);
    }

    public static int ToIntDef(String texto,int padrao) {
        try {
            // The empty-string test compares references; an empty string that is a different
            // instance still ends at padrao because Integer.valueOf("") throws, as does null.
            texto = (texto == "") ? String.valueOf(padrao) : texto;
            return Integer.valueOf(texto);
        } catch (Exception e) {
            return padrao;
        }
    }

    public static int ToIntDef(String texto){
       return ToIntDef(texto,0);
    }

    public static int ToIntDef(Object txt, int padrao){
	if (txt == null)
	    return padrao;
	else
	    return ToIntDef(txt.toString(), padrao);
    }

    public static int ToIntDef(Object txt){
	if (txt == null)
	    return 0;
	else
	    return ToIntDef(txt.toString(),0);
    }

    public static Double ToFloatDef(String txt, Double padrao){
	try {
	    txt = (txt == "") ? String.valueOf(padrao) : txt;
	    return Double.valueOf(txt);
	} catch (Exception e) {
	    return padrao;
	} 
    }

    public static Double ToFloatDef(String txt){
	return ToFloatDef(txt,0.0D);
    }

    public static Double ToFloatDef(Object txt, Double padrao){
	if (txt == null)
	    return padrao;
	else
	    return ToFloatDef(txt.toString(),padrao);
    }

    public static Double ToFloatDef(Object txt){
	if (txt == null)
	    return 0.0D;
	else
	    return ToFloatDef(txt.toString(),0.0D);
    }

}
