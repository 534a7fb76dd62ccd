/*
 * Base for power supply instruments on JTAVisaInstrument, fixed to the POWER_SUPPLY category. The
 * constructor passes the handler, identity, models, properties and SCPI commands to the
 * superclass. It then builds one function entry per ePowerSupplyFunctions constant and registers
 * the entries, along with a run entry and config entries, through the Init hooks, which forward to
 * the inherited setters. Concrete subclasses must provide the two Add hooks.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import miderio.MideRioInstrument;

import testautomation.common.SubCategoryParameterBase;

public abstract class JTAPowerSupply extends JTAVisaInstrument
{
	public JTAPowerSupply(InstrumentControlParameter inst_ctrl_module,MideRioInstrument handler, String idn, String preferred_model_name,
			HashMap<Integer, ArrayList<SubCategoryParameterBase.Property>> properties,
			HashMap<Integer, IScpiCallback> scpi_commands,
			ArrayList<String> compatible_models)
	{
		super(handler, idn, preferred_model_name, properties, scpi_commands,
				compatible_models, eCategory.POWER_SUPPLY);
		// Copying into a new ArrayList gives a resizable list, unlike the fixed-size view
		// Arrays.asList returns.
		InitFunctionContents(new ArrayList<SubCategoryParameterBase.FuncContent>(
				Arrays.asList(vGetFuncContents(inst_ctrl_module))));
		// Both arguments are null here: the field initializers run after super returns and before
		// this line, and each sets null, so no run entry or config entries are registered.
		InitRunContent(vRUN_CONTENT);
		InitConfigContents(vConfigContents);
	}

	/**
	 * Each constant's ordinal is both the tPROPERTIES key and the function id passed to
	 * InstFuncCallback, so reordering or inserting constants changes which properties and command
	 * an entry gets.
	 */
	public enum ePowerSupplyFunctions
	{
		SWITCH_OUTPUT, SET_VOLTAGE, SET_CURRENT_LIMIT, MEASURE_VOLTAGE, MEASURE_CURRENT
	}


	
	/**
	 * Each entry lands at its constant's ordinal, so the array is in enum order; for example
	 * SET_VOLTAGE, ordinal 1, fills contents[1] with tPROPERTIES.get(1) and a callback for id 1.
	 */
	private final SubCategoryParameterBase.FuncContent[] vGetFuncContents(InstrumentControlParameter inst_ctrl_module)
	{
		final SubCategoryParameterBase.FuncContent[] contents = new SubCategoryParameterBase.FuncContent[ePowerSupplyFunctions
				.values().length];
		for (ePowerSupplyFunctions e : ePowerSupplyFunctions.values())
		{
			switch (e)
			{
			case SWITCH_OUTPUT:
				// Only this entry offers fixed choices, ON and OFF; the others pass null.
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SwitchOutput",
						"<html>ON: Turn ON the output<br>OFF: Turn OFF the output</html>", new String[]
						{ "ON", "OFF" }, tPROPERTIES.get(ePowerSupplyFunctions.SWITCH_OUTPUT
								.ordinal()), new InstFuncCallback(inst_ctrl_module, ePowerSupplyFunctions.SWITCH_OUTPUT
								.ordinal()));
				break;

			case SET_VOLTAGE:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SetVoltage",
						"Set voltage", null, tPROPERTIES.get(ePowerSupplyFunctions.SET_VOLTAGE
								.ordinal()), new InstFuncCallback(inst_ctrl_module, ePowerSupplyFunctions.SET_VOLTAGE
								.ordinal()));
				break;

			case SET_CURRENT_LIMIT:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SetCurrentLimit",
						"Set current limit", null, tPROPERTIES.get(ePowerSupplyFunctions.SET_CURRENT_LIMIT
								.ordinal()), new InstFuncCallback(inst_ctrl_module, ePowerSupplyFunctions.SET_CURRENT_LIMIT
								.ordinal()));
				break;

			case MEASURE_VOLTAGE:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Getter] MeasureVoltage",
						"Measure voltage", null, tPROPERTIES.get(ePowerSupplyFunctions.MEASURE_VOLTAGE
								.ordinal()), new InstFuncCallback(inst_ctrl_module, ePowerSupplyFunctions.MEASURE_VOLTAGE
								.ordinal()));
				break;

			case MEASURE_CURRENT:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Getter] MeasureCurrent",
						"Measure current", null, tPROPERTIES.get(ePowerSupplyFunctions.MEASURE_CURRENT
								.ordinal()), new InstFuncCallback(inst_ctrl_module, ePowerSupplyFunctions.MEASURE_CURRENT
								.ordinal()));
				break;

			// No current constant reaches this; one added without a case would leave its slot
			// null.
			default:
				break;
			}
		}
		return contents;
	}

	
	private final SubCategoryParameterBase.FuncContent vRUN_CONTENT = null;

	
	private ArrayList<SubCategoryParameterBase.FuncContent> vConfigContents = null;

	
	@Override
	protected void InitFunctionContents(ArrayList<SubCategoryParameterBase.FuncContent> func_contents)
	{
		setFunctionContents(func_contents);
	}

	@Override
	protected void InitRunContent(SubCategoryParameterBase.FuncContent run_content)
	{
		setRunContent(run_content);
	}

	@Override
	protected void InitConfigContents(ArrayList<SubCategoryParameterBase.FuncContent> config_contents)
	{
		setConfigContents(config_contents);
	}

	protected abstract void AddFunctionContents(
			ArrayList<SubCategoryParameterBase.FuncContent> func_contents);

	protected abstract void AddConfigInitContents(
			ArrayList<SubCategoryParameterBase.FuncContent> config_contents);
}
