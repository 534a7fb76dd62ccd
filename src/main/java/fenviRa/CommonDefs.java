/*
 * Shared constants, small value holders and enums used across the GUI and device code. They cover
 * GUI parameter key strings, a display font, image paths, power-supply settings, a progress
 * indicator, a combo-box option holder, integer return codes and option enums. Most enums offer
 * toStringArray, which lists their constants in declaration order as option strings. The key
 * strings are used as lookup keys elsewhere, for example SampleRate in
 * ADCSampleUtil.runSingleCapture, so changing their text changes which entry is found.
 */
package fenviRa;

import PeldaLor.Common.GUIConfig;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

public class CommonDefs {

    /**
     * The running mode is a final constant, so no code can switch it at run time.
     */
    public static final GUIConfig.eRunningMode runMode = GUIConfig.eRunningMode.Normal; //with running mode

    /**
     * A mutable pair of double coordinates with public fields and no equality logic.
     */
    public static class PointDouble {
        public double x;
        public double y;

        public PointDouble(double dx, double dy) {
            this.x = dx;
            this.y = dy;
        }
    }


    /**
     * Routes the GUIConfig.UtilMsg callbacks to the matching Util logging methods, passing the
     * format string and arguments through unchanged.
     */
    public static class GUIMessage implements GUIConfig.UtilMsg {
        @Override
        public void errMsg(String msg, Object... args) {
            Util.errMsg(msg, args);
        }

        @Override
        public void infoMsg(String msg, Object... args) {
            Util.infoMsg(msg, args);
        }

        @Override
        public void dbgMsg(String msg, Object... args) {
            Util.dbgMsg(msg, args);
        }
    }


    /**
     * Holds a resource name, an identification name and a channel number. updateParameters sets
     * all three at once, just like the constructor, so the field defaults are always replaced on
     * construction.
     */
    public static class PowerSupplyParameters {
        String resource_name = null;
        String idn_name = null;
        int chan_number = -1;

        public String getResourceName() {
            return resource_name;
        }

        public String getIdnName() {
            return idn_name;
        }

        public int getChanNumber() {
            return chan_number;
        }

        public void updateParameters(String rn, String in, int cn) {
            resource_name = rn;
            idn_name = in;
            chan_number = cn;
        }

        public void setResourceName(String resourceName) {
            this.resource_name = resourceName;
        }

        public void setIdnName(String idnName) {
            this.idn_name = idnName;
        }

        public void setChanNumber(int chanNumber) {
            this.chan_number = chanNumber;
        }

        public PowerSupplyParameters(String rn, String in, int cn) {
            resource_name = rn;
            idn_name = in;
            chan_number = cn;
        } //constructor
    }

    /**
     * A shared 11-point plain sans-serif font.
     */
    public static final Font stdFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    /**
     * The image paths are relative to the working directory.
     */
    public static String GUITitle = "iRAD Navigator: Acme's Rad-Hard device evaluation kit software";
    public static String bigLogoFileDir = "data/Renesas_Logo.jpg";
    public static String RenesasLogoFileDir = "data/Renesas_ICON.png";

    // GUI Special Strings
    public static final String str_Monitor_Update_Int = "MonitorUpdateInterval";
    /**
     * Key for the sample-rate entry in the monitor's additional settings; runSingleCapture reads
     * its value as a double in samples per second.
     */
    public static final String str_ADC_Sample_rate = "SampleRate";
    public static final String str_Sample_Average_En = "SampleAverageEn";
    public static final String str_Sample_Average_Window = "SampleAverageWindow";
    public static final String str_Sample_Raw_Data_En = "SampleRawDataEn";
    public static final String str_ADC_Number_Of_Bits = "SampleWidthInBits";
    public static final String str_ADC_Polarity = "ADCPolarity";
    public static final String str_Capture_Mode = "CaptureMode";
    public static final String str_Plot_Win_Size = "PlotWindowSize";
    public static final String str_Auto_Data_Fitting = "AutoDataFitting";
    public static final String str_Fitting_Top_Margin = "FittingTopMargin";
    public static final String str_Fitting_Bottom_Margin = "FittingBottomMargin";
    public static final String str_Win_Size_Rounding = "WinSizeRounding";
    public static final String str_Time_Limit = "TimeLimit";
    public static final String str_Sample_Limit = "CaptureSize";
    public static final String str_Rec_Selected_File = "RecSelectedFile";
    public static final String str_Rec_File_mode = "RecFileMode";
    public static final String str_Rec_Time_Stamp = "RecTimeStamp";

    //known valid cable descriptions
    public static ArrayList<String> knownCables = new ArrayList<>(Arrays.asList(
            "FT232R USB", "TTL232R-3V3"
    ));

    /**
     * Animates a text component while work runs. The constructor saves the current text and starts
     * a background SwingWorker that appends a cycling run of dots every 100 ms until
     * setIsDone(true) is called. isProgressDone is volatile so the worker thread sees a flag set
     * from another thread. With a null component nothing is started, and displayPattern is never
     * used.
     */
    public static class ProgressStatus {
        volatile boolean isProgressDone = false;
        JTextComponent textComponent = null;
        String oriText = null;

        private void runProgressStatus() {
            SwingWorker<String, Void> sw1 = new SwingWorker<String, Void>() {
                @Override
                protected String doInBackground() {
                    try {
                        int repeat = 0;
                        while (!isProgressDone) {
                            String dots = "";
                            for (int idx = 0; idx < repeat; idx++)
                                dots += ".";
                            textComponent.setText(oriText + dots);
                            textComponent.paintImmediately(textComponent.getBounds());
                            Thread.sleep(100);
                            repeat++;
                            // The count is wrapped with a mask: after 7 comes 8 & 7 = 0, so the
                            // text cycles through 0 to 7 dots.
                            repeat = repeat & 7; //pattern up to 7 dots
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, ends the animation and
                        // shows its message after the original text.
                        textComponent.setText(oriText + "\nException in doInBackGround\n" + e.getMessage() + "\n");
                        textComponent.paintImmediately(textComponent.getBounds());
                    }
                    return "Done";
                }

                @Override
                protected void done() {
                }
            };
            sw1.execute();
        }


        public boolean getIsDone() {
            return isProgressDone;
        }


        public void setIsDone(boolean iDone) {
            this.isProgressDone = iDone;
        }


        public ProgressStatus(JTextComponent textField, Object displayPattern) {
            this.textComponent = textField;
            if (this.textComponent != null) {
                oriText = textComponent.getText();
                runProgressStatus();
            }
        }//constructor
    }

    // Table data format
    public enum DATA_TYPE {
        DOUBLE, INTEGER, LONG, Unknown
    }

    /**
     * Holds the Swing controls for one parameter entry (name check box, value combo box or text
     * field, unit combo box or label, and three add-to radio buttons) together with its raw value
     * and unit. All fields start null.
     */
    public static class Parameter_Input {
        Object paValue = null;
        Object paUnit = null;
        public JCheckBox jChBName = null;
        public JComboBox jCoBValue = null;
        public JTextField jTFValue = null;
        public JComboBox jCoBUnit = null;
        public JLabel jLabUnit = null;
        public JRadioButton jRBAddToMonitor = null;
        public JRadioButton jRBAddToPlot = null;
        public JRadioButton jRBAddToRecord = null;
    }


    // CommonDefs for column pin settings and measurement settings of JTable of Pin/Settings
    public static class ComboBoxSelection {
        String[] CB_Options;
        String CB_Selection;

        public String[] getOptions() {
            return CB_Options;
        }

        public String getSelection() {
            return CB_Selection;
        }

        //set new selection if it is one of the options
        public int setSelection(String sSel) {
            // Updates the selection and returns NORMAL only when sSel equals one of the options;
            // otherwise the old selection stays and EXCEPTION is returned. A null sSel never
            // matches. A null option array or a null entry throws NullPointerException.
            int rv = RETURN_VALUE.EXCEPTION;

            for (String selection : CB_Options) {
                if (selection.equals(sSel)) {
                    CB_Selection = sSel;
                    rv = RETURN_VALUE.NORMAL;
                    break;
                }
            }

            return rv;
        }

        /**
         * Stores the given array and selection as they are, without checking that the selection is
         * one of the options.
         */
        public ComboBoxSelection(String[] options, String selection) {
            CB_Options = options;
            CB_Selection = selection;
        }
    }


    /**
     * Integer status codes: positive means success, zero a logical failure, and the negative
     * values a number failure or an exception.
     */
    public static class RETURN_VALUE {
        public static int NORMAL = 1;

        public static int LOGICAL_FAIL = 0;
        public static int NUMBER_FAIL = -1;
        public static int EXCEPTION = -2;
    }

    /**
     * Each level carries one of the odd values 1, 3, 5 or 7, increasing from Critical to All, and
     * getValue returns it.
     */
    public enum eLogLevel {
        LOG_LEVEL_Critical(1),
        LOG_LEVEL_Important(3),
        LOG_LEVEL_Debug(5),
        LOG_LEVEL_All(7);

        final int log_level;

        public int getValue() {
            return log_level;
        }

        eLogLevel(int level) {
            this.log_level = level;
        }
    }

    public enum ePolarity {
        Signed, Unsigned;

        /**
         * This toStringArray is an instance method, so it needs a constant to call it on, unlike
         * the static versions in eUnitTemp and eNumberFormat.
         */
        public String[] toStringArray() {
            return new String[]{Signed.toString(), Unsigned.toString()};
        }
    }

    public enum eUnitTemp {
        deg_C, deg_F;

        public static String[] toStringArray() {
            return new String[]{deg_C.toString(), deg_F.toString()};
        }
    }

    public enum eNumberFormat {
        /**
         * Each format carries its radix of 10, 16 or 2, which getbase returns.
         */
        decimal(10), hex(16), binary(2);

        int base;

        eNumberFormat(int b) {
            base = b;
        }

        public int getbase() {
            return base;
        }

        public static String[] toStringArray() {
            return new String[]{decimal.toString(), hex.toString(), binary.toString()};
        }
    }

    /**
     * The constant name is sent as text: ADCSampleUtil passes Continuous.toString() as the
     * StartCapture mode.
     */
    public enum eCaptureMode {
        Single, Continuous;

        public String[] toStringArray() {
            return new String[]{Single.toString(), Continuous.toString()};
        }
    }

    /**
     * runSingleCapture passes All.toString() as the GetSamples read mode.
     */
    public enum eSampleReadMode {
        Single, Fixed, All
    }

    public enum eTimePeriod {
        MilliSeconds, Seconds, Minutes, Hours;

        public String[] toStringArray() {
            return new String[]{MilliSeconds.toString(), Seconds.toString(),
                    Minutes.toString(), Hours.toString()};
        }
    }

    public enum eLogic {
        False, True;

        public String[] toStringArray() {
            return new String[]{False.toString(), True.toString()};
        }
    }

    public enum eCheckBox {
        On, Off;

        public String[] toStringArray() {
            return new String[]{On.toString(), Off.toString()};
        }
    }

    public enum eFrequency {
        /**
         * The display text is stored apart from the constant name; here both are the same, and
         * getString and toStringArray use the stored text.
         */
        Hz("Hz"), KHz("KHz"), MHz("MHz");
        String name;

        eFrequency(String n) {
            name = n;
        }

        public String getString() {
            return name;
        }

        public String[] toStringArray() {
            return new String[]{Hz.getString(), KHz.getString(), MHz.getString()};
        }
    }

    public static final byte HeaderInBytesMCUComm = 0;

    // Common Pin states, settings, and messages
    public enum Pin_State {Low, High, Unknown}

    /**
     * toArray and toStringArray both list Low, Float and High in declaration order.
     */
    public enum ePin_Setting {
        Low, Float, High;

        public String[] toStringArray() {
            return new String[]{Low.toString(), Float.toString(), High.toString()};
        }

        public ePin_Setting[] toArray() {
            return new ePin_Setting[]{Low, Float, High};
        }
    }

    public enum eEnable {
        Disabled, Enabled;

        public String[] toStringArray() {
            return new String[]{Disabled.toString(), Enabled.toString()};
        }
    }

    public enum eSwitch {
        Open, Close;

        public String[] toStringArray() {
            return new String[]{Open.toString(), Close.toString()};
        }
    }
    
    public enum eFileMode {
        Overwrite, Append;

        public String[] toStringArray() {
            return new String[]{Overwrite.toString(), Append.toString()};
        }
    }
}
