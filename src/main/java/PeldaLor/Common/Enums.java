/*
 * Groups the program's enumerations with two shared helpers: ToStrings turns any array of values
 * into their toString names for use as choice lists, and GetMetricCoef maps a prefixed unit to a
 * scale factor. Most enums expose a static ToStrings built on that helper, some with a
 * toStringArray alias. eMATH_SYMBOL and eStatus carry a numeric code and a text detail, and keep
 * code-keyed lookup maps filled by their static blocks. eStatus constants are shared singletons
 * whose Detail and attached result can be changed by callers, so whatever one caller sets is seen
 * by every later user of that constant.
 */
package PeldaLor.Common;

import java.util.HashMap;
import java.util.Map;

public class Enums {
  
  /**
   * Builds a parallel array with one string per value in the same order, so index i in the result
   * matches values()[i]; an empty array gives an empty result.
   */
  public static <T> String[] ToStrings(T[] enum_values) {
	String[] enum_strings = new String[enum_values.length];
	for(int i=0; i<enum_values.length; i++) {
	  enum_strings[i] = enum_values[i].toString();	
	}
	return enum_strings;
  }
  
  public static double GetMetricCoef(String metric_unit, String base_unit) {
	double coef = 1.0; 
	// Splits metric_unit on base_unit, which is read as a regular expression, and takes the piece
	// before it as the prefix: "mV" with "V" gives ["m"] and 0.001, and "MHz" with "Hz" gives
	// 1E06. An unknown prefix, no prefix, or a base that does not occur all leave the 1.0 default.
	String[] metric = metric_unit.split(base_unit);
	// Covers metric_unit equal to base_unit: String.split drops trailing empty strings, so
	// "V".split("V") has no elements.
	if(metric.length > 0) {
	  // Prefix letters are compared case-sensitively, so "K" is recognized but "k" is not.
	  if(     metric[0].equals(eMETRIC.n.toString()) ) coef = 1e-09;
      else if(metric[0].equals(eMETRIC.u.toString()) ) coef = 1e-06;
      else if(metric[0].equals(eMETRIC.m.toString()) ) coef = 0.001;
      else if(metric[0].equals(eMETRIC.K.toString()) ) coef = 1000.0;
      else if(metric[0].equals(eMETRIC.M.toString()) ) coef = 1E06;
      else if(metric[0].equals(eMETRIC.G.toString()) ) coef = 1E09;
    }
	return coef;
  }
  
  public enum ePCInterface {
    UART, USB_CDC, USB_HID, SOCKET_SERVER, SOCKET_CLIENT;
    public static String[] ToStrings() {return Enums.ToStrings(ePCInterface.values());}
  }
  public enum eDeviceInterface {
    GPIO, I2C, SPI;
    public static String[] ToStrings() {return Enums.ToStrings(eDeviceInterface.values());}
  }
  // for the index number.
  public enum eGet {  
    REF, COPY;
  }
  public enum eUnit {
    V, A, Hz, Vpp, Codes, LSB, dBm, dBFS, dB;
    public static String[] ToStrings() {return Enums.ToStrings(eUnit.values());}
  }  
  public enum eMETRIC {
    NONE, n, u, m, K, M, G;
    public static String[] ToStrings() {return Enums.ToStrings(eMETRIC.values());}
  }  
  
  public enum eLOGIC_OPERATOR {
	NOT_SELECTED, INVERT, AND, OR, END;
    public static String[] ToStrings() {return Enums.ToStrings(eLOGIC_OPERATOR.values());}
  }
  public enum eMATH_SYMBOL {
    NOT_SELECTED (0, "NOT_SELECTED"), 
    EQUAL_TO(1, "=="), 
	NOT_EQUAL_TO(2, "!="), 
	LESS_THAN_EQUAL_TO(3, "<="), 
	GREATER_THAN_EQUAL_TO(4, ">="), 
	LESS_THAN(5, "<"), 
	GREATER_THAN(6, ">");

    public final Integer Code;
    public final String Detail;

    /**
     * Both maps are keyed by Code and filled once in the static block below; enum static fields
     * are initialized after all constants exist, which is why values() can be used there.
     */
    private static final Map<Integer, eMATH_SYMBOL> vCODES = new HashMap<>();
    private static final Map<Integer, String> vDETAILS = new HashMap<>();
    
    static {
      for(eMATH_SYMBOL symbol: values()) {
    	vCODES.put(symbol.Code, symbol);
        vDETAILS.put(symbol.Code, symbol.Detail);
      }
    }

    eMATH_SYMBOL(Integer code, String detail) { Code = code; Detail = detail; }
    /**
     * Returns null, not NOT_SELECTED, for a code outside 0 to 6.
     */
    public static eMATH_SYMBOL getEnum(int code) { return vCODES.get(code);}
    /**
     * Finds the symbol by a linear scan of vDETAILS, so "<=" gives LESS_THAN_EQUAL_TO; a string
     * that fails Utils.IsStringValid or matches no entry falls back to NOT_SELECTED.
     */
    public static eMATH_SYMBOL getEnum(String detail) {
      if(Utils.IsStringValid(detail)) {
        for (Map.Entry<Integer, String> pair: vDETAILS.entrySet()) {
          if(pair.getValue().equals(detail)) return vCODES.get(pair.getKey());
        }
      }
      return NOT_SELECTED;
    }
    public static String getDetail(int code) {return vDETAILS.get(code);}
    /**
     * Returns the operator texts such as "==" in declaration order, whereas ToStrings below
     * returns the constant names such as EQUAL_TO.
     */
    public static String[] DetailToStrings() {
      eMATH_SYMBOL[] symbols = eMATH_SYMBOL.values();
      String[] details = new String[symbols.length];
      for(int i=0; i<symbols.length; i++) {
        details[i] = symbols[i].Detail;
      }
      return details;
    }
    public static String[] ToStrings() {return Enums.ToStrings(eMATH_SYMBOL.values());}
  }

  public enum eStatus {
	UART_FAILURE(-2, "Failure during UART operation."),  
    FAILURE(-1, "Failure"),
    SUCCESS(0, "Success");      
      
    public final int Code;
    public String Detail;
    /**
     * Per-constant slot for a payload returned with a status; because each constant is a single
     * shared instance, a result set by one call stays attached until another SetResult replaces
     * it.
     */
    private Object vResult = null;

    private static final HashMap<Integer, eStatus> vCODES  = new HashMap<>();
    /**
     * Keeps each constant's detail text as constructed; Detail may be reassigned later, but this
     * map is written only in the static block, so getDetail and getTheStatusWithMoreDetails still
     * see the original text.
     */
    private static final HashMap<Integer, String> vDETAILS = new HashMap<>();
    
    static {
      for(eStatus err: eStatus.values()) {
      	vCODES.put(err.Code, err);
        vDETAILS.put(err.Code, err.Detail);
      }
    }
    
    eStatus(int code, String detail)             {Code = code;   Detail = detail;}  
    
    public Object GetResult() {return vResult;}
    public void   SetResult(Object result) {vResult = result;}
    
    public static eStatus getTheStatusWithResult(eStatus the_status, Object result) {
      the_status.SetResult(result);	
      return the_status;
    }
    
    /**
     * Gives the numeric code as text, e.g. "-1" for FAILURE.
     */
    public String Code2String()                  {return Integer.toString(Code);}
    /**
     * Returns null for an unmapped code such as -3.
     */
    public static eStatus getEnum(int code)      {return vCODES.get(code);}    
    public static String  getDetail(int code)    {return vDETAILS.get(code);}

    public static eStatus getTheStatusWithMoreDetails(eStatus the_status, String more_details) {
      // This appends to the Detail text from class initialisation, so repeated calls replace the
      // extra text on the shared constant rather than piling it up.
      the_status.Detail = vDETAILS.get(the_status.Code)+more_details;	
      return the_status;
    }
    
    private static eStatus vGetTheStatusWithNewDetails(eStatus the_status, String new_details) {
      the_status.Detail = new_details;
      return the_status;
    }

    /**
     * Replaces Detail outright, so the original text is gone from the constant; getDetail still
     * returns it from vDETAILS, and a later getTheStatusWithMoreDetails rebuilds from it.
     */
    public static eStatus getTheStatusWithDetails(eStatus the_status,final String details) {
      return vGetTheStatusWithNewDetails(the_status, details);
    }
  }
  
  public enum eSwitch { 
    ON, OFF;
    public static String[] ToStrings() {return Enums.ToStrings(eSwitch.values());}
  }
  public enum eLogic {
    True, False;
    public static String[] ToStrings()   {return Enums.ToStrings(eLogic.values());}
    /**
     * Alias of ToStrings; for eLogic it gives {"True", "False"}.
     */
    public static String[] toStringArray() {return ToStrings();}
  }
  public enum ePolarity {
    Signed, Unsigned;
    public static String[] ToStrings()   {return Enums.ToStrings(ePolarity.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  
  public enum eUnitTemp {
    deg_C, deg_F;
    public static String[] ToStrings()   {return Enums.ToStrings(eUnitTemp.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  public enum eUnitVolt {
    Volts, mVolts;
    public static String[] ToStrings()   {return Enums.ToStrings(eUnitVolt.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  public enum eUnitCurrent {
    Amps, mAmps, uAmps, nAmps;
    public static String[] ToStrings()   {return Enums.ToStrings(eUnitCurrent.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  
  public enum eUnitFrequency {
    MHz, KHz, Hz;
    public static String[] ToStrings()   {return Enums.ToStrings(eUnitFrequency.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  
  public enum eBaudRate {
    bps;
    public static String[] ToStrings()   {return Enums.ToStrings(eBaudRate.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  
  public enum eTimePeriod {
    MilliSeconds, Seconds, Minutes, Hours;
    public static String[] ToStrings()   {return Enums.ToStrings(eTimePeriod.values());}
    public static String[] toStringArray() {return ToStrings();}
  }
  
}
