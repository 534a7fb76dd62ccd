/*
 * Reads voltage and current from two bench power supplies over VISA with SCPI queries, keeping one
 * open instrument handle per supply in static fields. Every reading method first calls the
 * matching finder when its field is null, so the first call searches for and opens the supply and
 * later calls reuse the handle until Complete closes both and clears the fields. The finders open
 * each VISA resource, send *IDN? and keep the one whose reply contains a fixed identity substring.
 * PSValues reads two channels per supply and returns raw replies, while the small getters return
 * one reply or null.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSsMeasure
{
    
    /**
     * Runs PSValues once and drops its array; every exception, including a NumberFormatException
     * from a non-numeric reply, is caught here so main ends silently.
     */
    public static void main( String[] args ) throws InterruptedException, MideRioException
    {
       try
       {
    PSValues();
       }
       catch (Exception e){}
    }
    
 /**
  * Logic supply handle shared by PSValues and the AVCC/DVCC getters; null means not yet found or
  * released by Complete, and makes the next call search again.
  */
 static MideRioInstrument logic_instrument= null;
 /**
  * Rails supply handle shared by PSValues and the rail getters, with the same rule that null
  * triggers a new search.
  */
 static MideRioInstrument rails_instrument= null;
    
       /**
        * Returns the eight raw reply strings in a fixed order: [0],[1] logic channel 2 voltage and
        * current; [2],[3] logic channel 3; [4],[5] rails channel 2; [6],[7] rails channel 3. It
        * returns null if either supply cannot be found or any query throws MideRioException. A reply
        * that is not a number makes Double.parseDouble throw NumberFormatException, which
        * propagates to the caller.
        */
       public static   String[] PSValues()  throws InterruptedException, MideRioException
           {  
    String[] PSs = new String[8]; 
     // Each supply is searched only while its field is null; if one is found and the other is not,
     // the found handle stays cached and the next call searches only for the missing one.
     if (PSsMeasure.logic_instrument==null)
         PSsMeasure.logic_instrument = getPsLogicinstrument();
     if (PSsMeasure.rails_instrument==null)
         PSsMeasure.rails_instrument = getPsRailsinstrument();
     // Returns before any query, so no partly filled array is ever returned for a missing supply.
     if (PSsMeasure.logic_instrument==null || PSsMeasure.rails_instrument==null )
        return null;
     
     //PowerSupply_LogicChannel2
     //PowerSupply_LogicChannel3
            try
             {
    // The raw reply is stored before parsing, so the array keeps the instrument's own text while
    // only the printout is reformatted.
    String SP1ch2_voltset  = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:VOLT? CH2");
            PSs[0]=SP1ch2_voltset;
    double CH2_Volts_Set=Double.parseDouble(SP1ch2_voltset);
    String SP1ch2_Current_Limit = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:CURR? CH2");
            PSs[1]=SP1ch2_Current_Limit;
    double SP1CH2_Curr_Set=Double.parseDouble(SP1ch2_Current_Limit);
    // %,.3f rounds to three decimals with locale grouping; for example a reply of 3.30049 prints
    // as 3.300 and 1234.5 as 1,234.500.
    String Vstring=String.format("%,.3f",CH2_Volts_Set);
    String Istring=String.format("%,.3f",SP1CH2_Curr_Set); 
    String PrintMsg = "PSLogic 4141 [0] CH2 AVCC  Voltage Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Vstring," Volts" );
    PrintMsg = "PSLogic 4141 [0] CH2 AVCC  Current Measurement " ; System.out.printf("%s %s %s \n",PrintMsg,Istring," Amps" );
    
    String SP1ch3_voltset  = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:VOLT? (@3)");
            PSs[2]=SP1ch3_voltset;
    double CH3_Volts_Set=Double.parseDouble(SP1ch3_voltset);
    String SP1ch3_Current_Limit = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:CURR? (@3)");
                 PSs[3]=SP1ch3_Current_Limit;
    double SP1CH3_Curr_Set=Double.parseDouble(SP1ch3_Current_Limit);
    Vstring=String.format("%,.3f",CH3_Volts_Set);
    Istring=String.format("%,.3f",SP1CH3_Curr_Set);
    PrintMsg = "PSLogic 4141 [0] CH3 DVCC  Voltage Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Vstring," Volts" );
    PrintMsg = "PSLogic 4141 [0] CH3 DVCC  Current Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Istring," Amps" );
    // After the channel 3 readings, channel 1 of the logic supply is sent VOLTAGE 1.0 and CURR .1,
    // so each PSValues call also writes these settings rather than only measuring.
    PSsMeasure.logic_instrument.write("VOLTAGE 1.0, (@1)");
    PSsMeasure.logic_instrument.write("CURR .1 , (@1)" );
       }
       catch(MideRioException ex)
{
    // Any MideRioException discards the whole array, even the entries already filled.
    ex.printStackTrace(); 
    return null;
}
       // Waits one second between the logic and rails blocks; an interrupt here propagates as
       // InterruptedException.
       Thread.sleep(1000 ); 
          try
    { 
              String  SP2ch2_voltset  = PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:VOLT? (@2)");
              PSs[4]=SP2ch2_voltset;
    double P2CH2_Volts_Set=Double.parseDouble(SP2ch2_voltset);
    String SP2ch2_Current_Limit =PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:CURR? (@2)");
                  PSs[5]=SP2ch2_Current_Limit;
    double P2CH2_Curr_Set=Double.parseDouble(SP2ch2_Current_Limit);     
    String Vstring=String.format("%,.3f",P2CH2_Volts_Set );
    String Istring=String.format("%,.3f",P2CH2_Curr_Set );
    String PrintMsg = "PSRails 3212 [2] CH2 10V   Voltage Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Vstring," Volts" );
    PrintMsg = "PSRails 3212 [2] CH2 10V   Current Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Istring," Amps" );

   String SP2ch3_voltset= PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:VOLT?  (@3)");
                   PSs[6]=SP2ch3_voltset;
    double P2CH3_Volts_Set=Double.parseDouble(SP2ch3_voltset);
    String SP2ch3_Current_Limit =PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:CURR?  (@3)");
                   PSs[7]=SP2ch3_Current_Limit;
    double P2CH3_Curr_Set=Double.parseDouble(SP2ch3_Current_Limit);  
    Vstring=String.format("%,.3f",P2CH3_Volts_Set);
    Istring=String.format("%,.3f",P2CH3_Curr_Set);  
    PrintMsg = "PSRails 3212 [2] CH3 10V   Voltage Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Vstring," Volts" );
    PrintMsg = "PSRails 3212 [2] CH3 10V   Current Measurement " ;System.out.printf("%s %s %s \n",PrintMsg,Istring," Amps" );
       }
       catch (MideRioException ex)
{
    // A rails failure also returns null, while both cached handles stay set for the next call.
    ex.printStackTrace(); 
    return null;
}
        // Reached only when all eight queries succeeded and every reply parsed as a number.
        return PSs;
    }
       
       /**
        * Sends *IDN? to every VISA resource and returns a handle to the last one whose reply
        * contains IDInst, or null if none matches. A resource that throws MideRioException while
        * probing is skipped. With zero resources it warns, the loop does
        * not run, and it returns null.
        */
       public static MideRioInstrument getPsLogicinstrument() throws InterruptedException, MideRioException
{
    MideRioResourceManager resourceManager = null;
   MideRioInstrument instrument=null;
    // Each call builds its own resource manager; UnsatisfiedLinkError, raised when a native
    // library cannot be linked, is caught alongside MideRioException and both end in null.
    try{ resourceManager = new MideRioResourceManager(); }
    catch(MideRioException ex){  System.err.println("getPsLogicinstrument  Couldn't open the default resource manager");  ex.printStackTrace();return null; }
    catch(UnsatisfiedLinkError err){  System.err.println("getPsLogicinstrument Couldn't load nivisa.dll");  err.printStackTrace();return null; }
      String[] resourceNames;
    try{ resourceNames = resourceManager.findResources(); }
    catch(MideRioException ex){
    System.err.println("getPsLogicinstrument Couldn't find any VISA resources");
    ex.printStackTrace();
    return null;
    }
    int foundCount = resourceNames.length;
    if (foundCount<1)
    System.err.println("getPsLogicinstrument Couldn't find any VISA resources");
    System.out.printf("getPsLogicinstrument Found %d VISA instrument(s):\n", foundCount);
      int Logic=-1; 
      
        final String IDInst="E36312A,MY59004141"; 
        int intIndex3=-1;
    for (int i=0; i<foundCount; i++)
    {
        MideRioInstrument tempinstrument = null;
        try
                {
                tempinstrument = resourceManager.openInstrument(resourceNames[i]);
                String strOrig3=tempinstrument.sendAndReceiveString("*IDN?");
                 // indexOf finds the identity text anywhere in the reply, so extra fields before
                 // or after it still match.
                 intIndex3=strOrig3.indexOf(IDInst);
                 if (intIndex3!=-1) 
                 {
                     System.out.println("PsLogic = Inst "+i);
                     Logic=i;
                     // The probe handle of the matching resource is the one returned.
                     if (instrument!=null) instrument.close();
                     instrument = tempinstrument;
                 }    
                 else tempinstrument.close();
                }    
     catch(MideRioException ex)
        {
    ex.printStackTrace(); 
    // The probe handle is closed after a failure unless it is already the kept match, so a failing
    // resource leaves nothing open and the search moves to the next index.
    if (tempinstrument!=null && tempinstrument!=instrument)
        try { tempinstrument.close(); } catch (Exception e) {}
}
    }//for
    // The manager is closed only when nothing matched; after a match it stays open alongside the
    // returned handle, which the caller closes, as Complete does.
    if (instrument==null) resourceManager.close();
    return instrument;
}
       
/**
 * Same search as getPsLogicinstrument but for a different identity substring: probes every VISA
 * resource with *IDN?, returns the last matching handle or null, closes non-matching and failing
 * probes, and leaves the manager open only when a match is returned.
 */
public static MideRioInstrument getPsRailsinstrument() throws InterruptedException, MideRioException
{
    MideRioResourceManager resourceManager = null;
   MideRioInstrument instrument=null;
    try{ resourceManager = new MideRioResourceManager(); }
    catch(MideRioException ex){  System.err.println("getPsRailsinstrument  Couldn't open the default resource manager");  ex.printStackTrace();return null; }
    catch(UnsatisfiedLinkError err){  System.err.println("getPsRailsinstrument Couldn't load nivisa.dll");  err.printStackTrace();return null; }
      String[] resourceNames;
    try{ resourceNames = resourceManager.findResources(); }
    catch(MideRioException ex){
    System.err.println("getPsRailsinstrument Couldn't find any VISA resources");
    ex.printStackTrace();
    return null;
    }
    int foundCount = resourceNames.length;
    if (foundCount<1)
    System.err.println("getPsRailsinstrument Couldn't find any VISA resources");
     System.out.printf("getPsRailsinstrument Found %d VISA instrument(s):\n", foundCount);
     int Rails=-1;
    
       final String IDInst="E36312A,MY59003212"; 
       
    for (int i=0; i<foundCount; i++)
    {
        int intIndex3;
        MideRioInstrument tempinstrument = null;
         try
                {
                tempinstrument = resourceManager.openInstrument(resourceNames[i]);
                String strOrig3=tempinstrument.sendAndReceiveString("*IDN?");
                 intIndex3=strOrig3.indexOf(IDInst);
                 if (intIndex3!=-1) 
                 {
                     System.out.println("PsLogic = Inst "+i);
                     Rails=i;
                     // A later match closes the earlier one, so at most one rails handle stays
                     // open.
                     if (instrument!=null) instrument.close();
                     instrument = tempinstrument;
                 }    
                 else tempinstrument.close();
                }    
     catch(MideRioException ex)
        {
    ex.printStackTrace(); 
    if (tempinstrument!=null && tempinstrument!=instrument)
        try { tempinstrument.close(); } catch (Exception e) {}
}
    }//for
    if (instrument==null) resourceManager.close();
    return instrument;
}

/**
 * Closes both cached handles and resets the fields so the next reading call searches again. Each
 * close has its own try, so a failure on the logic supply still lets the rails supply close; a
 * field whose close throws is left non-null.
 */
public static void Complete()
{
  try { if (PSsMeasure.logic_instrument!=null) {PSsMeasure.logic_instrument.close();PSsMeasure.logic_instrument=null;}} catch (Exception e){} 
  try { if (PSsMeasure.rails_instrument!=null) {PSsMeasure.rails_instrument.close();PSsMeasure.rails_instrument=null;}} catch (Exception e){}  
}   
    
/**
 * Returns the raw voltage reply of rails channel 3, the channel PSValues stores at indices 6 and
 * 7, finding the supply first if needed. Null means the supply was not found or the query threw,
 * since every exception from the query is swallowed.
 */
public static String GetPosRailV() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.rails_instrument==null)
        PSsMeasure.rails_instrument = getPsRailsinstrument();
    if (PSsMeasure.rails_instrument==null)
        return null;
    String PosRailVoltage=null;
    try{    PosRailVoltage = PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:VOLT? (@3)");}
    catch (Exception e){}
    return PosRailVoltage;
    }         
/**
 * Rails channel 2 voltage as raw text, with the same lazy lookup and null-on-failure rule as
 * GetPosRailV.
 */
public static String GetNegRailV() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.rails_instrument==null)
        PSsMeasure.rails_instrument = getPsRailsinstrument();
    if (PSsMeasure.rails_instrument==null)
        return null;
    String NegRailVoltage=null;
    try{    NegRailVoltage = PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:VOLT? (@2)");}
    catch (Exception e){}
    return NegRailVoltage;
    }  

/**
 * Rails channel 2 current as raw text; null on a missing supply or failed query.
 */
public static String GetNegRailI() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.rails_instrument==null)
        PSsMeasure.rails_instrument = getPsRailsinstrument();
    if (PSsMeasure.rails_instrument==null)
        return null;
    String NegRailVoltage=null;
    try{    NegRailVoltage = PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:CURR? (@2)");}
    catch (Exception e){}
    return NegRailVoltage;
    }  

/**
 * Rails channel 3 current as raw text; null on a missing supply or failed query.
 */
public static String GetPosRailI() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.rails_instrument==null)
        PSsMeasure.rails_instrument = getPsRailsinstrument();
    if (PSsMeasure.rails_instrument==null)
        return null;
    String PosRailI=null;
    try{    PosRailI = PSsMeasure.rails_instrument.sendAndReceiveString("MEAS:CURR? (@3)");}
    catch (Exception e){}
    return PosRailI;
    }  

/**
 * Logic channel 2 voltage as raw text, the reading PSValues stores at index 0, using the lazily
 * found logic handle; null on a missing supply or failed query.
 */
public static String AVCCV() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.logic_instrument==null)
        PSsMeasure.logic_instrument = getPsLogicinstrument();
    if (PSsMeasure.logic_instrument==null)
        return null;
    String AVCCV=null;
    try{    AVCCV = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:VOLT? (@2)");}
    catch (Exception e){}
    return AVCCV;
    }  

/**
 * Logic channel 2 current, index 1 in PSValues; null on failure.
 */
public static String AVCCI() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.logic_instrument==null)
        PSsMeasure.logic_instrument = getPsLogicinstrument();
    if (PSsMeasure.logic_instrument==null)
        return null;
    String AVCCI=null;
    try{    AVCCI = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:CURR? (@2)");}
    catch (Exception e){}
    return AVCCI;
    }  

/**
 * Logic channel 3 current, index 3 in PSValues; null on failure.
 */
public static String DVCCI() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.logic_instrument==null)
        PSsMeasure.logic_instrument = getPsLogicinstrument();
    if (PSsMeasure.logic_instrument==null)
        return null;
    String DVCCI=null;
    try{    DVCCI = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:CURR? (@3)");}
    catch (Exception e){}
    return DVCCI;
    } 

/**
 * Logic channel 3 voltage, index 2 in PSValues; null on failure.
 */
public static String DVCCV() throws InterruptedException, MideRioException
    {
    if (PSsMeasure.logic_instrument==null)
        PSsMeasure.logic_instrument = getPsLogicinstrument();
    if (PSsMeasure.logic_instrument==null)
        return null;
    String DVCCV=null;
    try{    DVCCV = PSsMeasure.logic_instrument.sendAndReceiveString("MEAS:VOLT? (@3)");}
    catch (Exception e){}
    return DVCCV;
    }     
    
}//end of class
