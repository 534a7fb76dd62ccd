/*
 * Defines a power-supply model with three channels for the generic JTAPowerSupply base. For each
 * supported function it declares the properties a caller may choose (channel 1 to 3 and a fixed
 * unit) and the callback that turns a request into SCPI text. Both tables are keyed by the ordinal
 * of ePowerSupplyFunctions, and the constructor passes them to the base together with the list of
 * model strings. Each callback reads the channel from the CH slot of property_values and formats a
 * command. It then returns the instrument's reply, or an error text when a MideRioException
 * occurs.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import miderio.MideRioException;
import miderio.MideRioInstrument;

import testautomation.common.SubCategoryParameterBase;

public class  E36312A extends JTAPowerSupply
{

private static final String[] vCH_INFO = new String[] { "1", "2", "3" };
    /**
     * Built with double-brace initialisation, which creates an anonymous HashMap subclass. Each
     * entry holds a Channel property with no default and a Unit property whose only and default
     * value is fixed. Its keys match those of SCPI_COMMANDS one for one.
     */
    public static final  HashMap<Integer, ArrayList<SubCategoryParameterBase.Property> >PROPERTIES =
            new HashMap<Integer, ArrayList<SubCategoryParameterBase.Property>>() {{

               // SWITCH_OUTPUT has no physical unit, so its unit is the fixed text N/A.
               put(JTAPowerSupply.ePowerSupplyFunctions.SWITCH_OUTPUT.ordinal(),new ArrayList<SubCategoryParameterBase.Property>(
                        Arrays.asList(
                                new SubCategoryParameterBase.Property("Channel", vCH_INFO,null),
                                new SubCategoryParameterBase.Property("Unit", new String[] { "N/A" },"N/A")

                        )
                ));

                put(JTAPowerSupply.ePowerSupplyFunctions.SET_VOLTAGE.ordinal(),new ArrayList<SubCategoryParameterBase.Property>(
                        Arrays.asList(
                                new SubCategoryParameterBase.Property("Channel", vCH_INFO,null),
                                new SubCategoryParameterBase.Property("Unit", new String[] { "V" },"V")
                        )
                ));
                put(JTAPowerSupply.ePowerSupplyFunctions.SET_CURRENT_LIMIT.ordinal(),new ArrayList<SubCategoryParameterBase.Property>(
                        Arrays.asList(
                                new SubCategoryParameterBase.Property("Channel", vCH_INFO,null),
                                new SubCategoryParameterBase.Property("Unit", new String[] { "A" },"A")

                        )
                ));
                put(JTAPowerSupply.ePowerSupplyFunctions.MEASURE_VOLTAGE.ordinal(),new ArrayList<SubCategoryParameterBase.Property>(
                        Arrays.asList(
                                new SubCategoryParameterBase.Property("Channel", vCH_INFO,null),
                                new SubCategoryParameterBase.Property("Unit", new String[] { "V" },"V")

                        )
                ));
                put(JTAPowerSupply.ePowerSupplyFunctions.MEASURE_CURRENT.ordinal(),new ArrayList<SubCategoryParameterBase.Property>(
                        Arrays.asList(
                                new SubCategoryParameterBase.Property("Channel", vCH_INFO,null),
                                new SubCategoryParameterBase.Property("Unit", new String[] { "A" },"A")

                        )
                ));



            }};

    /**
     * Covers the same five function ordinals as PROPERTIES. Each callback builds and sends its own
     * SCPI text.
     */
    public static final HashMap<Integer, JTAVisaInstrument.IScpiCallback> SCPI_COMMANDS =
            new HashMap<Integer, JTAVisaInstrument.IScpiCallback>() {{
                put(JTAPowerSupply.ePowerSupplyFunctions.SWITCH_OUTPUT.ordinal(),new SwitchOutputCallback());
                put(JTAPowerSupply.ePowerSupplyFunctions.SET_VOLTAGE.ordinal(),new SetVoltageCallback());
                put(JTAPowerSupply.ePowerSupplyFunctions.SET_CURRENT_LIMIT.ordinal(),new SetCurrentLimitCallback());
                put(JTAPowerSupply.ePowerSupplyFunctions.MEASURE_VOLTAGE.ordinal(),new MeasureVoltageCallback());
                put(JTAPowerSupply.ePowerSupplyFunctions.MEASURE_CURRENT.ordinal(),new MeasureCurrentCallback());



            }};

    /**
     * Handed to the base constructor together with the two tables.
     */
    public static final ArrayList<String> COMPATIBLE_MODELS = new ArrayList<String>(
            Arrays.asList("E36312A","E36313A"));


    public E36312A(
            InstrumentControlParameter inst_ctrl_module,
            MideRioInstrument handler,String idn, String preferred_model_name)
    {
        // Adds no state of its own. All behaviour comes from the three static tables passed to the
        // base.
        super(inst_ctrl_module, handler, idn, preferred_model_name,
                PROPERTIES,
                SCPI_COMMANDS,
                COMPATIBLE_MODELS);
    }


    /**
     * Appends an underscore after every value, so {"1","V"} gives "1_V_", an empty array gives "",
     * and a null element gives "null_".
     */
    private static String vGetPropertiesString(String [] property_values){
        String properties = "";
        for(String property:property_values){
            properties +=property+"_";
        }
        return properties;
    }




    /**
     * Writes the state, then queries it, so the caller gets the state the instrument reports. A
     * MideRioException becomes an error text that is returned, not thrown, so callers must check the
     * text.
     */
    protected static class SwitchOutputCallback implements JTAVisaInstrument.IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values) {


            try {
                // The value and the channel are inserted verbatim. For example, value ON on
                // channel 2 sends OUTPUT:STATE ON, (@2).
                jta_inst.getInstrumentHandler().write(
                        String.format("OUTPUT:STATE %s, (@%s)",value,
                                property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));



               return jta_inst.getInstrumentHandler().sendAndReceiveString(
                       String.format("OUTPUT:STATE? (@%s)",
                               property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));


            } catch (MideRioException ex) {
                return "Error when switching on/off";
            }
        }
    }



    /**
     * Writes the voltage setpoint for one channel, then returns the instrument's reply to
     * MEAS:VOLT? on that channel, not a read-back of the setpoint. A MideRioException from either
     * step is returned as text.
     */
    protected static class SetVoltageCallback implements JTAVisaInstrument.IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values) {

                 try {
              jta_inst.getInstrumentHandler().write(
                            String.format("SOURce:VOLTage %s, (@%s)",value,
                                    property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));



               return jta_inst.getInstrumentHandler().sendAndReceiveString(
                       String.format("MEAS:VOLT? CH%s",
                               property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));


            } catch (MideRioException ex) {
                return "Error when setting voltage";
            }
        }
    }

    /**
     * Writes the current limit, then returns the limit the instrument reports through
     * SOURce:CURRent? for the same channel. Errors come back as returned text, not as exceptions.
     */
    protected static class SetCurrentLimitCallback implements JTAVisaInstrument.IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values) {

            try {
                jta_inst.getInstrumentHandler().write(
                        String.format("SOURce:CURRent %s, (@%s)",value,
                                property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));
                return jta_inst.getInstrumentHandler().sendAndReceiveString(
                        String.format("SOURce:CURRent? (@%s)",
                                property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));

            } catch (MideRioException ex) {
                return "Error when setting voltage";
            }
        }
    }

    /**
     * Query only: the value is ignored and the channel is written in CHn form, so channel 3 gives
     * MEAS:VOLT? CH3.
     */
    protected static class MeasureVoltageCallback implements JTAVisaInstrument.IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values) {

            try {
                return jta_inst.getInstrumentHandler().sendAndReceiveString(
                        String.format("MEAS:VOLT? CH%s",
                                property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));


            } catch (MideRioException ex) {
                return "Error when measuring voltage";
            }
        }
    }

    /**
     * Works like the voltage measurement but sends MEAS:CURR?. The value is ignored.
     */
    protected static class MeasureCurrentCallback implements JTAVisaInstrument.IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, String value, String[] property_values) {

            try {
                return jta_inst.getInstrumentHandler().sendAndReceiveString(
                        String.format("MEAS:CURR? CH%s",
                                property_values[JTAVisaInstrument.eProperty.CH.ordinal()]));


            } catch (MideRioException ex) {
                return "Error when measuring current";
            }
        }
    }



    /**
     * Leaves init_contents unchanged.
     */
    @Override
    protected void AddConfigInitContents(ArrayList<SubCategoryParameterBase.FuncContent> init_contents) {


    }

    /**
     * Leaves func_contents unchanged.
     */
    @Override
    protected void AddFunctionContents(ArrayList<SubCategoryParameterBase.FuncContent> func_contents) {


    }


}
