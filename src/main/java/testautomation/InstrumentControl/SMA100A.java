/*
 * Fits a signal generator into the JTASignalGenerator framework by passing three static tables to
 * the superclass: the channel and unit choices for each function, one SCPI callback per function,
 * and the accepted model names. Both maps are keyed by eSigGenFunctions ordinals and cover the
 * same five functions. Each setting callback turns the chosen channel into a command prefix, with
 * CLK selecting CSYN commands and any other channel the RF output commands, writes the setting,
 * then queries it back so the result is the instrument's reply; a MideRioException becomes a fixed
 * error string instead of a throw.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import miderio.MideRioException;
import miderio.MideRioInstrument;

import testautomation.common.SubCategoryParameterBase;

public class SMA100A extends JTASignalGenerator
{
    // Channel list
    private static final String vCLK_CH = "CLK";
    private static final String vRF_CH = "RF";
    /**
     * Channel choices for functions that accept either output; the callbacks compare only against
     * vCLK_CH.
     */
    private static final String[] vCH_INFO = {vCLK_CH, vRF_CH};

    // Properties for JTA signal generator
    public static final HashMap<Integer, ArrayList<SubCategoryParameterBase.Property>> PROPERTIES = new HashMap<Integer, ArrayList<SubCategoryParameterBase.Property>>()
    {
        {
            // Each list holds the Channel property first and the Unit property second.
            put(eSigGenFunctions.SWITCH_OUTPUT.ordinal(), new ArrayList<>(Arrays.asList(
                new SubCategoryParameterBase.Property("Channel", vCH_INFO, null),
                new SubCategoryParameterBase.Property("Unit", new String[]{"N/A"}, "N/A"))));
            put(eSigGenFunctions.SET_FREQUENCY.ordinal(), new ArrayList<>(Arrays.asList(
                new SubCategoryParameterBase.Property("Channel", vCH_INFO, null),
                new SubCategoryParameterBase.Property("Unit", new String[]{"MHz", "KHz"}, "KHz"))));
            // Amplitude functions offer only the RF channel, which is why the amplitude callbacks
            // build their command without a channel branch.
            put(eSigGenFunctions.SET_AMPLITUDE.ordinal(), new ArrayList<>(Arrays.asList(
                new SubCategoryParameterBase.Property("Channel", new String[] {vRF_CH}, null),
                new SubCategoryParameterBase.Property("Unit", new String[]{"dBm"}, "dBm"))));
            put(eSigGenFunctions.GET_FREQUENCY.ordinal(), new ArrayList<>(Arrays.asList(
                new SubCategoryParameterBase.Property("Channel", vCH_INFO, null),
                new SubCategoryParameterBase.Property("Unit", new String[]{"Hz"}, "Hz"))));
            put(eSigGenFunctions.GET_AMPLITUDE.ordinal(), new ArrayList<>(Arrays.asList(
                new SubCategoryParameterBase.Property("Channel", new String[] {vRF_CH}, null),
                new SubCategoryParameterBase.Property("Unit", new String[]{"dBm"}, "dBm"))));
        }
    };

    // Mapping of SCPI commands for JTA visa instrument
    public static final HashMap<Integer, IScpiCallback> SCPI_COMMANDS = new HashMap<Integer, IScpiCallback>()
    {
        {
            // Keys match those of PROPERTIES, so every function with a property list also has a
            // callback.
            put(eSigGenFunctions.SWITCH_OUTPUT.ordinal(), new SwitchOutputCallback());
            put(eSigGenFunctions.SET_FREQUENCY.ordinal(), new SetFreqCallback());
            put(eSigGenFunctions.SET_AMPLITUDE.ordinal(), new SetAmpCallback());
            put(eSigGenFunctions.GET_FREQUENCY.ordinal(), new GetFreqCallback());
            put(eSigGenFunctions.GET_AMPLITUDE.ordinal(), new GetAmpCallback());
        }
    };

    public static final ArrayList<String> COMPATIBLE_MODELS = new ArrayList<>(Arrays.asList("SMA100A", "SMA100B"));


    /**
     * All instances share the same static tables; only the handler, IDN text and preferred model
     * name differ per instance.
     */
    public SMA100A(InstrumentControlParameter inst_ctrl_module, MideRioInstrument handler,
        String idn, String preferred_model_name)
    {
        super(inst_ctrl_module, handler, idn, preferred_model_name, PROPERTIES, SCPI_COMMANDS, COMPATIBLE_MODELS);
    }

    /**
     * Joins values with an underscore after each one, so {"CLK", "MHz"} gives CLK_MHz_.
     */
    private static String vGetPropertiesString(String[] property_values)
    {
        String properties = "";
        for (String property : property_values)
        {
            properties += property + "_";
        }
        return properties;
    }

    protected static class SwitchOutputCallback implements IScpiCallback
    {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values)
        {
            try
            {
                // Only an exact CLK value picks CSYN; RF or any other text falls to OUTP. For
                // example value ON on CLK writes CSYN:STAT ON, then asks CSYN:STAT? and returns
                // that reply.
                String ch = (property_values[eProperty.CH.ordinal()].equals(vCLK_CH)) ? "CSYN" : "OUTP";

                jta_inst.getInstrumentHandler().write(String.format("%s:STAT %s", ch, value));
                return jta_inst.getInstrumentHandler().sendAndReceiveString(String.format("%s:STAT?", ch));
            }
            catch (MideRioException ex)
            {
                // Only MideRioException is turned into this message; other exceptions, such as an
                // index past the end of a short property array, propagate.
                return "Error when switching on/off";
            }
        }
    }

    protected static class SetFreqCallback implements IScpiCallback
    {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values)
        {
            try
            {
                String ch = (property_values[eProperty.CH.ordinal()].equals(vCLK_CH)) ? "CSYN:FREQ" : "FREQ";

                // The unit is appended with no space, so value 10 with unit MHz on CLK sends
                // CSYN:FREQ 10MHz.
                jta_inst.getInstrumentHandler().write(String.format("%s %s%s", ch, value,
                    property_values[eProperty.UNIT.ordinal()]));
                // Returns the read-back reply rather than echoing the requested value.
                return jta_inst.getInstrumentHandler().sendAndReceiveString(String.format("%s?", ch));
            }
            catch (MideRioException ex)
            {
                return "Error when setting freq";
            }
        }
    }

    protected static class SetAmpCallback implements IScpiCallback
    {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values)
        {
            try
            {
                // The value is sent as given with no unit suffix, and property_values is not read.
                jta_inst.getInstrumentHandler().write(String.format("SOUR:POW:LEV:IMM:AMPL %s", value));
                return jta_inst.getInstrumentHandler().sendAndReceiveString(String.format("POW:LEV:IMM:AMPL?"));
            }
            catch (MideRioException ex)
            {
                return "Error when setting amp";
            }
        }
    }

    protected static class GetFreqCallback implements IScpiCallback
    {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values)
        {
            try
            {
                String ch = (property_values[eProperty.CH.ordinal()].equals(vCLK_CH)) ? "CSYN:FREQ" : "FREQ";
                // Read-only: value is ignored and only the channel decides which frequency query
                // is sent.
                return jta_inst.getInstrumentHandler().sendAndReceiveString(String.format("%s?", ch));
            }
            catch (MideRioException ex)
            {
                return "Error when getting freq";
            }
        }
    }

    protected static class GetAmpCallback implements IScpiCallback
    {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values)
        {
            try
            {
                // Neither value nor property_values is read; the reply comes straight from the
                // amplitude query.
                return jta_inst.getInstrumentHandler().sendAndReceiveString(String.format("POW:LEV:IMM:AMPL?"));
            }
            catch (MideRioException ex)
            {
                return "Error when getting amp";
            }
        }
    }

    /**
     * Leaves func_contents unchanged.
     */
    @Override
    protected void AddFunctionContents(ArrayList<SubCategoryParameterBase.FuncContent> func_contents) {}

    /**
     * Leaves init_contents unchanged.
     */
    @Override
    protected void AddConfigInitContents(ArrayList<SubCategoryParameterBase.FuncContent> init_contents) {}
}
