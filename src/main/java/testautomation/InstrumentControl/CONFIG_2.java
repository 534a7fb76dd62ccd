/*
 * Builds a table of known bench instruments by polling two VISA resource lists and checking each
 * reply to the standard *IDN? identification query against fixed identity strings. configfunct
 * opens two resource managers. It takes the first list from findResources and the second from
 * findResources2, then opens each resource in turn and records matches in arrays indexed by one
 * combined slot number shared by both lists. It returns one "model;serial" label per slot. It
 * returns null when either manager or either list cannot be obtained, after closing whichever
 * managers were already open. main calls configfunct twice and ignores both the results and any
 * exception.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;

public class CONFIG_2 {

    /**
     * Capacity of every per-slot array; a combined slot at or above it throws
     * ArrayIndexOutOfBoundsException, which the scan loops catch per resource.
     */
    private static int NumberOfResources = 8;

    public static void main(String[] args) throws InterruptedException, MideRioException {

        String [] teststringlist = new String[NumberOfResources];

        // Any exception from either call is swallowed, so a failure shows only what configfunct
        // itself printed.
        try{
            teststringlist = configfunct();
            teststringlist = configfunct();
        }catch (Exception e){
        }

    }

    /**
     * Each call opens and closes its own managers and instruments, so repeated calls share no
     * state; the returned array always has NumberOfResources entries, with null marking an
     * unmatched slot.
     */
    public static String[] configfunct() throws InterruptedException, MideRioException {


        miderio.MideRioResourceManager resourceManager1;

        try {
            resourceManager1 = new miderio.MideRioResourceManager();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't open the default resource manager");
            ex.printStackTrace();
            return null;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("Couldn't load nivisa.dll");
            err.printStackTrace();
            return null;
        }

        // The second manager is opened before any lookup; if it fails, the first manager is closed
        // before null is returned.
        miderio.MideRioResourceManager resourceManager2;

        try {
            resourceManager2 = new miderio.MideRioResourceManager();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't open the default resource manager");
            ex.printStackTrace();
            resourceManager1.close();
            return null;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("Couldn't load nivisa.dll");
            err.printStackTrace();
            resourceManager1.close();
            return null;
        }


        String [] resourceNames;

        try {
            resourceNames = resourceManager1.findResources();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't find any VISA resources");

            ex.printStackTrace();
            resourceManager1.close();
            resourceManager2.close();
            return null;
        }

        String [] resourceNames2;

        try {
            // The second list comes from findResources2 rather than findResources, and its entries
            // are given slots after the first list's.
            resourceNames2 = resourceManager2.findResources2();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't find any VISA resources");

            ex.printStackTrace();
            resourceManager1.close();
            resourceManager2.close();
            return null;
        }

        int foundCount1 = resourceNames.length;
        int foundCount2 = resourceNames2.length;
        // Combined count is every first-list entry plus the second list minus one, matching the
        // second loop, which starts at index 1. With 3 and 4 entries it is 6, covering slots 0 to
        // 5. It is used only as the total in the printed listing and as the bound of the final
        // table loop.
        int foundCount = foundCount1 + foundCount2 - 1;


        // An empty list on either side ends the call with null after both managers are closed.
        if (foundCount1 < 1 | foundCount2 < 1 ) {
            System.err.println("Couldn't find any VISA resources");
            resourceManager1.close();
            resourceManager2.close();
            return null;
        }

        // The heading reports only the first list's count.
        System.out.printf( "Inst_Poll Found %d VISA instrument(s):\n", foundCount1);



        // Slot number of each recognised instrument, -1 while unmatched; a later resource whose
        // reply also matches overwrites the earlier value.
        int PSRails_3212 = -1;
        int PSLogic_4141 = -1;
        int GEN1 = -1;
        int DVM = -1;
        int Keithley_switch = -1;
        int KL_filter = -1 ;
        int TEMP = -1;
        String [][] dataTable1;


        // Indexed by combined slot; Recourcesinfo1 holds vendor, model, identity and version for
        // each match and is the source for dataTable1.
        InstrumentsInfo1[] Recourcesinfo1 = new InstrumentsInfo1[NumberOfResources];
        InstrumentsInfo2[] Recourcesinfo2 = new InstrumentsInfo2[NumberOfResources];

        // Each matched slot gets a fixed "model;serial" label that uses a semicolon where the
        // reply has a comma.
        String [] ReturnInstrumentId = new String [NumberOfResources];

        // The outer loop runs exactly once.
        for (int loop_cntr = 0; loop_cntr < 1; loop_cntr++) {

            for (int i = 0; i < foundCount1; ++i) {

                try {
                    // The finally below closes the probed instrument before the catch runs,
                    // including when a slot write overflows the arrays.
                    miderio.MideRioInstrument instrument = resourceManager1.openInstrument(resourceNames[i]);
                    try {



                    String IDInst = "E36312A,MY59004141";
                    // Each check re-sends *IDN? and tests whether its fixed string appears
                    // anywhere in the reply. The checks are independent, so a reply matching
                    // several strings writes the same slot several times and the last write wins.
                    String strOrig = instrument.sendAndReceiveString("*IDN?");
                    int intIndex = strOrig.indexOf(IDInst)  ;
                    if (intIndex != -1){
                       PSLogic_4141  = i;
                        // The version field comes from a further SYSTem:VERSion? query; first-list
                        // slots equal the list index, so an index of 8 or more throws
                        // ArrayIndexOutOfBoundsException here.
                        Recourcesinfo1[PSLogic_4141] = new InstrumentsInfo1(PSLogic_4141,"KEYSIGHT TECHNOLOGIES","E36312A","MY59004141",instrument.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[PSLogic_4141] = "E36312A;MY59004141";
                    }

                    String IDInst2 = "E36312A,MY59003212";
                    String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                    int intIndex2 = strOrig2.indexOf(IDInst2)  ;
                    if (intIndex2 != -1) {
                        PSRails_3212 = i;
                        Recourcesinfo1[PSRails_3212] = new InstrumentsInfo1(PSRails_3212,"KEYSIGHT TECHNOLOGIES","E36312A","MY59003212",instrument.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[PSRails_3212] = "E36312A;MY59003212";
                    }

                    String IDInst3 = "SMA100A,1400.0000k02/100069";
                    String strOrig3 = instrument.sendAndReceiveString("*IDN?");
                    int intIndex3 = strOrig3.indexOf(IDInst3)  ;
                    if (intIndex3 != -1) {
                        GEN1 = i;
                        Recourcesinfo1[GEN1] = new InstrumentsInfo1(GEN1,"Rohde&Schwarz","SMA100A","1400.0000k02/100069",instrument.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[GEN1] = "SMA100A;1400.0000k02/100069";
                    }

                    // Only positions 0 to 2 of the first list get a listing line, printed as index
                    // / foundCount and the raw reply.
                    if (i == 0){
                        System.out.printf( "%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));}
                    if (i == 1){
                        System.out.printf( "%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));}
                    if (i == 2){
                        System.out.printf( "%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));}


                    } finally {
                        instrument.close();
                    }
                } catch (miderio.MideRioException | ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }


        }


        for (int loop_cntr = 0; loop_cntr < 1; loop_cntr++) {

            // Starts at index 1, so entry 0 of the second list is not probed.
            for (int i = 1; i < foundCount2; ++i) {

                try {
                    miderio.MideRioInstrument instrument2 = resourceManager2.openInstrument(resourceNames2[i]);
                    try {

                    String IDInst = "KEITHLEY INSTRUMENTS INC.,MODEL SYSTEM 46, 1151852, A02";
                    String strOrig = instrument2.sendAndReceiveString("*IDN?");
                    int intIndex = strOrig.indexOf(IDInst)  ;
                    if (intIndex != -1) {
                        // Second-list slots follow the first list. With foundCount1 = 3, i = 1
                        // maps to slot 3. A slot of NumberOfResources or more throws
                        // ArrayIndexOutOfBoundsException, which the handler prints before going on
                        // with the next resource.
                        Keithley_switch = i + foundCount1 -1;
                        Recourcesinfo1[Keithley_switch] = new InstrumentsInfo1(Keithley_switch,"KEITHLEY INSTRUMENTS INC","MODEL SYSTEM 46","1151852",instrument2.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[Keithley_switch] = "SwitchBox;1151852";
                    }

                    String IDInst2 = "?0125000";
                    String strOrig2 = instrument2.sendAndReceiveString("*IDN?");
                    int intIndex2 = strOrig2.indexOf(IDInst2)  ;
                    if (intIndex2 != -1)
                    {
                        KL_filter = i + foundCount1 -1;
                        Recourcesinfo1[KL_filter] = new InstrumentsInfo1(KL_filter,"K&L","?","?",instrument2.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[KL_filter] = "FilterBox;?0125000";
                    }

                    String IDInst3 = "HEWLETT-PACKARD,34401A,0,11-5-2";
                    String strOrig3 = instrument2.sendAndReceiveString("*IDN?");
                    int intIndex3 = strOrig3.indexOf(IDInst3)  ;
                    if (intIndex3 != -1) {
                        DVM  = i + foundCount1 -1;
                        Recourcesinfo1[DVM] = new InstrumentsInfo1(DVM,"HEWLETT-PACKARD","34401A","0,11-5-2",instrument2.sendAndReceiveString("SYSTem:VERSion?"));
                        ReturnInstrumentId[DVM] = "34401A;0_11-5-2";
                    }


                    String IDInst4 = "TEMPTRONIC,TP04310A,0,PG170031C";
                    // Either of the two identity strings marks the same slot. The stored record
                    // uses fixed strings without a version query, so the entry is identical
                    // whichever string matched.
                    String IDInst4_1 = "TEMPTRONIC,TP04300A,4000,Version 4.2.0 Rev 7";
                    String strOrig4 = instrument2.sendAndReceiveString("*IDN?");
                    int intIndex4 = strOrig4.indexOf(IDInst4)  ;
                    int intIndex4_1 = strOrig4.indexOf(IDInst4_1)  ;
                    if ((intIndex4 != -1) || (intIndex4_1 != -1)){
                        TEMP  = i + foundCount1 -1;
                        Recourcesinfo1[TEMP] = new InstrumentsInfo1(TEMP,"TEMPTRONIC","TP04300A","4000","Version 4.2.0 Rev 7");
                        ReturnInstrumentId[TEMP] = "TP04310A;PG170031C";}

                    // Listing lines for the second list are printed only up to position 4 and are
                    // numbered by combined slot.
                    if (i == 0){
                        System.out.printf( "%d / %d: \"%s\"\n", i + foundCount1 -1, foundCount, instrument2.sendAndReceiveString("*IDN?"));}
                    if (i == 1){
                        System.out.printf( "%d / %d: \"%s\"\n", i + foundCount1 -1, foundCount, instrument2.sendAndReceiveString("*IDN?"));}
                    if (i == 2){
                        System.out.printf( "%d / %d: \"%s\"\n", i + foundCount1 -1, foundCount, instrument2.sendAndReceiveString("*IDN?"));}
                    if (i == 3){
                        System.out.printf( "%d / %d: \"%s\"\n", i + foundCount1 -1, foundCount, instrument2.sendAndReceiveString("*IDN?"));}
                    if (i == 4){
                        System.out.printf( "%d / %d: \"%s\"\n", i + foundCount1 -1, foundCount, instrument2.sendAndReceiveString("*IDN?"));}

                    } finally {
                        instrument2.close();
                    }

                } catch (miderio.MideRioException | ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }



            // Printed after the second scan ends; -1 means no resource matched that identity.
            System.out.println("PSLogic 4141  = Inst "+ PSLogic_4141);
            System.out.println("GEN1 = Inst "+ GEN1);
            System.out.println("PSRails 3212  = Inst "+ PSRails_3212);
            System.out.println("Switch  = Inst "+ Keithley_switch);
            System.out.println("Filter = Inst "+ KL_filter);
            System.out.println("DVM  = Inst "+ DVM);
            System.out.println("Temptronic  = Inst "+ TEMP);

            // Rebuilt from Recourcesinfo1 with columns slot, vendor, model, identity and version;
            // it stays local and is not returned.
            dataTable1 = new String[NumberOfResources][5];

            // Bounded by both foundCount and the array size, so a combined count above
            // NumberOfResources stops at slot 7.
            for (int i = 0; i < foundCount && i < NumberOfResources; i++) {
                // slots of unrecognised instruments stay empty
                if (Recourcesinfo1[i] == null) {
                    continue;
                }
                dataTable1[i][0] = String.valueOf(i);
                dataTable1[i][1] = Recourcesinfo1[i].Vendor;
                dataTable1[i][2] = Recourcesinfo1[i].Model;
                dataTable1[i][3] = Recourcesinfo1[i].VISAID;
                dataTable1[i][4] = Recourcesinfo1[i].Version;
            }
        }


        // The managers are closed only after every instrument opened from them was closed in the
        // loops.
        resourceManager1.close();
        resourceManager2.close();
        return ReturnInstrumentId;
    }

}
