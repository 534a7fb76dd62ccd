/*
 * Builds the feature set that a navigator GUI uses to drive the ISL74420 evaluation board. Each
 * nested feature owns a parameter map and a command map, and their callbacks turn GUI values into
 * I2C register and pin accesses through the evaluation object. The outer class maps block-diagram
 * clicks to features. It also provides checkRules, which sorts the four channel frequencies into
 * rules 1 to 5, and commitRules, which zeroes the phases a rule requires. Clock features mirror
 * each frequency or phase index onto three tri-state pin parameters and narrow the phase choices
 * by frequency. The init feature strobes the configuration in, checks the rules and raises OUTEN.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;
import fenviRa.devices.ISL74420.ISL74420RegisterCtrlIF.ISL74420I2CBUS;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Class to define the IF features to control the IC, which use both the underlining pin control and the register control
 */
public class ISL74420FeatureCtrlIF implements IFFeatureControl
{
    /**
     * Evaluation object that supplies register control, pin control, GUI parameters and global
     * settings. Every feature reaches the hardware and the shared settings through it, so it must
     * be set before any feature is built.
     */
    ISL74420Eval myEval = null;
    /**
     * Pin control cast from the evaluation object in the constructor. The out-control parameters
     * use it to read READY and OUTEN and to drive OUTEN.
     */
    ISL74420PinCtrlIF myPinCtrl = null;

    /**
     * Relative path of the diagram image. getBlockDiagramFileName returns it unchanged and
     * processBlockDiagramImage loads it.
     */
    String block_diagram_file = "data/BlockDiagramISL74420.jpg";

    /**
     * Holds the offered feature names, the command names and the init feature. It stays null until
     * the constructor fills it.
     */
    IFFeatureControl.FeatureProperties ISL74420FeatureProperties = null;

    /**
     * get the feature control properties
     * This part is used for feature control list creation
     *
     * @return the properties
     */
    @Override
    public FeatureProperties getFeatureControlProperties()
    {
        return ISL74420FeatureProperties;
    }

    /**
     * Maps each display name to its feature definition and is filled once in the constructor.
     * Because it is a HashMap, iteration does not follow insertion order, and
     * getFeatureNameUsingRatios depends on that iteration.
     */
    Map<String, IFFeatureDef> Feature_Map = null;

    @Override
    public IFFeatureDef getIFFeature(String IFName)
    {
        // Returns null both for an unknown name and when the map has not been built yet.
        if (Feature_Map != null)
        {
            return Feature_Map.get(IFName);
        }

        return null;
    }

    /**
     * Ignores its argument and always returns the single diagram path, so every caller gets the
     * same image.
     */
    @Override
    public String getBlockDiagramFileName(Object fName)
    {
        return block_diagram_file;
    }

    /**
     * Loads the diagram with ImageIO. A thrown read error is reported through Util.errMsg and
     * yields null, and ImageIO itself returns null when no reader accepts the file, so callers
     * must cope with a null image either way.
     */
    @Override
    public Image processBlockDiagramImage(String fileName)
    {
        Image rm = null;

        try
        {
            rm = ImageIO.read(new File(fileName));
        } catch (Exception e)
        {
            Util.errMsg("Failed in openning block diagram!\n");
        }
        return rm;
    }

    /**
     * Maps a click, given as fractions of the diagram width and height, to the first feature whose
     * diagram range strictly contains it. A point on a range edge or outside every range gives
     * null.
     */
    @Override
    public String getFeatureNameUsingRatios(double xRatio, double yRatio)
    {
        String fName = null;

        if (Feature_Map != null)
        {
            // Walks the HashMap's key order. If two feature ranges overlap, which one wins depends
            // on that order, not on the order in which features were added.
            Iterator iterator = Feature_Map.keySet().iterator();
            while (iterator.hasNext())
            {
                String feature = (String) iterator.next();
                IFFeatureDef featureDef = Feature_Map.get(feature);
                // A feature without a diagram range returns null here and is skipped by the range
                // test.
                Feature_Range range = featureDef.getFeatureRangeInDiagram();

                // All four comparisons are strict. Example: a range of x 0.2 to 0.4 and y 0.5 to
                // 0.7 matches the click (0.3, 0.6) but not (0.2, 0.6).
                if (range != null && (xRatio > range.getXLowerBound()) && (xRatio < range.getXHigherBound())
                        && (yRatio > range.getYLowerBound()) && (yRatio < range.getYHigherBound()))
                {
                    fName = feature;
                    break;
                }
            }
        }

        return fName;
    }

    /**
     * Commit one of the rules by clearing the phases of the channels that must run with phase 0
     *
     * @param rule
     *          - (1, 2, 3, 4, 5)
     * @return RETURN_VALUE.EXCEPTION or RETURN_VALUE.NORMAL
     */
    int commitRules(int rule) {

        // Rejects values outside 1 to 5 before touching the bus. The init update passes -1 when it
        // finds no rule name in the checkRules text, and that case ends here with EXCEPTION.
        if (rule < 1 || rule > 5)
            return CommonDefs.RETURN_VALUE.EXCEPTION;

        // Holds each phase read back, so a phase register that is already 0 is not rewritten. A
        // write happens only when the value read differs from 0.
        int phase = -1;

        // Rules 1 and 3 fall to the default branch and change nothing. Rule 2 clears channel 3,
        // rule 4 clears channels 2 and 3, and rule 5 clears all four in channel order.
        try {
        switch (rule) {
        case 2:
            // only ch3 needs its phase set to 0
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT3").longValue();
            if (phase != 0) {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT3", 0L);
            }
            break;

        // Rule 4 clears channel 2 before channel 3. If the channel 3 access fails after channel 2
        // was written, channel 2 stays cleared while the method reports EXCEPTION.
        case 4:
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT2").longValue();
            if (phase != 0) {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT2", 0L);
            }
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT3").longValue();
            if (phase != 0) {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT3", 0L);
            }
            break;
        // Rule 5 means every channel runs at its own frequency, so all four phase registers are
        // brought to 0 one after another.
        case 5:
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT0").longValue();
            if (phase != 0)
            {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT0", 0L);
            }
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT1").longValue();
            if (phase != 0)
            {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT1", 0L);
            }
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT2").longValue();
            if (phase != 0)
            {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT2", 0L);
            }
            phase = (int)myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT3").longValue();
            if (phase != 0)
            {
                myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("PHASE_OUT3", 0L);
            }
            break;

        default:
            break;
        }
        } catch (NullPointerException e) {
            // read_register_single returns a Long. A failed read that is unboxed with longValue
            // arrives here as a NullPointerException, as does a missing device. Writes completed
            // before the failure are kept.
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }

        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     * Check the settings of rules (4 channels), and find rules
     *
     * @return SUCCESS with the rule description as result, or FAILURE with the reason
     */
    Enums.eStatus checkRules() {
        // The result text travels on the status constant through SetResult. Callers read it back
        // with GetResult right after this call returns.
        Enums.eStatus es = Enums.eStatus.SUCCESS;
        // Collects HTML that the init and review dialogs show. The init update also scans this
        // text for RULE n to choose the rule it commits.
        String rs = "<html>";
        // Source values for 4 channels, Freq value
        int freq[] = new int[4];
        // Phases are read only to decide which notes to add. Channel assignment depends on the
        // frequencies alone.
        int phase[] = new int[4];

        // each channel owns a 3-bit slot; channels with the same frequency share
        // the slot of the first channel having that frequency, so the summed slots
        // give the number of channels per frequency group
        int valueCmp[] = new int[4];

        // read freq values from IC
        try {
        // All eight registers are read before any analysis. One failed read aborts with FAILURE
        // and a fixed message, so no verdict is ever built from partial data.
        freq[0] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("FREQ_OUT0")
                .longValue();
        phase[0] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT0")
                .longValue();
        freq[1] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("FREQ_OUT1")
                .longValue();
        phase[1] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT1")
                .longValue();
        freq[2] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("FREQ_OUT2")
                .longValue();
        phase[2] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT2")
                .longValue();
        freq[3] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("FREQ_OUT3")
                .longValue();
        phase[3] = (int) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_single("PHASE_OUT3")
                .longValue();
        } catch (NullPointerException e) {
            // The status switches to FAILURE before its text is set, so the message is attached to
            // the FAILURE constant that is returned.
            es = Enums.eStatus.FAILURE;
            es.SetResult("Failed in reading Freq/Phase registers!");
            return es;
        }

        // Gives each channel its own 3-bit slot value (1, 8, 64 or 512) unless an earlier channel
        // has the same frequency, in which case it reuses that earlier value. The earlier channel
        // already carries its group leader's value, so every frequency group ends up sharing one
        // slot.
        for (int ii = 0; ii < 4; ii++) {
            valueCmp[ii] = 1 << (ii * 3);

            // Only earlier channels are compared, and the scan stops at the first equal one. A
            // later equal channel would hold the same slot value anyway.
            for (int jj = 0; jj < ii; jj++) {
                if (freq[ii] == freq[jj]) {
                    valueCmp[ii] = valueCmp[jj];
                    break;
                }
            }
        }

        // Summing the slot values counts the channels of each group in the slot of the group's
        // first channel. Example: frequencies A, A, B, C give 1, 1, 64 and 512, which sum to 578.
        int acc = valueCmp[0] + valueCmp[1] + valueCmp[2] + valueCmp[3];

        // Splits the sum back into per-slot counts. Continuing the example, 578 yields 2, 0, 1 and
        // 1: two channels grouped at channel 0, no group led by channel 1, and one each at
        // channels 2 and 3. A channel that is not a group leader always shows 0.
        valueCmp[0] = (acc & 0x7);
        valueCmp[1] = (acc >> 3) & 0x7;
        valueCmp[2] = (acc >> 6) & 0x7;
        valueCmp[3] = (acc >> 9) & 0x7;

        // Four channels can put at most 4 into any 3-bit field, so no field carries into the next
        // and the counts always add up to 4. Any other total is reported as an unexpected error
        // instead of being classified.
        acc = valueCmp[0] + valueCmp[1] + valueCmp[2] + valueCmp[3];

        if (acc != 4) {
            es.SetResult("Un-expected error happened in Freq rule checking!");
            es = Enums.eStatus.FAILURE;
            return es;
        }

        // The tests run in a fixed order. All different is tried first, then one shared frequency
        // (a count of 4), then a group of three, then two pairs, and finally one pair with two
        // singles.
        int rule = -1;

        if (valueCmp[0] == 1 && valueCmp[1] == 1 && valueCmp[2] == 1 && valueCmp[0] == 1) {
            // Because the counts sum to 4, three leading counts of 1 leave 1 for the last field,
            // so this is the all-different case. Example: frequencies A, B, C, D give 1, 8, 64 and
            // 512, a sum of 585 and counts 1, 1, 1, 1.
            rule = 5;
        } else if (valueCmp[0] == 4) {
            // Counts 4, 0, 0, 0 arise only when all channels share one frequency: four slot values
            // of 1 summing to 4.
            rule = 1;
        } else if (valueCmp[0] == 3 || valueCmp[1] == 3) {
            // A group of three can only be led by channel 0 or channel 1. Example: A, A, A, B give
            // 1, 1, 1 and 512, a sum of 515 and counts 3, 0, 0, 1, while B, A, A, A give counts 1,
            // 3, 0, 0.
            rule = 2;
        } else if ((valueCmp[0] == 2 && valueCmp[1] == 2) || (valueCmp[0] == 2 && valueCmp[2] == 2)
                || (valueCmp[1] == 2 && valueCmp[2] == 2)) {
            // Two pairs. Example: A, A, B, B give 1, 1, 64 and 64, a sum of 130 and counts 2, 0,
            // 2, 0, while A, B, B, A give counts 2, 2, 0, 0.
            rule = 3;
        } else if ((valueCmp[0] == 2 && (valueCmp[1] == 1 || valueCmp[2] == 1 || valueCmp[3] == 1))
                || (valueCmp[1] == 2 && (valueCmp[0] == 1 || valueCmp[2] == 1 || valueCmp[3] == 1))
                || (valueCmp[2] == 2 && (valueCmp[0] == 1 || valueCmp[1] == 1 || valueCmp[3] == 1))) {
            // One pair plus two singles. Example: A, B, A, C give 1, 8, 1 and 512, a sum of 522
            // and counts 2, 1, 0, 1.
            rule = 4;
        } else {
            // Reached only when the counts match none of the patterns tested above. Analysis stops
            // with FAILURE and a fixed message.
            es.SetResult("Freq settings are un-expected!");
            es = Enums.eStatus.FAILURE;
            return es;
        }

        // Each rule then checks whether its channels sit where the layout requires. A wrong layout
        // adds a warning and sets FAILURE, which blocks enabling OUTEN. A right layout with
        // nonzero phases only adds a note, because commitRules zeroes those phases later.
        switch (rule) {
        case 1:
            rs += "RULE 1 <br>";
            break;

        // The RULE n text is written before any warning, so the init update can still read the
        // rule number from a FAILURE text.
        case 2:
            rs += "RULE 2 <br>";
            // Rule 2 passes only when channel 3 is the odd channel out, which leaves its count at
            // 1. Counts 3, 0, 0, 1 pass, while 1, 3, 0, 0 produce the warning.
            if (valueCmp[3] == 1) {
                // Channel 3's phase is only reported here. Clearing it is left to commitRules.
                if (phase[3] != 0)
                    rs += "NOTE: Phase for channel 3 must be 0, <br>or it'll be set to 0 automatically.<br>";
            } else {
                rs += "<br> WARNING! settings are not correct!<br>";
                rs += "If three channels are having same frequency, <br>they have to be Channel 0, 1, and 2!<br>";
                rs += "Channel 3 must be the one having different frequency. <br>Its phase should be set to 0, or will be ignored.<br>";
                // FAILURE here makes the init update stop before OUTEN rises. The review dialog
                // still shows the full text.
                es = Enums.eStatus.FAILURE;
            }
            break;

        case 3:
            rs += "RULE 3 <br>";
            // Zero counts at channels 1 and 3 mean the pairs are channels 0 with 1 and channels 2
            // with 3. A, A, B, B (counts 2, 0, 2, 0) pass, while A, B, B, A (counts 2, 2, 0, 0)
            // warn.
            if (valueCmp[1] == 0 && valueCmp[3] == 0)
                ;// OK, right
            else {
                rs += "<br> WARNING! settings are not correct!<br>";
                rs += "If 2 channels have same frequency <br>and the other 2 have different same freqency, <br>the pairs have to be channel 0 and 1, <br>and channel 2 and 3!<br>";
                es = Enums.eStatus.FAILURE;
            }
            break;

        case 4:
            rs += "RULE 4 <br>";
            // Requires channels 2 and 3 to be the singles, which puts the pair on channels 0 and
            // 1. A, A, B, C (counts 2, 0, 1, 1) pass, while A, B, A, C (counts 2, 1, 0, 1) warn.
            if ((valueCmp[2] != 1 || valueCmp[3] != 1)) {
                rs += "<br> WARNING! settings are not correct!<br>";
                rs += "If 2 channels have same frequency <br>and the other 2 have 2 different freqency <br>(3 different frequencies in total), <br>they have to be Channel 0 and 1 that have same frequency!<br>";
                rs += "The phase of Channel 2 or 3 must be set to 0, <br>or it will be ignored.<br>";
                es = Enums.eStatus.FAILURE;
            } else {
                // Nonzero phases on the singles only draw a note, because commitRules zeroes
                // channels 2 and 3 for rule 4.
                if (phase[2] != 0 || phase[3] != 0)
                    rs += "NOTE: Phase for channel 2 or 3 must be 0, <br>or it will be set to 0 automatically.<br>";
            }
            break;

        case 5:
            rs += "RULE 5 <br>";
            // With all frequencies different, any nonzero phase draws a note and stays SUCCESS,
            // because rule 5 commits all four phases to 0.
            if (phase[0] != 0 || phase[1] != 0 || phase[2] != 0 || phase[3] != 0) {
                rs += "NOTE: Because each channel has different frequency, <br>";
                rs += "The phase should be set to 0 for every channel, <br>or it will be set to 0 automatically.<br>";
            }
            break;
        // rule is always 1 to 5 at this point, because the chain of tests above returns on any
        // other pattern.
        default:
            es.SetResult("Freq settings are un-expected!");
            es = Enums.eStatus.FAILURE;
            return es;
        }

        // Closes the HTML and attaches it to whichever status the rule checks left, SUCCESS or
        // FAILURE.
        rs += "</html>";
        es.SetResult(rs);
        return es;

    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // Custom Feature
    // Feature: ISL74420 CLK Output Config
   public class ISL74420CLKOutConfig extends IFFeatureDef
   {

       /**
        * Refreshes this channel page in a fixed order. A closed SW5 locks Write and the OUTEN
        * button, the live OUTEN pin then sets the button text, and frequency and phase are re-read
        * only while isUpdateWithRead is set.
        */
       @Override
       public Object updateParameters() {
           // SW5 comes from the shared additional GUI settings. It counts as closed when its text
           // contains the Close name.
           boolean isSW5On = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ISL74420Eval.STR_SW5).Data.getValue().toString().contains(CommonDefs.eSwitch.Close.toString());
           if (isSW5On){
               commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
               ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setIsEnable(false);
           }else{
               commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
               ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setIsEnable(true);
           }

           // The pin is read after the SW5 step, so a High OUTEN disables Write again even when
           // SW5 is open. A null pin state leaves the button as it was.
           PinDef.Pin_State rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                   .getPinAccess()
                   .read_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin);
           if (rv != null){
               ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setOUTENState(rv==PinDef.Pin_State.High);
           }
           // Value changes clear this flag around their own diagram redraw, so a refresh they
           // trigger does not read the registers back over the value just chosen.
           if (getIsUpdateWithRead()) {
               // Frequency is read before phase because the frequency read narrows the phase list
               // that the phase read then indexes into.
               getParameterMap().get(strCLKOutFREQ).read_parameter(null);
               getParameterMap().get(strCLKOutPHASE).read_parameter(null);
           }
           return null;
       }

       /** pin state array */
       String[] pin_states = CommonDefs.ePin_Setting.Low.toStringArray();

       /**
       * map the value index to the three tri-state config pins
       * @param  valIdx the value index, one base-3 digit per pin
       * @param pinType frequency or phase
       * @return RETURN_VALUE.NORMAL or RETURN_VALUE.EXCEPTION
       */
      int Value2WritePins(int valIdx, String pinType) {

          // Three base-3 digits cover 0 to 26. Frequency indexes stay within 0 to 13 and phase
          // indexes within 0 to 23, so both fit.
          if (valIdx < 0 || valIdx > 26)
              return CommonDefs.RETURN_VALUE.EXCEPTION;

          // pin0 is the lowest base-3 digit, pin1 the middle digit and pin2 the top digit.
          // Example: index 14 gives 14 − 12 = 2, then 14 / 3 = 4 reduced to 1, then 14 / 9 = 1, so
          // the pins take pin_states[2], [1] and [1].
          int pin0 = valIdx - (valIdx/3)*3;
          int pin1 = (valIdx/3);
          pin1 = pin1 - (pin1/3)*3;
          int pin2 = (valIdx/9);

          // pinType is compared with this channel's suffixed names, so it must be this channel's
          // FREQ_OUTn or PHASE_OUTn. Any other name sets no pins and returns EXCEPTION.
          if (pinType.equals(strCLKOutFREQ)) {
              // ConfigPin.write_parameter only stores the state text in the GUI parameter. No pin
              // on the board is driven here.
              parameter_map.get(strFREQPin0).write_parameter(pin_states[pin0], null);
              parameter_map.get(strFREQPin1).write_parameter(pin_states[pin1], null);
              parameter_map.get(strFREQPin2).write_parameter(pin_states[pin2], null);
          } else if (pinType.equals(strCLKOutPHASE)) {
              parameter_map.get(strPHASEPin0).write_parameter(pin_states[pin0], null);
              parameter_map.get(strPHASEPin1).write_parameter(pin_states[pin1], null);
              parameter_map.get(strPHASEPin2).write_parameter(pin_states[pin2], null);
          } else {
              return CommonDefs.RETURN_VALUE.EXCEPTION;
          }

          return CommonDefs.RETURN_VALUE.NORMAL;
      }


       /**
        * The three commands are built by field initializers, which run before the constructor
        * body, so the constructor can register them. Their callbacks look up names such as
        * strUpdateButton only when they run, after every field has been set.
        */
       ReadCommand readCommand = new ReadCommand();
       WriteCommand writeCommand = new WriteCommand();
       UpdateCommand updateCommand = new UpdateCommand();

       /**
        * Read re-reads this channel's frequency and then its phase from the IC and redraws the
        * block diagram. Nothing is written.
        */
       class ReadCommand extends Command
       {

           class ReadCallback implements CommandCallback
           {

               @Override
               public Object runCallback(Object obj)
               {
                   // Frequency is read first, so the phase options already match the new frequency
                   // when the phase register is indexed.
                   getParameterMap().get(strCLKOutFREQ).read_parameter(null);
                   getParameterMap().get(strCLKOutPHASE).read_parameter(null);

                   // update block diagram
                   if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate())
                   {
                       // Redraws only when a diagram panel exists and the current feature is not
                       // already in a GUI update pass, so a refresh does not start another
                       // refresh.
                       myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                   }
                   return null;
               }
           }

           public ReadCommand()
           {
               this.command_name = GUICommonStrings.Feature_Command_Read;
               this.command_callback = new ReadCallback();
           }
       }

       /**
        * Write hands the page's parameter messages to the base class's writeRunCallback. This is
        * the command that a closed SW5 or a High OUTEN disables.
        */
       class WriteCommand extends Command
       {
           class WriteCallback implements CommandCallback
           {
               @Override
               public Object runCallback(Object obj)
               {
                   // Whatever writeRunCallback returns is passed straight back to the caller.
                   return writeRunCallback(obj);
               }
           }


           public WriteCommand()
           {
               this.command_name = GUICommonStrings.Feature_Command_Write;
               this.command_callback = new WriteCallback();
           }
       }

       /**
        * OUTEN toggle whose widget text is its state. The text names the action the next press
        * will take, for example 'Enable OUTEN' while the outputs are off.
        */
       class UpdateCommand extends Command
       {
           String str_out_disable = "Disable OUTEN";
           String str_out_enable = "Enable OUTEN";

           /**
            * Syncs the button with a pin read. Enabled outputs show the disable action and lock
            * Write. Disabled outputs show the enable action and unlock Write only when SW5 is not
            * closed.
            */
           public void setOUTENState(boolean isOUTEnabled){
               if (isOUTEnabled){
                   this.setWidgetText(str_out_disable);
                   commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
               }
               else{
                   this.setWidgetText(str_out_enable);

                   boolean isSW5On = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ISL74420Eval.STR_SW5).Data.getValue().toString().contains(CommonDefs.eSwitch.Close.toString());
                   if (!isSW5On)
                       commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
               }
           }

           class UpdateCallback implements CommandCallback
           {
               /**
               * run the command call back
               * @param obj the object passed by the caller
               * @return the pin write result
               */
               @Override
               public Object runCallback(Object obj)
               {
                   // The button is looked up in the command map rather than through this, so the
                   // text that is checked and changed belongs to the registered command.
                   Command parent = commandCallback_map.get(strUpdateButton);

                   // The current text decides the direction. The text and the Write lock change
                   // only after the pin write succeeds. A failed write returns its code and leaves
                   // both unchanged.
                   if (parent.getWidgetText().contains(str_out_enable)){
                       // enable OUTEN

                       int rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                               .getPinAccess()
                               .write_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin,
                               PinDef.Pin_State.High);
                       if (rv < CommonDefs.RETURN_VALUE.NORMAL)
                       {
                           return rv;
                       }
                       parent.setWidgetText(str_out_disable);
                       // While the outputs are enabled, Write stays disabled, so channel registers
                       // cannot be written while the clocks run.
                       commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
                   }
                   else{
                       int rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                               .getPinAccess()
                               .write_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin,
                               PinDef.Pin_State.Low);
                       if (rv < CommonDefs.RETURN_VALUE.NORMAL)
                       {
                           return rv;
                       }
                       parent.setWidgetText(str_out_enable);
                       // Write is re-enabled here whatever SW5 holds. The next updateParameters
                       // pass applies the SW5 lock again.
                       commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
                   }

                   // update block diagram
                   if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate())
                   {
                       myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                   }

                   return CommonDefs.RETURN_VALUE.NORMAL;

               }
           }


           /**
            * The command name stays 'Update System', while the visible text starts as the enable
            * action until updateParameters reads the real pin.
            */
           public UpdateCommand()
           {
               this.command_name = "Update System";
               this.command_callback = new UpdateCallback();

               this.setWidgetText(str_out_enable);
           }
       }

       /**
        * Channel frequency parameter. The value is one of fourteen kHz entries from the prescaler
        * table in use, and the register holds the index of that entry, not the frequency.
        */
       class CLKFreq extends IFParameterDef
       {

           /**
           * valueActionPerformed
           * called when an action is performed for the value, it has been changed from the list options
           * @param o the value to be checked
           * @return Object the result
           */
           @Override
           public Object valueActionPerformed(Object o)
           {

               // The chosen value is located by its index. Only a value present in the current
               // options is applied, and that index then drives the pins and the phase list.
               int v = Util.findObjectInArray(o, value_options);
               if (v >= 0 && v < value_options.length)
               {
                   this.value = o;
                   // Only GUI state changes here: the pins mirror the index and the phase list
                   // narrows. Nothing reaches the IC until Write runs.
                   Value2WritePins(v, strCLKOutFREQ);
                   // update phase based on freq
                   ((CLKPhase) parameter_map.get(strCLKOutPHASE)).updateByFreq(v);

                    // update block diagram
                    if (myEval.getGlobalSettings()!= null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        currentFeature != null && !currentFeature.getIsOnGUIUpdate())
                    {
                        // isUpdateWithRead is turned off for the redraw so that updateParameters,
                        // if the redraw runs it, does not overwrite the fresh choice with the
                        // register value. It is turned back on afterwards.
                        setIsUpdateWithRead(false);
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                        setIsUpdateWithRead(true);
                    }
               }

               return CommonDefs.RETURN_VALUE.NORMAL;

           }

           @Override
           public Object read_parameter(String rUnit)
           {
               // The suffixed parameter name, such as FREQ_OUT2, is also the register name.
               String rName = strCLKOutFREQ;
               ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
               Long v = devI2CBUS.getRegAccess().read_register_single(rName);

               if (v != null)
               {
                   // trim down to 8 bit
                   v = v & 0xFF;
                   // Only the low 8 bits are used as the index. Example: a register value of 3
                   // under the Low table selects 4000 kHz, sets the pins from index 3 to (0, 1, 0)
                   // and limits the phase to the six 60-degree steps. A value of 14 or more
                   // returns null and keeps the old value.
                   if (v >= 0 && v < value_options.length)
                   {
                       this.value = value_options[v.intValue()];
                       //after read the value, set pin logic
                       Value2WritePins(v.intValue(), rName);
                       // update phase based on freq
                       ((CLKPhase) parameter_map.get(strCLKOutPHASE)).updateByFreq(v.intValue());

                       return this.value;
                   } else
                   {
                       return null;
                   }
               } else
               {
                   return null;
               }
           }

           @Override
           public int write_parameter(Object val, String rUnit)
           {

               // Writes the index of the chosen entry, not the frequency: choosing 12000 from the
               // Low table writes 2. The value and the pins change only after the register write
               // reports NORMAL.
               String rName = strCLKOutFREQ;
               ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

               if (val == null)
                   return CommonDefs.RETURN_VALUE.EXCEPTION;

               try
               {
                   // The lookup uses the table currently in use, so a value from a different
                   // prescaler table is not found.
                   int iv = Util.findObjectInArray(val, value_options);

                   if (iv < 0 || iv > value_options.length)
                       return CommonDefs.RETURN_VALUE.EXCEPTION;

                   int v = devI2CBUS.getRegAccess().write_register_single(rName, iv);

                   if (v != CommonDefs.RETURN_VALUE.NORMAL)
                       return CommonDefs.RETURN_VALUE.EXCEPTION;

                   this.value = value_options[iv];
                   Value2WritePins(iv, rName);

               } catch (Exception e)
               {
                   // Any exception, such as one from a missing device, is logged at debug level
                   // and reported as EXCEPTION.
                   Util.dbgMsg("Failed in write_parameter for " + rName + ".\n");
                   return CommonDefs.RETURN_VALUE.EXCEPTION;
               }

               return CommonDefs.RETURN_VALUE.NORMAL;

           }

           @Override
           public void regOKActionPerformed()
           {
           }

           @Override
           public void command_read_all()
           {
           }

           /**
            * Frequency choices in kHz for the Low prescaler setting. All three tables have
            * fourteen entries, so an index stays valid whichever table is shown.
            */
           Double[] prescl_low = { (double) 48000, (double) 24000, (double) 12000, (double) 4000, (double) 2000, (double) 1000, (double) 500,
                   (double) 400, (double) 333, (double) 250, (double) 200, (double) 167, (double) 125, (double) 100 };


           /**
            * Float prescaler table. From index 1 on, each entry is half the Low entry at the same
            * index; for example, 24000 becomes 12000 and 100 becomes 50.
            */
           Double[] prescl_float = { (double) 48000, (double) 12000, (double) 6000, (double) 2000, (double) 1000, (double) 500, (double) 250,
                   (double) 200, (double) 167, (double) 125, (double) 100, 83.3, 62.5, (double) 50 };


           /**
            * High prescaler table. From index 1 on, each entry is a quarter of the Low entry at
            * the same index; for example, 24000 becomes 6000 and 100 becomes 25.
            */
           Double[] prescl_high = { (double) 48000, (double) 6000, (double) 3000, (double) 1000, (double) 500, (double) 250, (double) 125, (double) 100,
                   83.3, 62.5, (double) 50, 41.7, 31.3, (double) 25 };


           /**
            * Swaps the table but keeps the index, so the register contents still select a valid
            * entry. Example: 24000 is index 1 in the Low table, and switching to High shows 6000.
            * A null setting, or a current value missing from the options, returns EXCEPTION and
            * leaves the table unchanged.
            */
           public int updatePreScl(CommonDefs.ePin_Setting prescl_setting)
           {
               // switch the frequency option list to the prescaler setting, keeping the selected index
               int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
               if (null == prescl_setting) {
                   return rv;
               }

               // The index must be found in the old table before value_options is replaced.
               int idx = Util.findObjectInArray(this.value, value_options);
               if (idx >= 0 && idx < value_options.length) {
                   switch (prescl_setting) {
                       case Float:
                           this.value_options = this.prescl_float;
                           break;
                       case High:
                           this.value_options = this.prescl_high;
                           break;
                       case Low:
                       default:
                           this.value_options = this.prescl_low;
                           break;
                   }
                   this.value = this.value_options[idx];
                   rv = CommonDefs.RETURN_VALUE.NORMAL;
               }

               return rv;
           }

           public CLKFreq(String name)
           {
               this.parameter_name = name;
               // Starts on the Low table at its first entry, 48000 kHz, until a read or a
               // prescaler update replaces it.
               this.value_options = prescl_low;
               this.value = this.value_options[0];

               this.unit_options = new String[1];
               this.unit_options[0] = Enums.eUnitFrequency.KHz.toString();
               this.unit = this.unit_options[0];

               this.type = IFFeatureControl.Data_Type.RW;
               this.group = IFFeatureControl.Data_Group.Public;

               this.isMonitorEnabled = false;
               this.isPlotEnabled = false;
           }

       }

       /**
        * Channel phase parameter in degrees. Its option list depends on the frequency index, and
        * the register holds the index into that list.
        */
       class CLKPhase extends IFParameterDef
       {

           @Override
           public Object valueActionPerformed(Object o)
           {
               int v = Util.findObjectInArray(o, value_options);
               if (v >= 0 && v < value_options.length)
               {
                   this.value = o;
                   // As with the frequency, a valid choice only sets the value and the phase pins.
                   // The register is written later by Write.
                   Value2WritePins(v, strCLKOutPHASE);
                   // update block diagram
                   if (myEval.getGlobalSettings()!= null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        currentFeature != null && !currentFeature.getIsOnGUIUpdate()) {
                       setIsUpdateWithRead(false);
                       myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                       setIsUpdateWithRead(true);
                   }

               }

               return CommonDefs.RETURN_VALUE.NORMAL;

           }

           @Override
           public Object read_parameter(String rUnit)
           {
               // The suffixed parameter name, such as PHASE_OUT1, is also the register read here.
               String rName = strCLKOutPHASE;
               ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
               Long v = devI2CBUS.getRegAccess().read_register_single(rName);

               if (v != null)
               {
                   // trim down to 8 bit
                   v = v & 0xFF;

                   // Example: with the 15-degree list, a register value of 6 gives 90 degrees and
                   // pins (0, 2, 0). An index beyond the current list returns null and keeps the
                   // old value.
                   if (v >= 0 && v < value_options.length)
                   {
                       this.value = value_options[v.intValue()];
                       //after read the value, set pin logic
                       Value2WritePins(v.intValue(), rName);
                       return this.value;
                   } else
                   {
                       return null;
                   }
               } else
               {
                   return null;
               }
           }

           @Override
           public int write_parameter(Object val, String rUnit)
           {

               // Writes the index within the current phase list. 90 degrees is index 1 in the
               // four-step list but index 6 in the 15-degree list, so the frequency has to be
               // settled before the phase is written.
               String rName = strCLKOutPHASE;
               ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

               if (val == null)
                   return CommonDefs.RETURN_VALUE.EXCEPTION;

               try
               {
                   int iv = Util.findObjectInArray(val, value_options);

                   if (iv < 0 || iv > value_options.length)
                       return CommonDefs.RETURN_VALUE.EXCEPTION;

                   int v = devI2CBUS.getRegAccess().write_register_single(rName, iv);

                   if (v != CommonDefs.RETURN_VALUE.NORMAL)
                       return CommonDefs.RETURN_VALUE.EXCEPTION;

                   this.value = value_options[iv];
                   Value2WritePins(iv, rName);

               } catch (Exception e)
               {
                   Util.dbgMsg("Failed in write_parameter for " + rName + ".\n");
               }

               return CommonDefs.RETURN_VALUE.NORMAL;

           }

           @Override
           public void regOKActionPerformed()
           {
           }

           @Override
           public void command_read_all()
           {
           }

           /**
            * Five phase lists, indexed by the capped frequency index. They are built in the
            * constructor.
            */
           Object[] phase_lists = null;

           /**
            * Picks the phase list for a frequency index. Index 0 allows only 0 degrees, 1 allows 0
            * and 180, 2 allows quarter turns, 3 allows 60-degree steps, and 4 to 13 allow the
            * 15-degree list. Indexes outside 0 to 13 return EXCEPTION and change nothing.
            */
           public int updateByFreq(int freq_idx)
           {
               if (freq_idx < 0 || freq_idx > 13)
                   return CommonDefs.RETURN_VALUE.EXCEPTION;

               // frequency indices above 4 all use the finest phase list
               int idx = (freq_idx>4) ? 4 : freq_idx;
               // Example: going from frequency index 5 to index 1 keeps a current 180 but turns a
               // current 90 into 0, because 90 is not in that list.
               value_options = (Object[]) phase_lists[idx];
               idx = Util.findObjectInArray(this.value, value_options);
               if (idx < 0 || idx >= value_options.length)
                   this.value = value_options[0];

               return CommonDefs.RETURN_VALUE.NORMAL;
           }

           public CLKPhase(String name)
           {
               this.parameter_name = name;

               phase_lists = new Object[5];
               phase_lists[0] = new Integer[] { 0 };
               phase_lists[1] = new Integer[] { 0, 180 };
               phase_lists[2] = new Integer[] { 0, 90, 180, 270 };
               phase_lists[3] = new Integer[] { 0, 60, 120, 180, 240, 300 };
               phase_lists[4] = new Integer[] { 0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225, 240, 255, 270,
                       285, 300, 315, 330, 345 };
               // Starts on the finest list. Every angle in the coarser lists also appears in this
               // one.
               value_options = (Object[]) phase_lists[4];
               this.value = this.value_options[0];

               this.unit_options = new String[1];
               this.unit_options[0] = "degrees";
               this.unit = this.unit_options[0];

               this.type = IFFeatureControl.Data_Type.RW;
               this.group = IFFeatureControl.Data_Group.Public;

               this.isMonitorEnabled = false;
               this.isPlotEnabled = false;
           }

       }

       /**
        * Display of one tri-state config pin. Its value is the state text set by Value2WritePins,
        * and a read just returns it without touching the board.
        */
       class ConfigPin extends IFParameterDef
       {
           @Override
           public Object read_parameter(String rUnit)
           {
               return this.value;
           }

           @Override
           public int write_parameter(Object val, String rUnit)
           {
               if (val instanceof String)
               {
                   // Accepts only a string found in pin_states. Anything else returns EXCEPTION
                   // and keeps the old state.
                   int iv = Util.findStringInArray((String) val, (String[]) value_options);
                   if (iv >= 0 && iv < value_options.length)
                   {
                       this.value = val;
                       return CommonDefs.RETURN_VALUE.NORMAL;
                   } else
                   {
                       return CommonDefs.RETURN_VALUE.EXCEPTION;
                   }
               } else
               {
                   return CommonDefs.RETURN_VALUE.EXCEPTION;
               }

           }

           @Override
           public void regOKActionPerformed()
           {
           }

           @Override
           public void command_read_all()
           {
           }

           public ConfigPin(String name)
           {
               this.parameter_name = name;

               // Every config pin shares the feature's pin_states array as its options.
               value_options = pin_states;
               this.value = this.value_options[0];

               this.unit_options = null;
               this.unit = null;

               // Marked read-only for the GUI, yet Value2WritePins still sets the value through
               // write_parameter.
               this.type = IFFeatureControl.Data_Type.RO;
               this.group = IFFeatureControl.Data_Group.Public;

               this.isMonitorEnabled = false;
               this.isPlotEnabled = false;
           }

       }


       /**
        * Registered under this name in the command map. updateParameters and the callbacks use the
        * same name to find the OUTEN toggle.
        */
       String strUpdateButton = "Update Config on IC";
       /**
        * Base names without a channel digit. setChannelNumber appends the digit, and the suffixed
        * forms then serve as both parameter keys and register names.
        */
       String strCLKOutFREQ = "FREQ_OUT";
       String strCLKOutPHASE = "PHASE_OUT";
       String strFREQPin0 = "FREQ_Pin0_OUT";
       String strFREQPin1 = "FREQ_Pin1_OUT";
       String strFREQPin2 = "FREQ_Pin2_OUT";
       String strPHASEPin0 = "PHASE_Pin0_OUT";
       String strPHASEPin1 = "PHASE_Pin1_OUT";
       String strPHASEPin2 = "PHASE_Pin2_OUT";

       /**
        * Stays -1 until setChannelNumber runs. Before that call the feature has no parameter map.
        */
       int channelNumber = -1;

       /**
        * Call once per instance with the channel. The names are extended in place, so a second
        * call would add a second digit, and the parameter map and grid layout are built only here.
        * A negative id leaves everything untouched.
        */
       public void setChannelNumber(int id) {
           this.channelNumber = id;
           if (this.channelNumber >= 0) {
               strCLKOutFREQ += channelNumber;
               strCLKOutPHASE += channelNumber;
               strFREQPin0 += channelNumber;
               strFREQPin1 += channelNumber;
               strFREQPin2 += channelNumber;
               strPHASEPin0 += channelNumber;
               strPHASEPin1 += channelNumber;
               strPHASEPin2 += channelNumber;

               // The map is built only after every name carries the digit, so the keys and the
               // parameter names match.
               this.parameter_map = new HashMap<String, IFParameterDef>() {{
                   put(strCLKOutFREQ, new CLKFreq(strCLKOutFREQ));
                   put(strCLKOutPHASE, new CLKPhase(strCLKOutPHASE));
                   put(strFREQPin0, new ConfigPin(strFREQPin0));
                   put(strFREQPin1, new ConfigPin(strFREQPin1));
                   put(strFREQPin2, new ConfigPin(strFREQPin2));
                   put(strPHASEPin0, new ConfigPin(strPHASEPin0));
                   put(strPHASEPin1, new ConfigPin(strPHASEPin1));
                   put(strPHASEPin2, new ConfigPin(strPHASEPin2));
               }};

               // Grid row 0 holds the frequency and its three pins; row 1 holds the phase and its
               // pins.
               this.setIsGridPosAvailable(true);
               this.parameter_map.get(strCLKOutFREQ).setGridPosition(0, 0);
               this.parameter_map.get(strFREQPin0).setGridPosition(0, 1);
               this.parameter_map.get(strFREQPin1).setGridPosition(0, 2);
               this.parameter_map.get(strFREQPin2).setGridPosition(0, 3);

               this.parameter_map.get(strCLKOutPHASE).setGridPosition(1, 0);
               this.parameter_map.get(strPHASEPin0).setGridPosition(1, 1);
               this.parameter_map.get(strPHASEPin1).setGridPosition(1, 2);
               this.parameter_map.get(strPHASEPin2).setGridPosition(1, 3);
           }


       }


       /**
       * a constructor for ISL74420 CLKOut configuration Feature
       * build the command call back map
       */
       public ISL74420CLKOutConfig(String name)
       {
           // super runs first. The three commands built by the field initializers are then listed
           // in button order and mapped by name, while the parameters wait for setChannelNumber.
           super(name);
           feature_type = IFFeatureControl.Data_Type.RW;
           feature_group = IFFeatureControl.Data_Group.Public;

           this.isMonitorSupported = false;

           // define all the commands and command call back
           this.command_list = new ArrayList<>();
           this.command_list.add(GUICommonStrings.Feature_Command_Read);
           this.command_list.add(GUICommonStrings.Feature_Command_Write);
           this.command_list.add(strUpdateButton);

           this.commandCallback_map = new HashMap<>();
           this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
           this.commandCallback_map.put(GUICommonStrings.Feature_Command_Write, this.writeCommand);
           this.commandCallback_map.put(strUpdateButton, this.updateCommand);

       }

   } // end of CLKOutConfig class


   // feature out control, including READY pin status, OUT_EN control, SW5 state control
    public class ISL74420OutControl extends IFFeatureDef
    {

        /**
         * Reads READY, OUTEN and SW5, then uses SW5 to decide what may change. With SW5 open,
         * OUTEN is re-read and checked and Write is enabled. Otherwise OUTEN is left unchecked and
         * Write is disabled. READY stays checked and editable in both cases.
         */
        @Override
        public Object updateParameters() {
            //read all parameters
            this.parameter_map.get(strREADYPin).read_parameter(null);
            this.parameter_map.get(strOUTEn).read_parameter(null);
            this.parameter_map.get(strSW5).read_parameter(null);

            //check SW5 figure out whether OUT_EN should be allowed
            boolean isSW5Open = this.parameter_map.get(strSW5).getValue().toString().equals(CommonDefs.eSwitch.Open.toString());
            if (isSW5Open){
                this.parameter_map.get(strOUTEn).read_parameter(null);
                this.parameter_map.get(strOUTEn).setIsChecked(true);
                this.parameter_map.get(strOUTEn).setIsEditable(true);
                this.parameter_map.get(strOUTEn).setUnit(null);

                this.parameter_map.get(strREADYPin).setIsChecked(true);
                this.parameter_map.get(strREADYPin).setIsEditable(true);

                // Write is the only command this feature enables or disables.
                this.commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
            }
            else {
                this.parameter_map.get(strREADYPin).read_parameter(null);
                this.parameter_map.get(strREADYPin).setIsChecked(true);
                this.parameter_map.get(strREADYPin).setIsEditable(true);

                this.parameter_map.get(strOUTEn).setIsChecked(false);
                this.parameter_map.get(strOUTEn).setIsEditable(true);

                this.commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
            }
            return null;
        }

        /**
         * Both commands are built by field initializers before the constructor registers them.
         */
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();

        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {

                    // The base class's readRunCallback does the reading. This wrapper only adds
                    // the diagram refresh and returns that result unchanged.
                    Object ob = readRunCallback(obj);

                    // update block diagram
                    if (myEval.getGlobalSettings()!= null &&
                            myEval.getGlobalSettings().getNavigatorGUI() != null &&
                            myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                            currentFeature != null && !currentFeature.getIsOnGUIUpdate()) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }

            public ReadCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Read;
                this.command_callback = new ReadCallback();
            }
        }

        class WriteCommand extends Command {

            class WriteCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // Writes go through the base class's writeRunCallback, which the SW5 check in
                    // updateParameters enables or disables.
                    return writeRunCallback(obj);
                }
            }

            public WriteCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Write;
                this.command_callback = new WriteCallback();
            }
        }


        /**
         * READY pin shown as No or Yes. The pin is read directly through the pin control, and
         * writing is refused.
         */
        class OutReady extends IFParameterDef
        {

            /**
             * read the READY pin state and store it into the value of the parameter
             *
             * @param rUnit the parameter from the caller called the read
             * @return Object the value, or NUMBER_FAIL if the pin state is unknown
             */
            @Override
            public Object read_parameter(String rUnit)
            {
                PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.IC_ISL74420)
                        .getPinAccess()
                        .read_pin_state(myPinCtrl.getPinNames().READY_pin);
                // A null pin state returns NUMBER_FAIL and keeps the previous value.
                if (pin0 == null) {
                    Util.dbgMsg("Pin state returned Unknown for OutReady.\n");
                    return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
                }

                // High maps to index 1 ('Yes') and any other state to 'No', so the read never
                // selects 'Unknown'.
                int b0 =  (pin0==PinDef.Pin_State.High)?(0x1):0;

                this.value = value_options[b0];

                return this.value;

            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public OutReady(String name)
            {
                this.parameter_name = name;

                this.value_options = new String[] { "No", "Yes", "Unknown" };
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RO;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        class OutEn extends IFParameterDef
        {

            /**
             * read the OUTEN pin state and store it into the value of the parameter
             *
             * @param rUnit the parameter from the caller called the read
             * @return Object the value, or NUMBER_FAIL if the pin state is unknown
             */
            @Override
            public Object read_parameter(String rUnit)
            {
                // Reads the pin itself, so the value reflects the board even when another feature
                // has just toggled OUTEN.
                PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.IC_ISL74420)
                        .getPinAccess()
                        .read_pin_state(myPinCtrl.getPinNames().OUTEN_pin);
                if (pin0 == null) {
                    Util.dbgMsg("Pin state returned Unknown for OutReady.\n");
                    return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
                }

                int b0 =  (pin0==PinDef.Pin_State.High)?(0x1):0;

                this.value = value_options[b0];

                return this.value;

            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {
                // The option index picks the level: 'Enable' is index 1 and drives High, and
                // 'Disable' drives Low. A value not in the options returns EXCEPTION without
                // touching the pin.
                int iv = Util.findObjectInArray(val, value_options);
                if (iv < 0 || iv >= value_options.length) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                int b0 = iv & 1;

                PinDef.Pin_State pin0 = (b0==1)?PinDef.Pin_State.High:PinDef.Pin_State.Low;
                // Drives the pin without any SW5 or rule check of its own and returns the pin
                // control's code.
                int rv = myPinCtrl.getIFDevice(GUICommonStrings.IC_ISL74420)
                        .getPinAccess()
                        .write_pin_state(myPinCtrl.getPinNames().OUTEN_pin, pin0);
                return rv;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public OutEn(String name)
            {
                this.parameter_name = name;

                this.value_options = new String[] { "Disable", "Enable"};
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Board switch setting kept in the shared additional GUI settings rather than read from
         * hardware. The clock features read the same entry to lock or unlock their commands.
         */
        class SW5 extends IFParameterDef
        {

            /**
             * Stores the choice in the shared entry first, then reruns updateParameters so the
             * locks follow it, and finally refreshes the whole navigator so the other pages see
             * the new SW5 value.
             */
            @Override
            public Object valueActionPerformed(Object o){

                ParameterMessage pm = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ISL74420Eval.STR_SW5);
                pm.Data.setValue(o);
                //read return the most current value
                value = o;
                // updateParameters reads SW5 back from the shared entry, so the entry has to be
                // updated before this call.
                currentFeature.updateParameters();
                if (!currentFeature.getIsOnGUIUpdate()) {
                    setIsUpdateWithRead(false);
                    myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    setIsUpdateWithRead(true);
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit)
            {

                // Copies value, options and unit lists from the shared entry, so this parameter
                // offers whatever choices the settings define.
                ParameterMessage sw5Para = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(strSW5);
                this.value = sw5Para.Data.getValue();
                this.value_options = sw5Para.Data.getValueOptions();
                this.unit = (String) sw5Para.Unit.getValue();
                this.unit_options = (String[]) sw5Para.Unit.getValueOptions();
                return this.value;
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

                // Only the shared setting changes. Nothing is sent to the board.
                ParameterMessage sw5Para = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(strSW5);
                sw5Para.Data.setValue(val);

                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public SW5(String name)
            {
                this.parameter_name = name;

                // Reads the shared entry during construction, so the evaluation object's GUI
                // parameters must already hold SW5 when the feature map is built.
                ParameterMessage sw5Para = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(strSW5);
                this.value = sw5Para.Data.getValue();
                this.value_options = sw5Para.Data.getValueOptions();
                this.unit = (String) sw5Para.Unit.getValue();
                this.unit_options = (String[]) sw5Para.Unit.getValueOptions();

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }


        /**
         * READY and OUTEN keys are GUI names only. The SW5 key equals the shared settings key, so
         * one string finds both the parameter and the setting.
         */
        String strREADYPin = "OUT_READY";
        String strOUTEn = "OUT_Enable";
        String strSW5 = ISL74420Eval.STR_SW5;


        int channelNumber = -1;

        /**
         * The id is ignored, because this feature acts on the whole device rather than on one
         * channel.
         */
        public void setChannelNumber(int id) {
        }


        /**
         * Unlike the clock features, this feature builds its commands and its three parameters in
         * the constructor, so it works without a setChannelNumber call.
         */
        public ISL74420OutControl(String name)
        {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;

            this.isMonitorSupported = false;

            // define all commands
            this.command_list = new ArrayList<>();
            this.command_list.add(GUICommonStrings.Feature_Command_Read);
            this.command_list.add(GUICommonStrings.Feature_Command_Write);

            this.commandCallback_map = new HashMap<>();
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Write, this.writeCommand);

            // define parameters
            this.parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strREADYPin, new OutReady(strREADYPin));
                put(strOUTEn, new OutEn(strOUTEn));
                put(strSW5, new SW5(strSW5));
            }};

            // Grid row 0 shows READY, OUTEN and SW5, in that order.
            this.setIsGridPosAvailable(true);

            this.parameter_map.get(strREADYPin).setGridPosition(0, 0);
            this.parameter_map.get(strOUTEn).setGridPosition(0, 1);
            this.parameter_map.get(strSW5).setGridPosition(0, 2);

        }

    }

    /**
     * Test-mode page. A toggle command enters or leaves the IC test mode, and Read and Write are
     * enabled only inside it; they show and edit fields of TEST_CTRL0, TEST_CTRL2 and
     * TEST_DIGI_MODE.
     */
    public class ISL74420TestMode extends IFFeatureDef
    {

        /**
         * strEnter is both the toggle's command name and its starting text. The toggle's text, not
         * a flag, records whether test mode is on.
         */
        String strEnter     = "Enter Test Mode";
        String strExit      = "Exit Test Mode";

        /**
         * Parameter keys. ReadCallback and WriteCallback find the test fields by these names.
         */
        String strOSCVTST   = "OSC_VTST";
        String strINTOSCPowDn   = "intosc_pow_dn";
        String strMaskVinOK     = "msk_VinOK";
        String strMaskVccOK     = "msk_VccOK";
        String strMaskBGOK  = "msk_bgOK";
        String strMaskIRefOK    = "msk_IRefOK";
        String strDigTestMode   = "Digital_Test_Mode";
        String strForceReadyLow = "Force_READY_Low";
        String strAnalogTestMode= "Analog_Test_Mode";


        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                /**
                 * Pulls one field out of a register value and selects the option at that index.
                 * Example: TEST_CTRL0 = 0xA5 gives OSC_VTST (bits 7 to 5) = 5, intosc_pow_dn = 0,
                 * msk_VinOK = 0, msk_VccOK = 1, msk_bgOK = 0 and msk_IRefOK = 1.
                 */
                int updateParameter(String paraName, long val, int bitshift, int bitmask) {
                    IFParameterDef paraIF = parameter_map.get(paraName);
                    int v = (int) ((val>>bitshift) & bitmask);
                    // call from command, so set the value
                    if (v >= 0 && v < paraIF.getValueOptions().length) {
                        // Values are set directly rather than through read_parameter, so the field
                        // is decoded from the snapshot already read without another bus access.
                        paraIF.setValue(paraIF.getValueOptions()[v]);
                    } else {
                        // A field value beyond the option list is logged and reported, and the
                        // parameter keeps its value.
                        Util.dbgMsg("Read failed in test mode " + paraName + "\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }

                /**
                 * Reads both control registers once and decodes every field from those two values,
                 * so all shown fields come from one snapshot. The digital mode comes from its own
                 * register through the parameter's read.
                 */
                @Override
                public Object runCallback(Object obj) {
                    ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus" + ":" + "Commands");
                    Long ctrl0 = devI2CBUS.getRegAccess().read_register_single("TEST_CTRL0");
                    Long ctrl2 = devI2CBUS.getRegAccess().read_register_single("TEST_CTRL2");
                    // A failed read of either register returns before any field changes.
                    if (ctrl0 == null || ctrl2 == null) {
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    // Each field is applied on its own and the return codes are not collected, so
                    // one out-of-range field does not stop the rest.
                    updateParameter(strOSCVTST,     ctrl0, 5, 0x7);
                    updateParameter(strINTOSCPowDn, ctrl0, 4, 0x1);
                    updateParameter(strMaskVinOK,   ctrl0, 3, 0x1);
                    updateParameter(strMaskVccOK,   ctrl0, 2, 0x1);
                    updateParameter(strMaskBGOK,    ctrl0, 1, 0x1);
                    updateParameter(strMaskIRefOK,  ctrl0, 0, 0x1);
                    // The analog mode has five options, so field values 5 to 7 leave it unchanged.
                    updateParameter(strAnalogTestMode, ctrl2, 0, 0x7);
                    updateParameter(strForceReadyLow, ctrl2, 3, 0x1);

                    parameter_map.get(strDigTestMode).read_parameter(null);

                    // update block diagram
                    if (myEval.getGlobalSettings() != null
                            && myEval.getGlobalSettings().getNavigatorGUI() != null
                            && myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null
                            && currentFeature != null && !currentFeature.getIsOnGUIUpdate() ) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }


                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ReadCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Read;
                this.command_callback = new ReadCallback();
                // Starts disabled. EnterCommand enables Read and Write only after the entry
                // sequence succeeds.
                setIsEnable(false);
            }
        }

        class WriteCommand extends Command {

            class WriteCallback implements CommandCallback {

                /**
                 * Read-modify-write. Both control registers are read first so that fields not
                 * named in the messages keep their current bits, each message is merged in, and
                 * then both registers are written back.
                 */
                @Override
                public Object runCallback(Object obj) {

                    int rv = CommonDefs.RETURN_VALUE.NORMAL;

                    ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus" + ":" + "Commands");
                    Long ctrl0 = devI2CBUS.getRegAccess().read_register_single("TEST_CTRL0");
                    Long ctrl2 = devI2CBUS.getRegAccess().read_register_single("TEST_CTRL2");
                    if (ctrl0 == null || ctrl2 == null) {
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Only an array of ParameterMessage is applied. Any other argument writes
                    // nothing and returns NORMAL.
                    if (obj instanceof ParameterMessage[]) {
                        ParameterMessage [] paraMsgs = (ParameterMessage[]) obj;
                        for (int ii = 0; ii < paraMsgs.length; ii++) {
                            // Messages are matched to parameters by name, so each message name
                            // must be one of this page's keys.
                            IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                            Object cv = paraMsgs[ii].Data.getValue();

                            // Each value is turned into its option index and merged with
                            // Util.insertBits using the arguments given for that field. A value
                            // not in the options leaves the register copy unchanged.
                            if (paraDef.getParamName().equals(strOSCVTST)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 7, 3);
                                }
                            }
                            else if (paraDef.getParamName().equals(strINTOSCPowDn)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 4, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strMaskVinOK)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 3, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strMaskVccOK)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 2, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strMaskBGOK)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 1, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strMaskIRefOK)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl0 = Util.insertBits(ctrl0, iv, 0, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strForceReadyLow)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl2 = Util.insertBits(ctrl2, iv, 3, 1);
                                }
                            }
                            else if (paraDef.getParamName().equals(strAnalogTestMode)) {
                                long iv = Util.findObjectInArray(cv, paraDef.getValueOptions());
                                if (iv >= 0 && iv < paraDef.getValueOptions().length) {
                                    ctrl2 = Util.insertBits(ctrl2, iv, 2, 3);
                                }
                            }
                            else if (paraDef.getParamName().equals(strDigTestMode)) {
                                // The digital mode has its own register and is written at once
                                // through the parameter. A failure ends the loop, but the two
                                // control registers are still written with what was merged so far.
                                rv = paraDef.write_parameter(paraMsgs[ii].Data.getValue(), null);
                                if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
                                    break;
                                }
                            }
                        }

                        // TEST_CTRL2 is written only when TEST_CTRL0 succeeds, and rv carries the
                        // last write's code back to the caller.
                        rv = devI2CBUS.getRegAccess().write_register_single("TEST_CTRL0", ctrl0);
                        if (rv >= CommonDefs.RETURN_VALUE.NORMAL) {
                            rv = devI2CBUS.getRegAccess().write_register_single("TEST_CTRL2", ctrl2);
                        }
                    }

                    return rv;

                }
            }

            public WriteCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Write;
                this.command_callback = new WriteCallback();
                setIsEnable(false);
            }
        }


        /**
         * Enter/exit toggle whose widget text decides the action and changes only after the
         * register writes succeed.
         */
        class EnterCommand extends Command
        {

            class EnterCommCallback implements CommandCallback
            {
                /**
                * run the command call back, entering or exiting the test mode
                * @param obj the object passed by the caller
                * @return RETURN_VALUE.NORMAL or RETURN_VALUE.EXCEPTION
                */
                @Override
                public Object runCallback(Object obj)
                {
                    // Entry writes four fixed bytes to TEST_ENTRY in a set order. If any of them
                    // fails, the byte that the exit branch uses is written before EXCEPTION is
                    // returned. Exit is a single write of that byte.
                    String rName = "TEST_ENTRY";
                    ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                    try
                    {
                        // The text tells which way to go, so a failed sequence leaves the toggle
                        // showing the same action for a retry.
                        if (EnterCommand.this.widget_text.equals(strEnter))
                        {
                            int v = devI2CBUS.getRegAccess().write_register_single(rName,0x53);
                            if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                devI2CBUS.getRegAccess().write_register_single(rName,0x47);
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }

                            v = devI2CBUS.getRegAccess().write_register_single(rName,0x72);
                            if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                devI2CBUS.getRegAccess().write_register_single(rName,0x47);
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }

                            v = devI2CBUS.getRegAccess().write_register_single(rName,0x41);
                            if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                devI2CBUS.getRegAccess().write_register_single(rName,0x47);
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }

                            v = devI2CBUS.getRegAccess().write_register_single(rName,0x6D);
                            if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                devI2CBUS.getRegAccess().write_register_single(rName,0x47);
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }

                            // After a complete entry sequence, the toggle shows the exit text and
                            // Read and Write become usable.
                            EnterCommand.this.widget_text = strExit;
                            readCommand.setIsEnable(true);
                            writeCommand.setIsEnable(true);
                        }
                        else
                        {
                            int v = devI2CBUS.getRegAccess().write_register_single(rName,0x47);
                            if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }

                            // Leaving test mode disables Read and Write again, so test fields
                            // cannot be written outside test mode.
                            EnterCommand.this.widget_text = strEnter;
                            readCommand.setIsEnable(false);
                            writeCommand.setIsEnable(false);
                        }
                    }
                    catch (Exception e)
                    {
                        // An exception anywhere, including one from a missing device, returns
                        // EXCEPTION and leaves the toggle text as it was.
                        Util.dbgMsg("Failed in command for " + rName + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }


                    // update block diagram
                    if (myEval.getGlobalSettings()!= null &&
                            myEval.getGlobalSettings().getNavigatorGUI() != null &&
                            myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                            currentFeature != null && !currentFeature.getIsOnGUIUpdate())
                    {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    // done
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public EnterCommand()
            {
                this.command_name = strEnter;
                this.widget_text = strEnter;
                this.command_callback = new EnterCommCallback();
            }
        }


        /**
         * OSC_VTST field of TEST_CTRL0, bits 7 to 5, shown as 0 to 7. Its own write refuses;
         * values reach the IC only through the feature's WriteCallback.
         */
        class OSCVtst extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Example: a register value of 0xE0 shifted right by 5 and masked gives 7, the
                    // last option.
                    v = (v >> 5) & 0x7;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public OSCVtst(String name)
            {
                this.parameter_name = name;

                value_options = new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7};
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 4 of TEST_CTRL0 as a two-entry logic list. The order of eLogic.toStringArray decides
         * which text stands for 0 and which for 1.
         */
        class INTOSCPowDn extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = (v >> 4) & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public INTOSCPowDn(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 3 of TEST_CTRL0. The bit is read here but written only by the feature's
         * WriteCallback.
         */
        class MaskVinOK extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = (v >> 3) & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public MaskVinOK(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 2 of TEST_CTRL0, read by shifting and masking one bit like the other masks.
         */
        class MaskVccOK extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = (v >> 2) & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public MaskVccOK(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 1 of TEST_CTRL0, read like the other single-bit masks and written only by the
         * feature's WriteCallback.
         */
        class MaskBGOK extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = (v >> 1) & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public MaskBGOK(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 0 of TEST_CTRL0, taken without any shift.
         */
        class MaskIRefOK extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL0";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = v & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public MaskIRefOK(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Digital test mode kept in TEST_DIGI_MODE and shown by name. name_map gives each name its
         * register code.
         */
        class DigTestMode extends IFParameterDef
        {
            Map<String, Integer> name_map = null;

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_DIGI_MODE";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Example: a register value of 0x4C keeps 0x0C, which is 12, or 'i2c_scl'.
                    // Codes without a name, such as 8 or anything above 34, return null and keep
                    // the old value.
                    v = v & 0x3f; //bit5:0 for digital test mode
                    boolean nameFound = false;
                    // Linear search by code over the map. Every code appears once, so at most one
                    // name matches.
                    for (String sn : name_map.keySet()) {
                        if (v.longValue() == name_map.get(sn).intValue()) {
                            nameFound = true;
                            this.value = sn;
                            break;
                        }
                    }
                    if (!nameFound) {
                        return null;
                    }
                    return this.value;
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {
                String rName = "TEST_DIGI_MODE";
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

                if (val == null || !(val instanceof String)) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try
                {
                    // A name missing from the map writes nothing and still returns NORMAL. A known
                    // name writes its code, and the value changes only after that write reports
                    // NORMAL.
                    if (name_map.containsKey((String)val)) {
                        int v = devI2CBUS.getRegAccess().write_register_single(rName, name_map.get((String)val).intValue());
                        if (v != CommonDefs.RETURN_VALUE.NORMAL) {
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }
                        this.value = (String) val;
                    }
                }
                catch (Exception e)
                {
                    Util.dbgMsg("Failed in write_parameter for " + rName + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public DigTestMode(String name)
            {
                // Codes 0 to 6 and 10 to 34 are named. Codes 7 to 9 have no entry, so reading them
                // gives null.
                name_map = new HashMap<String, Integer>();
                name_map.put("master_clock", 0);
                name_map.put("prescl_clk", 1);
                name_map.put("VIN_OK", 2);
                name_map.put("VCC_OK", 3);
                name_map.put("BG_OK", 4);
                name_map.put("IREF_OK", 5);
                name_map.put("500kHz_osc", 6);
                name_map.put("sdo2_out", 10);
                name_map.put("IntOsc_bi_clk", 11);
                name_map.put("i2c_scl", 12);
                name_map.put("i2c_sda", 13);
                name_map.put("outen", 14);

                name_map.put("prescl_tld_hi", 15);
                name_map.put("prescl_tld_fl", 16);
                name_map.put("prescl_tld_lo", 17);
                name_map.put("burnin_tld_fl", 18);
                name_map.put("burnin_tld_hi", 19);

                name_map.put("ch3freq0_tld_3_fl", 20);
                name_map.put("ch3freq0_tld_3_hi", 21);
                name_map.put("ch3freq0_tld_3_lo", 22);
                name_map.put("ch3freq1_tld_3_fl", 23);
                name_map.put("ch3freq1_tld_3_hi", 24);
                name_map.put("ch3freq1_tld_3_lo", 25);
                name_map.put("ch3freq2_tld_3_fl", 26);
                name_map.put("ch3freq2_tld_3_hi", 27);
                name_map.put("ch3freq2_tld_3_lo", 28);

                name_map.put("master_slave_en", 29);
                name_map.put("en_mstr", 30);
                name_map.put("en_toggle_det", 31);
                name_map.put("cfg_done_r", 32);
                name_map.put("ready", 33);
                name_map.put("master_clock_en", 34);

                this.parameter_name = name;
                // The options are filled from the HashMap key set, so their order is the map's
                // iteration order, not the order of the put calls. The first of them becomes the
                // initial value.
                value_options = new String[name_map.size()];
                int ii = 0;
                for (String sn : name_map.keySet()) {
                    value_options[ii++] = sn;
                }
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Low three bits of TEST_CTRL2 as one of five analog test names. Field values 5 to 7 have
         * no option and read as null.
         */
        class AnalogTestMode extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL2";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = v & 0x7;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public AnalogTestMode(String name)
            {
                this.parameter_name = name;
                value_options = new String[]{"test_IB40u", "test_VR2VS", "test_out_I", "test_vbg", "test_vref1p2"};

                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Bit 3 of TEST_CTRL2 as a logic value. It is written through the feature's WriteCallback.
         */
        class ForceReadyLow extends IFParameterDef
        {

            @Override
            public Object read_parameter(String rUnit)
            {
                ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
                String rName = "TEST_CTRL2";
                Long v = devI2CBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v = (v >> 3) & 0x1;
                    if (v >= 0 && v < value_options.length) {
                        this.value = value_options[v.intValue()];
                        return this.value;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {

               return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }

            public ForceReadyLow(String name)
            {
                this.parameter_name = name;

                value_options = CommonDefs.eLogic.False.toStringArray();
                this.value = this.value_options[0];

                this.unit_options = null;
                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RW;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;

            }

        }


        /**
         * The id is stored, but no test field depends on it.
         */
        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        int channelNumber = -1;

        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        /**
         * Declared after the string fields, so EnterCommand's constructor finds strEnter already
         * set.
         */
        EnterCommand enterCommand = new EnterCommand();


        public ISL74420TestMode(String name)
        {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;

            this.isMonitorSupported = false;

            // define all commands
            this.command_list = new ArrayList<>();
            // The list order sets the button order: Read, Write, then the enter/exit toggle.
            this.command_list.add(GUICommonStrings.Feature_Command_Read);
            this.command_list.add(GUICommonStrings.Feature_Command_Write);
            this.command_list.add(strEnter);

            this.commandCallback_map = new HashMap<>();
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Write, this.writeCommand);
            this.commandCallback_map.put(strEnter, this.enterCommand);

           // define parameters
            this.parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strOSCVTST, new OSCVtst(strOSCVTST));
                put(strINTOSCPowDn, new INTOSCPowDn(strINTOSCPowDn));
                put(strMaskVinOK, new MaskVinOK(strMaskVinOK));
                put(strMaskVccOK, new MaskVccOK(strMaskVccOK));
                put(strMaskBGOK, new MaskBGOK(strMaskBGOK));
                put(strMaskIRefOK, new MaskIRefOK(strMaskIRefOK));
                put(strDigTestMode, new DigTestMode(strDigTestMode));
                put(strForceReadyLow, new ForceReadyLow(strForceReadyLow));
                put(strAnalogTestMode, new AnalogTestMode(strAnalogTestMode));
            }};

           // Grid row 0 shows the six TEST_CTRL0 fields; row 1 shows the digital mode, force-ready
           // and analog mode.
           this.setIsGridPosAvailable(true);

           this.parameter_map.get(strOSCVTST).setGridPosition(0, 0);
           this.parameter_map.get(strINTOSCPowDn).setGridPosition(0, 1);
           this.parameter_map.get(strMaskVinOK).setGridPosition(0, 2);
           this.parameter_map.get(strMaskVccOK).setGridPosition(0, 3);
           this.parameter_map.get(strMaskBGOK).setGridPosition(0, 4);
           this.parameter_map.get(strMaskIRefOK).setGridPosition(0, 5);

           this.parameter_map.get(strDigTestMode).setGridPosition(1, 0);
           this.parameter_map.get(strForceReadyLow).setGridPosition(1, 2);
           this.parameter_map.get(strAnalogTestMode).setGridPosition(1, 3);

        }

    }

    // HID USB Info feature
    public class HIDGetInfo extends IFFeatureDef
    {
        /**
         * A refresh runs the Read callback held by currentFeature, so refreshing the page queries
         * the dongle again.
         */
        @Override
        public Object updateParameters() {
            currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read).getCommandCallback().runCallback(null);
            return null;
        }

        ReadCommand readCommand = new ReadCommand();

        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {

                    // In simulation mode there is no dongle to query, so the read returns null
                    // without touching either parameter.
                    if (myEval.getGUIParameters().getIsSimMode()) return null;

                    // The dongle link is found by the USB_HID interface name among the board's PC
                    // communications.
                    HIDDongle_USBHID hid_usb = (HIDDongle_USBHID) myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString());

                    // Two separate dongle queries; each result is the string carried by the
                    // returned status.
                    String dll_ver = (String) hid_usb.Command(HIDDongle_USBHID.Command.GET_DLL_INFO, null, null, null).GetResult();
                    String hid_ver = (String) hid_usb.Command(HIDDongle_USBHID.Command.GET_SERVER_INFO, null, null, null).GetResult();

                    // A null answer leaves the previous text in place, which starts as an empty
                    // string.
                    if (dll_ver != null) {
                        IFParameterDef dll_info = parameter_map.get(strHIDDLLInfo);
                        dll_info.setValue((Object) dll_ver);
                    }

                    if (hid_ver != null) {
                        IFParameterDef hid_info = parameter_map.get(strHIDInfo);
                        hid_info.setValue((Object) hid_ver);
                    }

                    // update view
                    if (myEval.getGlobalSettings() != null && myEval.getGlobalSettings().getNavigatorGUI() != null
                            && !currentFeature.getIsOnGUIUpdate()) {
                        // Refreshes the whole navigator rather than the block diagram, because
                        // these values are shown only on the feature page.
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ReadCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Read;
                this.command_callback = new ReadCallback();
            }
        }

        /**
         * Display-only text. Read and write do nothing, and the value changes only through the
         * Read callback's setValue.
         */
        class HIDInfo extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public HIDInfo(String name) {
                this.parameter_name = name;

                this.value = "";
                this.value_options = null;
                this.unit_options = null;

                this.type = IFFeatureControl.Data_Type.RO;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }

        }

        /**
         * Same display-only pattern as HIDInfo, holding the DLL version string.
         */
        class HIDDLLInfo extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public HIDDLLInfo(String name) {
                this.parameter_name = name;

                this.value_options = null;
                this.value = (Object) "";
                this.unit_options = null;
                this.type = IFFeatureControl.Data_Type.RO;
                this.group = IFFeatureControl.Data_Group.Public;

                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }

        }

        String strHIDInfo = "HID info";
        String strHIDDLLInfo = "HID DLL info";

        int channelNumber = -1;
        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        /**
         * Read-only feature with a single Read command and two text parameters.
         */
        public HIDGetInfo(String name)
        {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RO;
            feature_group = IFFeatureControl.Data_Group.Public;

            this.isMonitorSupported = false;

            // define parameters
            this.parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strHIDInfo, new HIDInfo(strHIDInfo));
                put(strHIDDLLInfo, new HIDDLLInfo(strHIDDLLInfo));
            }};

            // define all commands
            this.command_list = new ArrayList<>();
            this.command_list.add(GUICommonStrings.Feature_Command_Read);
            this.commandCallback_map = new HashMap<>();
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
        }

    }

    // HID USB I2C Config features
public class HIDI2CConfig extends IFFeatureDef
{
    /**
     * As with HIDGetInfo, a refresh runs the Read callback held by currentFeature, so the shown
     * I2C settings come from the dongle.
     */
    @Override
    public Object updateParameters() {
        currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read).getCommandCallback().runCallback(null);
        return null;
    }

    ReadCommand readCommand = new ReadCommand();
    WriteCommand writeCommand = new WriteCommand();

    class ReadCommand extends Command {

        class ReadCallback implements CommandCallback {

            @Override
            public Object runCallback(Object obj) {

                // Simulation mode returns null without querying or changing anything.
                if (myEval.getGUIParameters().getIsSimMode()) return null;

                HIDDongle_USBHID hid_usb = (HIDDongle_USBHID) myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString());

                // Both messages are sent empty and filled in by GET_I2C_CONFIG. The first receives
                // the repeat-start setting as an option index; the second receives the frequency
                // and its unit.
                ParameterMessage[] i2c_configs = new ParameterMessage[] {new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, null, null),
                                                        new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, null, null)};

                // The parameters change only on SUCCESS. On any other status they keep their
                // values.
                Enums.eStatus es = hid_usb.Command(HIDDongle_USBHID.Command.GET_I2C_CONFIG, null, i2c_configs, null);
                if (es == Enums.eStatus.SUCCESS) {
                    IFParameterDef i2c_start = parameter_map.get(strI2CRepeatStart);
                    if (i2c_configs[0].Data != null) {
                        // Example: an answer of 1 selects the second repeat-start option, the one
                        // fromStringValue maps back to 1.
                        int idx = ((Integer) i2c_configs[0].Data.getValue()).intValue();
                        i2c_start.setValue(i2c_start.getValueOptions()[idx]);
                    }

                    IFParameterDef i2c_freq = parameter_map.get(strI2CFrequency);
                    if (i2c_configs[1].Data != null) {
                        // The frequency is stored exactly as the dongle reports it, together with
                        // the unit when one is given.
                        i2c_freq.setValue(i2c_configs[1].Data.getValue());
                    }
                    if (i2c_configs[1].Unit != null) {
                        i2c_freq.setUnit(i2c_configs[1].Unit.getValue().toString());
                    }
                } else {
                    // On failure the caller receives null instead of the message array.
                    i2c_configs = null;
                }

                // update view
                if (myEval.getGlobalSettings() != null && myEval.getGlobalSettings().getNavigatorGUI() != null
                        && !currentFeature.getIsOnGUIUpdate()) {
                    myEval.getGlobalSettings().getNavigatorGUI().updateView();
                }

                // Returns the filled messages so callers can use the raw answer.
                return i2c_configs;
            }
        }

        public ReadCommand() {
            this.command_name = GUICommonStrings.Feature_Command_Read;
            this.command_callback = new ReadCallback();
        }
    }

    class WriteCommand extends Command {

        class WriteCallback implements CommandCallback {

            @Override
            public Object runCallback(Object obj) {

                // Simulation mode writes nothing and returns null.
                if (myEval.getGUIParameters().getIsSimMode()) return null;

                // Sends the caller's messages unchanged with SET_I2C_CONFIG. Only on success is
                // each known message copied into its parameter by name; unknown names are ignored.
                if (obj != null && obj instanceof ParameterMessage[]) {
                    HIDDongle_USBHID hid_usb = (HIDDongle_USBHID) myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString());

                    ParameterMessage[] i2c_configs = (ParameterMessage[]) obj;

                    // An empty array, a non-array argument or a failed command returns EXCEPTION
                    // and leaves the parameters unchanged.
                    if (i2c_configs.length > 0) {
                        Enums.eStatus es = hid_usb.Command(HIDDongle_USBHID.Command.SET_I2C_CONFIG, null, i2c_configs, null);
                        if (es == Enums.eStatus.SUCCESS) {
                            for (ParameterMessage i2c_config : i2c_configs) {
                                if (i2c_config.Name.equals(strI2CRepeatStart)) {
                                    if (i2c_config.Data != null) {
                                        // The repeat-start value is stored as the message carries
                                        // it, without conversion to option text.
                                        parameter_map.get(strI2CRepeatStart).setValue(i2c_config.Data.getValue());
                                    }
                                } else if (i2c_config.Name.equals(strI2CFrequency)) {
                                    if (i2c_config.Data != null) {
                                        parameter_map.get(strI2CFrequency).setValue(i2c_config.Data.getValue());
                                    }
                                    if (i2c_config.Unit != null) {
                                        parameter_map.get(strI2CFrequency).setUnit(i2c_config.Unit.getValue().toString());
                                    }
                                }
                            }
                        } else {
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }
                    } else {
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                } else {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                return CommonDefs.RETURN_VALUE.NORMAL;
            }
        }

        public WriteCommand() {
            this.command_name = GUICommonStrings.Feature_Command_Write;
            this.command_callback = new WriteCallback();
        }
    }

    class I2CFrequency extends IFParameterDef
    {
        @Override
        public Object read_parameter(String unit) {
            // Reads and writes are no-ops. The Read and Write commands move the value to and from
            // the dongle.
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        @Override
        public int write_parameter(Object value, String unit) {
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        @Override
        public void regOKActionPerformed() {
        }

        @Override
        public void command_read_all() {
        }

        public I2CFrequency(String name) {
            this.parameter_name = name;

            // Choices in kHz; the default is index 2, which is 400 kHz.
            this.value_options = new Integer[]{100, 200, 400, 600, 800, 1000};
            this.value = this.value_options[2];
            this.unit_options = Enums.eUnitFrequency.toStringArray();
            this.unit = Enums.eUnitFrequency.KHz.toString();

            this.type = IFFeatureControl.Data_Type.RW;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    class I2CRepeatStart extends IFParameterDef
    {

        /**
         * Converts option text into the index the dongle uses. The first option gives 0 and the
         * second gives 1, while null, blank or other text gives null.
         */
        @Override
        public Object fromStringValue(String inValue) {
            Integer val = null;
            if (inValue != null && !inValue.isBlank()) {
                if (inValue.equals(this.value_options[0])) {
                    val = 0;
                } else if (inValue.equals(this.value_options[1])) {
                    val = 1;
                }
            }
            return val;
        }

        @Override
        public Object read_parameter(String unit) {
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        @Override
        public int write_parameter(Object value, String unit) {
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        @Override
        public void regOKActionPerformed() {
        }

        @Override
        public void command_read_all() {
        }

        public I2CRepeatStart(String name) {
            this.parameter_name = name;

            // The two options come from eEnable.toStringArray, and their order decides which text
            // maps to 0.
            this.value_options = CommonDefs.eEnable.Disabled.toStringArray();
            this.value = this.value_options[0];
            this.unit_options = null;

            this.type = IFFeatureControl.Data_Type.RW;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    String strI2CRepeatStart = "I2C Repeat Start";
    String strI2CFrequency = "I2C Frequency";

    int channelNumber = -1;
    public void setChannelNumber(int id) {
        this.channelNumber = id;
    }

    public HIDI2CConfig(String name)
    {
        super(name);
        feature_type = IFFeatureControl.Data_Type.RW;
        feature_group = IFFeatureControl.Data_Group.Public;

        this.isMonitorSupported = false;

        // define parameters
        this.parameter_map = new HashMap<String, IFParameterDef>() {{
            put(strI2CFrequency, new I2CFrequency(strI2CFrequency));
            put(strI2CRepeatStart, new I2CRepeatStart(strI2CRepeatStart));
        }};
        // Links each parameter to the message name the dongle commands use, which are the same
        // names the Read callback builds.
        this.parameter_map.get(strI2CFrequency).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ);
        this.parameter_map.get(strI2CRepeatStart).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE);

        // define all commands
        this.command_list = new ArrayList<>();
        this.command_list.add(GUICommonStrings.Feature_Command_Read);
        this.command_list.add(GUICommonStrings.Feature_Command_Write);

        this.commandCallback_map = new HashMap<>();
        this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
        // Write is registered in a disabled state.
        this.writeCommand.setIsEnable(false);
        this.commandCallback_map.put(GUICommonStrings.Feature_Command_Write, this.writeCommand);
    }

}

    // Custom Feature: initial clock configuration, one selectable channel at a time
public class CLKCfgInit extends IFFeatureDef
{
    /**
     * Pin-state texts shared by every ConfigPin of this feature and indexed by Value2WritePins.
     */
    String[] pin_states = CommonDefs.ePin_Setting.Low.toStringArray();

    /**
     * The full map keeps entries for every channel visited. The page gets a fresh map holding only
     * the channel selector and the selected channel's eight entries, and these are the same
     * objects, not copies.
     */
    @Override
    public Map<String, IFParameterDef> getParameterMap() {
        Map<String, IFParameterDef> pMap = new HashMap<String, IFParameterDef>();

        pMap.put(strChanSelect, parameter_map.get(strChanSelect));

        pMap.put(strCLKOutFREQCh, parameter_map.get(strCLKOutFREQCh));
        pMap.put(strCLKOutPHASECh, parameter_map.get(strCLKOutPHASECh));
        pMap.put(strFREQPin0Ch, parameter_map.get(strFREQPin0Ch));
        pMap.put(strFREQPin1Ch, parameter_map.get(strFREQPin1Ch));
        pMap.put(strFREQPin2Ch, parameter_map.get(strFREQPin2Ch));
        pMap.put(strPHASEPin0Ch, parameter_map.get(strPHASEPin0Ch));
        pMap.put(strPHASEPin1Ch, parameter_map.get(strPHASEPin1Ch));
        pMap.put(strPHASEPin2Ch, parameter_map.get(strPHASEPin2Ch));

        return pMap;
    }

    /**
     * Uses the same locking order as the channel pages, applied to the selected channel: SW5
     * first, then the OUTEN pin, then a frequency-before-phase re-read while isUpdateWithRead is
     * set.
     */
    @Override
    public Object updateParameters() {
        boolean isSW5On = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ISL74420Eval.STR_SW5).Data.getValue().toString().contains(CommonDefs.eSwitch.Close.toString());
        if (isSW5On){
            commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
            ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setIsEnable(false);
        }else{
            commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
            ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setIsEnable(true);
        }

        PinDef.Pin_State rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                .getPinAccess()
                .read_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin);
        // In this feature, setOUTENState also disables the update button when OUTEN is High, so
        // once the outputs run this page can no longer toggle them.
        if (rv != null){
            ((UpdateCommand)commandCallback_map.get(strUpdateButton)).setOUTENState(rv==PinDef.Pin_State.High);
        }
        if (getIsUpdateWithRead()) {
            getParameterMap().get(strCLKOutFREQCh).read_parameter(null);
            getParameterMap().get(strCLKOutPHASECh).read_parameter(null);
        }
        return null;
    }

    /**
    * map the value index to the three tri-state config pins
    * @param  valIdx the value index, one base-3 digit per pin
    * @param pinType frequency or phase
    * @return RETURN_VALUE.NORMAL or RETURN_VALUE.EXCEPTION
    */
   int Value2WritePins(int valIdx, String pinType) {

       // Same base-3 split as the channel page: index 13 gives pins 1, 1, 1 and index 3 gives pins
       // 0, 1, 0.
       if (valIdx < 0 || valIdx > 26)
           return CommonDefs.RETURN_VALUE.EXCEPTION;

       int pin0 = valIdx - (valIdx/3)*3;
       int pin1 = (valIdx/3);
       pin1 = pin1 - (pin1/3)*3;
       int pin2 = (valIdx/9);

       // Only the selected channel's names match. For another channel's entries, such as those
       // created by reviewChannel, no pins are set and EXCEPTION is returned.
       if (pinType.equals(strCLKOutFREQCh)) {
           parameter_map.get(strFREQPin0Ch).write_parameter(pin_states[pin0], null);
           parameter_map.get(strFREQPin1Ch).write_parameter(pin_states[pin1], null);
           parameter_map.get(strFREQPin2Ch).write_parameter(pin_states[pin2], null);
       } else if (pinType.equals(strCLKOutPHASECh)) {
           parameter_map.get(strPHASEPin0Ch).write_parameter(pin_states[pin0], null);
           parameter_map.get(strPHASEPin1Ch).write_parameter(pin_states[pin1], null);
           parameter_map.get(strPHASEPin2Ch).write_parameter(pin_states[pin2], null);
       } else {
           return CommonDefs.RETURN_VALUE.EXCEPTION;
       }

       return CommonDefs.RETURN_VALUE.NORMAL;
   }


    /**
     * Declared before reviewCommand, so the ReviewCommand constructor reads the name already set.
     * It holds the same text as strReviewButton, which keys the command map.
     */
    String strReviewButtName = "Review Settings";

    ReviewCommand reviewCommand = new ReviewCommand();
    ReadCommand readCommand = new ReadCommand();
    WriteCommand writeCommand = new WriteCommand();
    UpdateCommand updateCommand = new UpdateCommand();

    class ReadCommand extends Command {

        class ReadCallback implements CommandCallback {

            @Override
            public Object runCallback(Object obj) {

                // Works on the selected channel's entries, frequency first, so the phase list is
                // narrowed before the phase register is read.
                getParameterMap().get(strCLKOutFREQCh).read_parameter(null);
                getParameterMap().get(strCLKOutPHASECh).read_parameter(null);

                // update block diagram
                if (myEval.getGlobalSettings() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        !currentFeature.getIsOnGUIUpdate()) {
                    myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
        }

        public ReadCommand() {
            this.command_name = GUICommonStrings.Feature_Command_Read;
            this.command_callback = new ReadCallback();
        }
    }

    class WriteCommand extends Command {

        class WriteCallback implements CommandCallback {

            @Override
            public Object runCallback(Object obj) {
                // Write goes through the base class's writeRunCallback with the selected channel's
                // parameters.
                return writeRunCallback(obj);
            }
        }


        public WriteCommand() {
            this.command_name = GUICommonStrings.Feature_Command_Write;
            this.command_callback = new WriteCallback();
        }
    }

    /**
     * Init update. It lets the IC take the staged configuration, checks the channel rules and
     * raises OUTEN; pressed again, it lowers OUTEN.
     */
    class UpdateCommand extends Command
    {
        String str_out_disable = "Disable OUTEN";
        String str_out_enable = "Enable OUTEN";

        /**
         * Syncs the text and the locks with the OUTEN pin. When the pin is High, this button is
         * disabled together with Write.
         */
        public void setOUTENState(boolean isOUTEnabled){
            if (isOUTEnabled){
                this.setWidgetText(str_out_disable);
                commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
                commandCallback_map.get(strUpdateButton).setIsEnable(false);
            }
            else{
                this.setWidgetText(str_out_enable);

                boolean isSW5On = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ISL74420Eval.STR_SW5).Data.getValue().toString().contains(CommonDefs.eSwitch.Close.toString());
                if (!isSW5On)
                    commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
            }
        }

        class UpdateCallback implements CommandCallback
        {
            @Override
            public Object runCallback(Object obj)
            {
                // Steps, in order: outside pin-strap mode, strobe only when READY is Low and wait
                // for READY to go High; then, when enabling, confirm with the user, run
                // checkRules, commit the rule's phases and drive OUTEN High. Failures before the
                // pin write leave OUTEN unchanged.
                Command parent = commandCallback_map.get(strUpdateButton);

                String reviewInfo = "<html>";
                // Becomes true only after a successful strobe with READY High, or in pin-strap
                // mode. Every later step depends on it.
                boolean isInitGood = false;

                if (!myEval.getGUIParameters().getIsPinStrapMode()){
                    //find READY pin state
                    PinDef.Pin_State rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                            .getPinAccess()
                            .read_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().READY_pin);
                    // A null READY read counts as neither state. It only adds a warning, and the
                    // init is not marked good.
                    if (rv != null) {
                        //if it's low, then strobe the configuration in
                        if (rv == PinDef.Pin_State.Low) {
                            // With READY Low, writing 1 to STROBE_WR is expected to raise READY,
                            // and the loop that follows checks for it.
                            String rName = "STROBE_WR";

                            ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

                            // Starts as EXCEPTION, so a thrown write skips the wait.
                            int v = CommonDefs.RETURN_VALUE.EXCEPTION;
                            try {
                                v = devI2CBUS.getRegAccess().write_register_single(rName,1L);
                                if (v<CommonDefs.RETURN_VALUE.NORMAL) {
                                    reviewInfo += "Failed in writing register!<br>";
                                }
                            } catch (Exception e) {
                                reviewInfo += "Failed in writing register!<br>";
                            }

                            // wait for READY to go high
                            if (v==CommonDefs.RETURN_VALUE.NORMAL) {
                                PinDef.Pin_State ps = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                                        .getPinAccess()
                                        .read_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().READY_pin);
                                // Polls up to five more times, 500 ms apart, or about 2.5 seconds
                                // after the first read. If READY is still not High, a warning is
                                // added.
                                for (int ii = 0; ii < 5 && ps != PinDef.Pin_State.High; ii++) {
                                    Util.sleep(500);
                                    ps = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                                            .getPinAccess()
                                            .read_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().READY_pin);
                                }

                                if (ps != PinDef.Pin_State.High){
                                    reviewInfo += "IC is not READY yet! please check.<br>";
                                }
                                else{
                                    isInitGood = true;
                                }
                            }
                        }
                        else
                        {
                            // READY already High in I2C mode is reported but not treated as good,
                            // so the update ends with the warning dialog.
                            reviewInfo += "WARNING: READY pin is already High in I2C mode!<br>It's not recommended to change channel configuration now."
                                    + "<br>";
                        }
                    }
                    else
                    {
                        reviewInfo += "WARNING: Failed in checking READY pin!<br>";
                    }
                }
                else
                {
                    // In pin-strap mode the strobe and the READY check are skipped, and the update
                    // continues as good.
                    isInitGood = true;
                }

                if (isInitGood) {
                    // Only the enable direction asks for confirmation. Any answer other than Yes
                    // returns EXCEPTION with nothing changed.
                    if (parent.getWidgetText().contains(str_out_enable)) {

                        reviewInfo += "It is strongly recommended to review settings for all 4 channels before enabling OUTEN.<br>";
                        reviewInfo += "It is <font color='red'>NOT</font> recommended to change settings again after OUTEN enabled.<br>";
                        reviewInfo += "You can review the settings by clicking <font color='red'>" + strReviewButtName + "</font> button. <br>";
                        reviewInfo += "If you already reviewed and are satisfied with the settings, you can enable OUTEN now.<br>";
                        reviewInfo += "<br><br>Are you sure you want to proceed to enable OUTEN (clock outputs) now?";
                        reviewInfo += "</html>";

                        int dv = JOptionPane.showConfirmDialog(myEval.getGlobalSettings().getNavigatorGUI(),
                                reviewInfo, "Enable OUTEN",
                                JOptionPane.YES_NO_OPTION);

                        if (dv != JOptionPane.YES_OPTION) {
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }
                    }

                    // The text is tested again because the confirmation step leaves it unchanged.
                    // The rule check runs only when enabling.
                    if (parent.getWidgetText().contains(str_out_enable)) {

                        // checkRules reads all eight frequency and phase registers again, so the
                        // verdict reflects what the IC holds, not the GUI values.
                        Enums.eStatus es = checkRules();
                        String rs = (String)es.GetResult();

                        //abandon the operation
                        if (es == Enums.eStatus.FAILURE){

                            // A layout warning from checkRules is shown and the update stops
                            // before any phase or pin is touched.
                            JOptionPane.showMessageDialog(myEval.getGlobalSettings().getNavigatorGUI(),
                                    rs, "WARNING", JOptionPane.WARNING_MESSAGE);
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }

                        JOptionPane.showMessageDialog(myEval.getGlobalSettings().getNavigatorGUI(),
                                rs, "INFO", JOptionPane.INFORMATION_MESSAGE);

                        // The rule number is recovered from the text; for example, 'RULE 4 <br>'
                        // gives 4. The tests run from 1 to 5 and the first match wins. No match
                        // leaves -1, which commitRules rejects.
                        int ru = -1;
                        if (rs.contains("RULE 1")) ru = 1;
                        else if (rs.contains("RULE 2")) ru = 2;
                        else if (rs.contains("RULE 3")) ru = 3;
                        else if (rs.contains("RULE 4")) ru = 4;
                        else if (rs.contains("RULE 5")) ru = 5;

                        // Phases the rule requires to be 0 are written before OUTEN rises. If that
                        // fails, OUTEN stays as it was.
                        if (commitRules(ru) < CommonDefs.RETURN_VALUE.NORMAL) {
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }

                        // enable OUTEN

                        int rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                                .getPinAccess()
                                .write_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin, PinDef.Pin_State.High);
                        if (rv < CommonDefs.RETURN_VALUE.NORMAL)
                        {
                            return rv;
                        }
                        // The text and the Write lock change only after the pin write succeeds.
                        parent.setWidgetText(str_out_disable);
                        commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(false);
                    }
                    else{
                        int rv = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420)
                                .getPinAccess()
                                .write_pin_state(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().OUTEN_pin,
                                PinDef.Pin_State.Low);
                        if (rv < CommonDefs.RETURN_VALUE.NORMAL)
                        {
                            return rv;
                        }
                        // Lowering OUTEN re-enables Write whatever SW5 holds; updateParameters
                        // applies the SW5 lock again.
                        parent.setWidgetText(str_out_enable);
                        commandCallback_map.get(GUICommonStrings.Feature_Command_Write).setIsEnable(true);
                    }

                    // Called after either direction succeeds, including when OUTEN is lowered.
                    myEval.getGlobalSettings().getNavigatorGUI().initCompleted();

                    // update block diagram
                    if (myEval.getGlobalSettings()!= null &&
                            myEval.getGlobalSettings().getNavigatorGUI() != null &&
                            myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                            currentFeature != null && !currentFeature.getIsOnGUIUpdate())
                    {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }

                // Reached when the strobe or the READY check did not end well. The collected
                // warnings are shown and nothing else changes.
                reviewInfo += "<br>It's recommended that you clean up errors before enabling OUTEN.<br>";
                reviewInfo += "</html>";
                JOptionPane.showMessageDialog(myEval.getGlobalSettings().getNavigatorGUI(),
                        reviewInfo, "WARNING", JOptionPane.WARNING_MESSAGE);
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }

        public UpdateCommand()
        {
            this.command_name = "Update System";
            this.command_callback = new UpdateCallback();

            this.setWidgetText(str_out_enable);
        }
    }

    /**
     * Shows all four channels' register values and the rule verdict in one dialog without writing
     * anything to the IC.
     */
    class ReviewCommand extends Command {

        class ReviewCallback implements CommandCallback {

            @Override
            public Object runCallback(Object obj) {

                String reviewInfo = "<html>";

                for (int ii = 0; ii<4; ii++){
                    // reviewChannel creates any missing entries for channel ii, applies the
                    // prescaler and reads both registers, so the lookups that follow find entries
                    // filled from the IC.
                    reviewChannel(ii);
                    String freq = parameter_map.get(strCLKOutFREQ + ii).getValue().toString();
                    String phase = parameter_map.get(strCLKOutPHASE + ii).getValue().toString();
                    // Example line: 'Ch2: FREQ(1000.0)KHz - PHASE(90)', with both values shown in
                    // red.
                    reviewInfo += "Ch" + ii + ": FREQ(<font color='red'>" + freq + "</font>)KHz - PHASE(<font color='red'>" + phase + "</font>)";
                    reviewInfo += "<br><br>";
                }

                // The verdict text is appended whatever the status. A channel-order warning
                // appears here, but nothing is blocked.
                Enums.eStatus es = checkRules();
                reviewInfo += es.GetResult().toString();
                reviewInfo += "</html>";

                JOptionPane.showMessageDialog(myEval.getGlobalSettings().getNavigatorGUI(),
                        reviewInfo, "Channel settings", JOptionPane.INFORMATION_MESSAGE);


                // update block diagram
                if (myEval.getGlobalSettings()!= null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        !currentFeature.getIsOnGUIUpdate())
                {
                    myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                }

                return null;
            }
        }

        public ReviewCommand() {
            this.command_name = strReviewButtName;
            this.command_callback = new ReviewCallback();
        }
    }

    /**
     * Takes the channel from the last character only. 'FREQ_OUT3' gives 3, while a name ending in
     * a non-digit, an empty name or null gives -1.
     */
    public int findChanIDFromName(String rName) {

        int rv = -1;

        if (rName != null) {
            int len = rName.length();
            if (len > 0) {
                String idString = rName.substring(len-1);
                try {
                    rv = Integer.parseInt(idString);
                } catch (Exception e) {
                    rv = -1;
                }
            }
        }

        return rv;
    }

    /**
     * Makes sure channel id has its full set of entries, creating only the missing ones so
     * existing entries keep their values. It then switches the frequency table to the GUI
     * prescaler and reads frequency, then phase, from the IC. A negative id does nothing.
     */
    public void reviewChannel(int id) {

        int chanNumber = id;

        if (chanNumber >= 0) {
            String strCLKOutFREQChRev = strCLKOutFREQ + chanNumber;
            String strCLKOutPHASEChRev = strCLKOutPHASE + chanNumber;
            String strFREQPin0ChRev = strFREQPin0 + chanNumber;
            String strFREQPin1ChRev = strFREQPin1 + chanNumber;
            String strFREQPin2ChRev = strFREQPin2 + chanNumber;
            String strPHASEPin0ChRev = strPHASEPin0 + chanNumber;
            String strPHASEPin1ChRev = strPHASEPin1 + chanNumber;
            String strPHASEPin2ChRev = strPHASEPin2 + chanNumber;

            // A null map occurs only when setChannelNumber has never run. The selector is added in
            // that case so the map always holds one.
            if (parameter_map == null) {

                this.parameter_map = new HashMap<String, IFParameterDef>() {{
                    put(strChanSelect, new ChanSelect(strChanSelect));
                    put(strCLKOutFREQChRev, new CLKFreq(strCLKOutFREQChRev));
                    put(strCLKOutPHASEChRev, new CLKPhase(strCLKOutPHASEChRev));
                    put(strFREQPin0ChRev, new ConfigPin(strFREQPin0ChRev));
                    put(strFREQPin1ChRev, new ConfigPin(strFREQPin1ChRev));
                    put(strFREQPin2ChRev, new ConfigPin(strFREQPin2ChRev));
                    put(strPHASEPin0ChRev, new ConfigPin(strPHASEPin0ChRev));
                    put(strPHASEPin1ChRev, new ConfigPin(strPHASEPin1ChRev));
                    put(strPHASEPin2ChRev, new ConfigPin(strPHASEPin2ChRev));
                }};

            } else {
                // add the entries of this channel if missing
                if (!parameter_map.containsKey(strCLKOutFREQChRev))
                    parameter_map.put(strCLKOutFREQChRev, new CLKFreq(strCLKOutFREQChRev));
                if (!parameter_map.containsKey(strCLKOutPHASEChRev))
                    parameter_map.put(strCLKOutPHASEChRev, new CLKPhase(strCLKOutPHASEChRev));
                if (!parameter_map.containsKey(strFREQPin0ChRev))
                    parameter_map.put(strFREQPin0ChRev, new ConfigPin(strFREQPin0ChRev));
                if (!parameter_map.containsKey(strFREQPin1ChRev))
                    parameter_map.put(strFREQPin1ChRev, new ConfigPin(strFREQPin1ChRev));
                if (!parameter_map.containsKey(strFREQPin2ChRev))
                    parameter_map.put(strFREQPin2ChRev, new ConfigPin(strFREQPin2ChRev));

                if (!parameter_map.containsKey(strPHASEPin0ChRev))
                    parameter_map.put(strPHASEPin0ChRev, new ConfigPin(strPHASEPin0ChRev));
                if (!parameter_map.containsKey(strPHASEPin1ChRev))
                    parameter_map.put(strPHASEPin1ChRev, new ConfigPin(strPHASEPin1ChRev));
                if (!parameter_map.containsKey(strPHASEPin2ChRev))
                    parameter_map.put(strPHASEPin2ChRev, new ConfigPin(strPHASEPin2ChRev));
            }

            ((CLKFreq) parameter_map.get(strCLKOutFREQChRev)).updatePreScl(myEval.getGUIParameters().getPrescaler());

            // The prescaler update comes before the read, so the register index is looked up in
            // the correct table.
            parameter_map.get(strCLKOutFREQChRev).read_parameter(null);
            parameter_map.get(strCLKOutPHASEChRev).read_parameter(null);
        }
    }

    /**
     * Same index scheme as the channel page's frequency, but the register name is the parameter's
     * own name, so one class serves every channel's entry.
     */
    class CLKFreq extends IFParameterDef
    {
        @Override
        public Object valueActionPerformed(Object o)
        {
            int v = Util.findObjectInArray(o, value_options);
            if (v >= 0 && v < value_options.length)
            {
                this.value = o;

                Value2WritePins(v, parameter_name);

                // The matching phase entry is found by the channel digit of this parameter's name.
                // If that channel has no phase entry yet, its phase list is not narrowed.
                int chId = findChanIDFromName(parameter_name);
                String pName = strCLKOutPHASE + chId;

                if (parameter_map.get(pName) != null) {
                    ((CLKPhase) parameter_map.get(pName)).updateByFreq(v);
                }

                 // update block diagram
                 if (myEval.getGlobalSettings()!= null &&
                     myEval.getGlobalSettings().getNavigatorGUI() != null &&
                     myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                     currentFeature != null && !currentFeature.getIsOnGUIUpdate())
                 {
                     setIsUpdateWithRead(false);
                     myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                     setIsUpdateWithRead(true);
                 }
            }

            return CommonDefs.RETURN_VALUE.NORMAL;

        }

        @Override
        public Object read_parameter(String rUnit)
        {
            // Reading another channel's entry, as the review does, still narrows that channel's
            // phase list but sets no pins, because Value2WritePins matches only the selected
            // channel.
            String rName = parameter_name;
            ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
            Long v = devI2CBUS.getRegAccess().read_register_single(rName);

            if (v != null)
            {
                // trim down to 8 bit
                v = v & 0xFF;
                if (v >= 0 && v < value_options.length)
                {
                    this.value = value_options[v.intValue()];
                    //after read the value, set pin logic
                    Value2WritePins(v.intValue(), rName);

                    int chId = findChanIDFromName(rName);
                    String pName = strCLKOutPHASE + chId;

                    if (parameter_map.get(pName) != null) {
                        ((CLKPhase) parameter_map.get(pName)).updateByFreq(v.intValue());
                    }

                    return this.value;
                } else
                {
                    return null;
                }
            } else
            {
                return null;
            }
        }

        @Override
        public int write_parameter(Object val, String rUnit)
        {

            String rName = parameter_name;
            ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

            if (val == null)
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            try
            {
                int iv = Util.findObjectInArray(val, value_options);

                if (iv < 0 || iv > value_options.length)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;

                // Writes the option index to the register named by this entry, so each channel's
                // entry writes its own register.
                int v = devI2CBUS.getRegAccess().write_register_single(rName, iv);

                if (v != CommonDefs.RETURN_VALUE.NORMAL)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;

                this.value = value_options[iv];
                Value2WritePins(iv, rName);

            } catch (Exception e)
            {
                Util.dbgMsg("Failed in write_parameter for " + rName + ".\n");
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            return CommonDefs.RETURN_VALUE.NORMAL;

        }

        @Override
        public void regOKActionPerformed()
        {
        }

        @Override
        public void command_read_all()
        {
        }

        /**
         * Same index-keeping swap as the channel page; every setting other than Float and High
         * uses the Low table. setChannelNumber and reviewChannel call it with the GUI prescaler
         * before the first read.
         */
        public int updatePreScl(CommonDefs.ePin_Setting prescl_setting)
        {
            // switch the frequency option list to the prescaler setting, keeping the selected index
            int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
            if (null == prescl_setting) {
                return rv;
            }

            int idx = Util.findObjectInArray(this.value, value_options);
            if (idx >= 0 && idx < value_options.length) {
                switch (prescl_setting) {
                    case Float:
                        this.value_options = this.prescl_float;
                        break;
                    case High:
                        this.value_options = this.prescl_high;
                        break;
                    default:
                        this.value_options = this.prescl_low;
                        break;
                }
                this.value = this.value_options[idx];
                rv = CommonDefs.RETURN_VALUE.NORMAL;
            }

            return rv;
        }

        /**
         * The same three tables as the channel page's frequency, so both pages show the same kHz
         * for a given register index.
         */
        Double[] prescl_low = new Double[] { (double) 48000, (double) 24000, (double) 12000, (double) 4000, (double) 2000, (double) 1000, (double) 500,
                (double) 400, (double) 333, (double) 250, (double) 200, (double) 167, (double) 125, (double) 100 };


        Double[] prescl_float = new Double[] { (double) 48000, (double) 12000, (double) 6000, (double) 2000, (double) 1000, (double) 500, (double) 250,
                (double) 200, (double) 167, (double) 125, (double) 100, 83.3, 62.5, (double) 50 };


        Double[] prescl_high = new Double[] { (double) 48000, (double) 6000, (double) 3000, (double) 1000, (double) 500, (double) 250, (double) 125, (double) 100,
                83.3, 62.5, (double) 50, 41.7, 31.3, (double) 25 };

        public CLKFreq(String name)
        {
            this.parameter_name = name;
            this.value_options = prescl_low;
            this.value = this.value_options[0];

            this.unit_options = new String[1];
            this.unit_options[0] = Enums.eUnitFrequency.KHz.toString();
            this.unit = this.unit_options[0];

            this.type = IFFeatureControl.Data_Type.RW;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    /**
     * Same phase lists and narrowing as the channel page, with the register named by the parameter
     * itself.
     */
    class CLKPhase extends IFParameterDef
    {

        @Override
        public Object valueActionPerformed(Object o)
        {
            int v = Util.findObjectInArray(o, value_options);
            if (v >= 0 && v < value_options.length)
            {
                this.value = o;
                // Only the selected channel's phase entry updates pins; for other entries
                // Value2WritePins finds no matching name.
                Value2WritePins(v, parameter_name);
                // update block diagram
                if (myEval.getGlobalSettings()!= null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        currentFeature != null && !currentFeature.getIsOnGUIUpdate()) {
                    setIsUpdateWithRead(false);
                    myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    setIsUpdateWithRead(true);
                }

            }

            return CommonDefs.RETURN_VALUE.NORMAL;

        }

        @Override
        public Object read_parameter(String rUnit)
        {
            String rName = parameter_name;
            ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
            Long v = devI2CBUS.getRegAccess().read_register_single(rName);

            if (v != null)
            {
                // trim down to 8 bit
                v = v & 0xFF;

                if (v >= 0 && v < value_options.length)
                {
                    this.value = value_options[v.intValue()];
                    //after read the value, set pin logic
                    Value2WritePins(v.intValue(), rName);
                    return this.value;
                } else
                {
                    return null;
                }
            } else
            {
                return null;
            }
        }

        @Override
        public int write_parameter(Object val, String rUnit)
        {

            String rName = parameter_name;
            ISL74420I2CBUS devI2CBUS = (ISL74420I2CBUS) myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands");

            if (val == null)
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            try
            {
                int iv = Util.findObjectInArray(val, value_options);

                if (iv < 0 || iv > value_options.length)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;

                int v = devI2CBUS.getRegAccess().write_register_single(rName, iv);

                if (v != CommonDefs.RETURN_VALUE.NORMAL)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;

                this.value = value_options[iv];
                Value2WritePins(iv, rName);

            } catch (Exception e)
            {
                Util.dbgMsg("Failed in write_parameter for " + rName + ".\n");
            }

            return CommonDefs.RETURN_VALUE.NORMAL;

        }

        @Override
        public void regOKActionPerformed()
        {
        }

        @Override
        public void command_read_all()
        {
        }

        public int updateByFreq(int freq_idx)
        {
            if (freq_idx < 0 || freq_idx > 13)
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            // frequency indices above 4 all use the finest phase list
            int idx = (freq_idx>4) ? 4 : freq_idx;
            // Example: frequency index 2 allows 0, 90, 180 and 270, so a current value of 60 is
            // not found and falls back to 0.
            value_options = (Object[]) phase_lists[idx];
            idx = Util.findObjectInArray(this.value, value_options);
            if (idx < 0 || idx >= value_options.length)
                this.value = value_options[0];

            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        Object[] phase_lists = null;

        public CLKPhase(String name)
        {
            this.parameter_name = name;

            phase_lists = new Object[5];
            phase_lists[0] = new Integer[] { 0 };
            phase_lists[1] = new Integer[] { 0, 180 };
            phase_lists[2] = new Integer[] { 0, 90, 180, 270 };
            phase_lists[3] = new Integer[] { 0, 60, 120, 180, 240, 300 };
            phase_lists[4] = new Integer[] { 0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225, 240, 255, 270,
                    285, 300, 315, 330, 345 };
            value_options = (Object[]) phase_lists[4];
            this.value = this.value_options[0];

            this.unit_options = new String[1];
            this.unit_options[0] = "degrees";
            this.unit = this.unit_options[0];

            this.type = IFFeatureControl.Data_Type.RW;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    /**
     * Display-only pin state for this page, checked against pin_states on write.
     */
    class ConfigPin extends IFParameterDef
    {
        @Override
        public Object read_parameter(String rUnit)
        {
            return this.value;
        }

        @Override
        public int write_parameter(Object val, String rUnit)
        {
            if (val instanceof String)
            {
                int iv = Util.findStringInArray((String) val, (String[]) value_options);
                if (iv >= 0 && iv < value_options.length)
                {
                    this.value = val;
                    return CommonDefs.RETURN_VALUE.NORMAL;
                } else
                {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            } else
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }

        @Override
        public void regOKActionPerformed()
        {
        }

        @Override
        public void command_read_all()
        {
        }

        public ConfigPin(String name)
        {
            this.parameter_name = name;

            value_options = pin_states;
            this.value = this.value_options[0];

            this.unit_options = null;
            this.unit = null;

            this.type = IFFeatureControl.Data_Type.RO;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    /**
     * Shared with the channel page by value; this feature registers its OUTEN toggle under this
     * name.
     */
    String strUpdateButton = "Update Config on IC";
    /**
     * Base names. Adding a channel digit gives each channel's keys and register names, and the Ch
     * fields hold those forms for the selected channel.
     */
    String strCLKOutFREQ = "FREQ_OUT";
    String strCLKOutPHASE = "PHASE_OUT";
    String strFREQPin0 = "FREQ_Pin0_OUT";
    String strFREQPin1 = "FREQ_Pin1_OUT";
    String strFREQPin2 = "FREQ_Pin2_OUT";
    String strPHASEPin0 = "PHASE_Pin0_OUT";
    String strPHASEPin1 = "PHASE_Pin1_OUT";
    String strPHASEPin2 = "PHASE_Pin2_OUT";
    /**
     * Null until setChannelNumber runs. Everything that looks up the selected channel depends on
     * these names.
     */
    String strCLKOutFREQCh;
    String strCLKOutPHASECh;
    String strFREQPin0Ch;
    String strFREQPin1Ch;
    String strFREQPin2Ch;
    String strPHASEPin0Ch;
    String strPHASEPin1Ch;
    String strPHASEPin2Ch;

    int channelNumber = -1;
    /**
     * Feature names of the four channel pages, in channel order.
     */
    String[] chanNames = {GUICommonStrings.ISL74420_Feature_OutChannel0,
            GUICommonStrings.ISL74420_Feature_OutChannel1, GUICommonStrings.ISL74420_Feature_OutChannel2,
            GUICommonStrings.ISL74420_Feature_OutChannel3};

    /**
     * Switches the page to a channel. It recomputes the selected names from the unchanged base
     * names, adds any missing entries for that channel, applies the GUI prescaler and lays out the
     * grid. It may run repeatedly, as ChanSelect does on every choice.
     */
    public void setChannelNumber(int id) {
        this.channelNumber = id;
        if (this.channelNumber >= 0) {
            strCLKOutFREQCh = strCLKOutFREQ + channelNumber;
            strCLKOutPHASECh = strCLKOutPHASE + channelNumber;
            strFREQPin0Ch = strFREQPin0 + channelNumber;
            strFREQPin1Ch = strFREQPin1 + channelNumber;
            strFREQPin2Ch = strFREQPin2 + channelNumber;
            strPHASEPin0Ch = strPHASEPin0 + channelNumber;
            strPHASEPin1Ch = strPHASEPin1 + channelNumber;
            strPHASEPin2Ch = strPHASEPin2 + channelNumber;

            // A null map means this is the first call, so the map is created with the selector and
            // this channel's entries.
            if (parameter_map == null) {
                this.parameter_map = new HashMap<String, IFParameterDef>() {{
                    put(strChanSelect, new ChanSelect(strChanSelect));
                    put(strCLKOutFREQCh, new CLKFreq(strCLKOutFREQCh));
                    put(strCLKOutPHASECh, new CLKPhase(strCLKOutPHASECh));
                    put(strFREQPin0Ch, new ConfigPin(strFREQPin0Ch));
                    put(strFREQPin1Ch, new ConfigPin(strFREQPin1Ch));
                    put(strFREQPin2Ch, new ConfigPin(strFREQPin2Ch));
                    put(strPHASEPin0Ch, new ConfigPin(strPHASEPin0Ch));
                    put(strPHASEPin1Ch, new ConfigPin(strPHASEPin1Ch));
                    put(strPHASEPin2Ch, new ConfigPin(strPHASEPin2Ch));
                }};

            } else {

                // add the entries of the selected channel if missing
                if (!parameter_map.containsKey(strCLKOutFREQCh))
                    parameter_map.put(strCLKOutFREQCh, new CLKFreq(strCLKOutFREQCh));
                if (!parameter_map.containsKey(strCLKOutPHASECh))
                    parameter_map.put(strCLKOutPHASECh, new CLKPhase(strCLKOutPHASECh));
                if (!parameter_map.containsKey(strFREQPin0Ch))
                    parameter_map.put(strFREQPin0Ch, new ConfigPin(strFREQPin0Ch));
                if (!parameter_map.containsKey(strFREQPin1Ch))
                    parameter_map.put(strFREQPin1Ch, new ConfigPin(strFREQPin1Ch));
                if (!parameter_map.containsKey(strFREQPin2Ch))
                    parameter_map.put(strFREQPin2Ch, new ConfigPin(strFREQPin2Ch));

                if (!parameter_map.containsKey(strPHASEPin0Ch))
                    parameter_map.put(strPHASEPin0Ch, new ConfigPin(strPHASEPin0Ch));
                if (!parameter_map.containsKey(strPHASEPin1Ch))
                    parameter_map.put(strPHASEPin1Ch, new ConfigPin(strPHASEPin1Ch));
                if (!parameter_map.containsKey(strPHASEPin2Ch))
                    parameter_map.put(strPHASEPin2Ch, new ConfigPin(strPHASEPin2Ch));
            }

            ((CLKFreq) parameter_map.get(strCLKOutFREQCh)).updatePreScl(myEval.getGUIParameters().getPrescaler());

            // The grid is reset on each call, so the newly selected channel's entries take the
            // same cells, with the selector at row 0, column 0.
            this.setIsGridPosAvailable(true);
            this.parameter_map.get(strChanSelect).setGridPosition(0, 0);
            this.parameter_map.get(strCLKOutFREQCh).setGridPosition(0, 1);
            this.parameter_map.get(strFREQPin0Ch).setGridPosition(0, 2);
            this.parameter_map.get(strFREQPin1Ch).setGridPosition(0, 3);
            this.parameter_map.get(strFREQPin2Ch).setGridPosition(0, 4);

            this.parameter_map.get(strCLKOutPHASECh).setGridPosition(1, 1);
            this.parameter_map.get(strPHASEPin0Ch).setGridPosition(1, 2);
            this.parameter_map.get(strPHASEPin1Ch).setGridPosition(1, 3);
            this.parameter_map.get(strPHASEPin2Ch).setGridPosition(1, 4);
        }


    }

    /**
     * Channel selector whose option index is the channel number. Choosing 'Chan 2' calls
     * setChannelNumber(2), and the page then shows FREQ_OUT2 and PHASE_OUT2.
     */
    class ChanSelect extends IFParameterDef
    {

        @Override
        public Object valueActionPerformed(Object o)
        {
            int v = Util.findObjectInArray(o, value_options);
            if (v >= 0 && v < value_options.length)
            {
                this.value = o;
                // The channel switches only after the value is found among the four options, so
                // unknown text leaves the page on its current channel.
                setChannelNumber(v);

                // update block diagram
                if (myEval.getGlobalSettings()!= null &&
                        myEval.getGlobalSettings().getNavigatorGUI() != null &&
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&
                        currentFeature != null && !currentFeature.getIsOnGUIUpdate())
                {
                    myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                }
            }

            return CommonDefs.RETURN_VALUE.NORMAL;

        }

        @Override
        public Object read_parameter(String rUnit)
        {
            return this.value;
        }

        /**
         * Only stores the value. Unlike a choice through valueActionPerformed, it does not switch
         * channels.
         */
        @Override
        public int write_parameter(Object val, String rUnit)
        {
            this.value = val;
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        @Override
        public void regOKActionPerformed()
        {
        }

        @Override
        public void command_read_all()
        {
        }

        public ChanSelect(String name)
        {
            this.parameter_name = name;

            value_options = new String[] {"Chan 0", "Chan 1", "Chan 2", "Chan 3"};

            this.value = this.value_options[0];

            this.unit_options = null;
            // The unit slot holds HTML hint text rather than a unit.
            this.unit = "<html>Select chan<br> to configure</html>";

            this.type = IFFeatureControl.Data_Type.RW;
            this.group = IFFeatureControl.Data_Group.Public;

            this.isMonitorEnabled = false;
            this.isPlotEnabled = false;
        }

    }

    String strReviewButton = "Review Settings";
    /**
     * Key of the selector. It stays in every map that getParameterMap returns.
     */
    String strChanSelect = "Chan Select";
    String help_msg = "HELP Message\n";

    /**
     * Start and end texts are passed to the base class in the constructor.
     */
    String start_msg = "<html><p>Please configure Freq/Phase for 4 channels before enable OUTEN.<br> Click 'Write Selected' button to write your settings for each channel.You can review the settings of 4 channels by clicking 'Review Settings' button<br><br> If OUTEN pin is already High somehow, 'Write Selected' button and 'Disable OUTEN' button are disabled.<br> Please check the board and power supply and re-connect the board again if OUTEN pin is already High.<br></p></html>";

    String end_msg = "<html>OUTEN (clock outputs) are enabled now.</html>";

    /**
     * Command order is Read, Write, Review, Update. Parameters are created later by
     * setChannelNumber, which the outer constructor calls with 0.
     */
    public CLKCfgInit(String name)
    {
        super(name);
        feature_type = IFFeatureControl.Data_Type.RW;
        feature_group = IFFeatureControl.Data_Group.Public;

        this.isMonitorSupported = false;

        // define all commands
        this.command_list = new ArrayList<>();
        this.command_list.add(GUICommonStrings.Feature_Command_Read);
        this.command_list.add(GUICommonStrings.Feature_Command_Write);

        this.command_list.add(strReviewButton);
        this.command_list.add(strUpdateButton);

        this.commandCallback_map = new HashMap<>();
        this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);
        this.commandCallback_map.put(GUICommonStrings.Feature_Command_Write, this.writeCommand);

        this.commandCallback_map.put(strReviewButton, this.reviewCommand);
        this.commandCallback_map.put(strUpdateButton, this.updateCommand);

        setHelpMsg(help_msg);
        setStartMsg(start_msg);
        setEndMsg(end_msg);
    }

}

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // feature Readback all registers
    public class ISL74420RegStatus extends IFFeatureDef
    {

        /**
        * a method to update parameter called by feature table when it needs to update
        * @return  Object, the object to pass back, used by NavigatorGUI, could be null
        */
        @Override
        public Object updateParameters() {
            //read all parameters
            for (IFParameterDef para : parameter_map.values()) {
                // Reads every register in map order, which for this LinkedHashMap runs from 0xD0
                // to 0xD8. The diagram is redrawn after each read rather than once at the end.
                para.read_parameter(para.getUnit());
                if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate())
                {
                    myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                }
            }
            return null;
        }


        ReadCommand readCommand = new ReadCommand();

        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {

                    // The base class's readRunCallback does the reading; this wrapper adds the
                    // diagram refresh and returns that result.
                    Object ob = readRunCallback(obj);

                    // update block diagram
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }

            public ReadCommand() {
                this.command_name = GUICommonStrings.Feature_Command_Read;
                this.command_callback = new ReadCallback();
            }
        }

        /**
         * One raw register read by address. The value is the Long returned, and it keeps its last
         * good reading when a read fails.
         */
        class RegRead extends IFParameterDef
        {

            /**
             * read the register value and store into the value of the parameter,
             * if it is being recorded, also write the buffer
             *
             * @param rUnit the parameter from the caller called the read
             * @return Object the register value, or null
             */
            @Override
            public Object read_parameter(String rUnit)
            {
                // An address is required. Until setAddress runs, a read returns null without
                // touching the bus.
                if (RegAddr < 0) return null;

                // Reads by address rather than by name, with the same fixed extra arguments for
                // all nine registers.
                Long rv = myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getRegAccess().read_register_by_address(RegAddr, 0, 8, 1);

                if (rv != null) {
                    this.value = rv;
                }

                // if it has to be saved to buffer and stop
                if (isOnRecording && !isRecFinished) {
                    // While recording, every read adds one sample, so a failed read still adds -1.
                    // The sample gets a millisecond timestamp when the buffer has timestamps
                    // enabled.
                    Object ob = -1L;
                    if (rv != null) {
                        ob = rv;
                    }
                    if (getParamDataBuffer().getIsTimeStampEnable()) {
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(ob, ts);
                    } else {
                        getParamDataBuffer().addSamples(ob, null);
                    }
                }

                return rv;
            }

            @Override
            public int write_parameter(Object val, String rUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed()
            {
            }

            @Override
            public void command_read_all()
            {
            }


            /**
             * -1 means no address; the constructor sets 0xD0 to 0xD8 right after building the map.
             */
            int RegAddr = -1;
            public void setAddress(int addr) {
                RegAddr = addr;
            }

            public RegRead(String name)
            {
                this.parameter_name = name;

                this.value = 0L;
                this.value_options = null;

                this.unit = null;

                this.type = IFFeatureControl.Data_Type.RO;
                this.group = IFFeatureControl.Data_Group.Public;

                // Monitoring is enabled per register to match the feature's monitor and plot
                // support.
                this.isMonitorEnabled = true;
                this.isPlotEnabled = false;

            }

        }

        /**
         * Display names include the register address. The address actually used is the one set
         * through setAddress in the constructor.
         */
        String StrReg0xD0 = "StrobeWR_0xD0";
        String StrReg0xD1 = "OUT0Freq_0xD1";
        String StrReg0xD2 = "OUT0PH_0xD2";
        String StrReg0xD3 = "OUT1Freq_0xD3";
        String StrReg0xD4 = "OUT1PH_0xD4";
        String StrReg0xD5 = "OUT2Freq_0xD5";
        String StrReg0xD6 = "OUT2PH_0xD6";
        String StrReg0xD7 = "OUT3Freq_0xD7";
        String StrReg0xD8 = "OUT3PH_0xD8";

        int channelNumber = -1;
        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        public ISL74420RegStatus(String name)
        {
            super(name);

            feature_type = IFFeatureControl.Data_Type.RO;
            feature_group = IFFeatureControl.Data_Group.Public;

            this.isMonitorSupported = true;
            this.isPlotSupported = true;

            // A LinkedHashMap keeps the 0xD0 to 0xD8 order for both reading and display iteration.
            this.parameter_map = new LinkedHashMap<String, IFParameterDef>() {{
                put(StrReg0xD0, new RegRead(StrReg0xD0));
                put(StrReg0xD1, new RegRead(StrReg0xD1));
                put(StrReg0xD2, new RegRead(StrReg0xD2));
                put(StrReg0xD3, new RegRead(StrReg0xD3));
                put(StrReg0xD4, new RegRead(StrReg0xD4));

                put(StrReg0xD5, new RegRead(StrReg0xD5));
                put(StrReg0xD6, new RegRead(StrReg0xD6));
                put(StrReg0xD7, new RegRead(StrReg0xD7));
                put(StrReg0xD8, new RegRead(StrReg0xD8));
            }};

            ((RegRead)parameter_map.get(StrReg0xD0)).setAddress(0xD0);
            ((RegRead)parameter_map.get(StrReg0xD1)).setAddress(0xD1);
            ((RegRead)parameter_map.get(StrReg0xD2)).setAddress(0xD2);
            ((RegRead)parameter_map.get(StrReg0xD3)).setAddress(0xD3);
            ((RegRead)parameter_map.get(StrReg0xD4)).setAddress(0xD4);

            ((RegRead)parameter_map.get(StrReg0xD5)).setAddress(0xD5);
            ((RegRead)parameter_map.get(StrReg0xD6)).setAddress(0xD6);
            ((RegRead)parameter_map.get(StrReg0xD7)).setAddress(0xD7);
            ((RegRead)parameter_map.get(StrReg0xD8)).setAddress(0xD8);


           // define all commands
            this.command_list = new ArrayList<>();
            this.command_list.add(GUICommonStrings.Feature_Command_Read);


            this.commandCallback_map = new HashMap<>();
            this.commandCallback_map.put(GUICommonStrings.Feature_Command_Read, this.readCommand);

            // Row 0 shows 0xD0 to 0xD4 and row 1 shows 0xD5 to 0xD8.
            this.setIsGridPosAvailable(true);
            this.parameter_map.get(StrReg0xD0).setGridPosition(0, 0);
            this.parameter_map.get(StrReg0xD1).setGridPosition(0, 1);
            this.parameter_map.get(StrReg0xD2).setGridPosition(0, 2);
            this.parameter_map.get(StrReg0xD3).setGridPosition(0, 3);
            this.parameter_map.get(StrReg0xD4).setGridPosition(0, 4);
            this.parameter_map.get(StrReg0xD5).setGridPosition(1, 0);

            this.parameter_map.get(StrReg0xD6).setGridPosition(1, 1);
            this.parameter_map.get(StrReg0xD7).setGridPosition(1, 2);
            this.parameter_map.get(StrReg0xD8).setGridPosition(1, 3);

        }

    }

    @Override
    public void updateLicCode()
    {
    }

    /**
     * a constructor for Custom Feature
     * create the feature map and the feature properties,
     * and let each channel feature know which channel it controls
     */
    public ISL74420FeatureCtrlIF(ISL74420Eval cEval)
    {
        // myEval must be set first, because the pin-control cast and feature constructors that
        // read shared settings, such as SW5's, depend on it.
        myEval = cEval;
        myPinCtrl = (ISL74420PinCtrlIF)myEval.getPinControlIF();

        // Every feature, including the two dongle features, is registered by its display name. The
        // properties built next decide which are offered as features and which as commands.
        Feature_Map = new HashMap<String, IFFeatureControl.IFFeatureDef>()
        {{
            // The init and channel features are built without parameter maps; the setChannelNumber
            // calls at the end of this constructor create them.
            put(GUICommonStrings.ISL74420_Init, new CLKCfgInit(GUICommonStrings.ISL74420_Init));
            put(GUICommonStrings.ISL74420_Feature_OutControl, new ISL74420OutControl(GUICommonStrings.ISL74420_Feature_OutControl));

            put(GUICommonStrings.ISL74420_Feature_OutChannel0, new ISL74420CLKOutConfig(GUICommonStrings.ISL74420_Feature_OutChannel0));
            put(GUICommonStrings.ISL74420_Feature_OutChannel1, new ISL74420CLKOutConfig(GUICommonStrings.ISL74420_Feature_OutChannel1));
            put(GUICommonStrings.ISL74420_Feature_OutChannel2, new ISL74420CLKOutConfig(GUICommonStrings.ISL74420_Feature_OutChannel2));
            put(GUICommonStrings.ISL74420_Feature_OutChannel3, new ISL74420CLKOutConfig(GUICommonStrings.ISL74420_Feature_OutChannel3));

            put(GUICommonStrings.ISL74420_Feature_TestMode, new ISL74420TestMode(GUICommonStrings.ISL74420_Feature_TestMode));

            put(GUICommonStrings.ISL74420_Register_Status, new ISL74420RegStatus(GUICommonStrings.ISL74420_Register_Status));

            put(GUICommonStrings.HIDDongle_HIDGetInfo, new HIDGetInfo(GUICommonStrings.HIDDongle_HIDGetInfo));
            put(GUICommonStrings.HIDDongle_HIDI2CConfig, new HIDI2CConfig(GUICommonStrings.HIDDongle_HIDI2CConfig));
        }};

        // Built after the feature map so the init feature can be looked up. The init and channel
        // features get their parameters only from the setChannelNumber calls that follow: channel
        // 0 for init and 0 to 3 for the channel pages.
        this.ISL74420FeatureProperties = new FeatureProperties()
        {{
            // Display order of the feature list. The two dongle features are left out here and
            // listed as commands instead.
            setFeatureNames(new String[]{
                    GUICommonStrings.ISL74420_Init,
                    GUICommonStrings.ISL74420_Feature_OutControl,
                    GUICommonStrings.ISL74420_Feature_OutChannel0,
                    GUICommonStrings.ISL74420_Feature_OutChannel1,
                    GUICommonStrings.ISL74420_Feature_OutChannel2,
                    GUICommonStrings.ISL74420_Feature_OutChannel3,
                    GUICommonStrings.ISL74420_Feature_TestMode,
                    GUICommonStrings.ISL74420_Register_Status
                    });

            setCommandNames(new String[]{GUICommonStrings.HIDDongle_HIDGetInfo,
                    GUICommonStrings.HIDDongle_HIDI2CConfig});
            // Init is offered alone until its Update Config on IC reports initCompleted.
            setInitFeature(Feature_Map.get(GUICommonStrings.ISL74420_Init));
        }};

        ((CLKCfgInit) Feature_Map.get(GUICommonStrings.ISL74420_Init)).setChannelNumber(0);

        ((ISL74420CLKOutConfig) Feature_Map.get(GUICommonStrings.ISL74420_Feature_OutChannel0)).setChannelNumber(0);
        ((ISL74420CLKOutConfig) Feature_Map.get(GUICommonStrings.ISL74420_Feature_OutChannel1)).setChannelNumber(1);
        ((ISL74420CLKOutConfig) Feature_Map.get(GUICommonStrings.ISL74420_Feature_OutChannel2)).setChannelNumber(2);
        ((ISL74420CLKOutConfig) Feature_Map.get(GUICommonStrings.ISL74420_Feature_OutChannel3)).setChannelNumber(3);
    }
}
