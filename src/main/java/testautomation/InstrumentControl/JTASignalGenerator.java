/*
 * Base for signal generators on JTAVisaInstrument, fixed to the SIGNAL_GENERATOR category. After
 * the superclass takes the handler, identity, models, properties and SCPI commands, the
 * constructor builds one function entry per eSigGenFunctions constant. It hands those entries,
 * with a run entry and config entries, to the Init hooks, which forward to the inherited setters.
 * Concrete subclasses must implement the two Add hooks.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import miderio.MideRioInstrument;

import testautomation.common.SubCategoryParameterBase;

public abstract class JTASignalGenerator extends JTAVisaInstrument
{

	public JTASignalGenerator(InstrumentControlParameter inst_ctrl_module, MideRioInstrument handler, String idn,
			String preferred_model_name,
			HashMap<Integer, ArrayList<SubCategoryParameterBase.Property>> properties,
			HashMap<Integer, IScpiCallback> scpi_commands,
			ArrayList<String> compatible_models)
	{
		super(handler, idn, preferred_model_name, properties, scpi_commands,
				compatible_models, eCategory.SIGNAL_GENERATOR);

		// The new ArrayList copy makes the list resizable; Arrays.asList alone returns a
		// fixed-size view of the array.
		InitFunctionContents(new ArrayList<SubCategoryParameterBase.FuncContent>(
				Arrays.asList(vGetFuncContents(inst_ctrl_module))));
		// Field initializers have already run at this point and both set null, so no run entry and
		// no config entries are registered.
		InitRunContent(vRUN_CONTENT);
		InitConfigContents(vConfigContents);
	}


	/**
	 * Ordinals double as tPROPERTIES keys and InstFuncCallback function ids, so inserting or
	 * reordering constants shifts which properties and command each entry is bound to.
	 */
	public enum eSigGenFunctions
	{
		SWITCH_OUTPUT, SET_FREQUENCY, SET_AMPLITUDE, GET_FREQUENCY, GET_AMPLITUDE
	}

	/**
	 * Slots are filled by ordinal, giving an array in enum order; for example GET_FREQUENCY,
	 * ordinal 3, fills contents[3] with tPROPERTIES.get(3) and a callback for id 3.
	 */
	private final SubCategoryParameterBase.FuncContent[] vGetFuncContents(InstrumentControlParameter inst_ctrl_module)
	{
		final SubCategoryParameterBase.FuncContent[] contents = new SubCategoryParameterBase.FuncContent[eSigGenFunctions
				.values().length];
		for (eSigGenFunctions e : eSigGenFunctions.values())
		{
			switch (e)
			{
			case SWITCH_OUTPUT:
				// Only output switching has fixed choices, ON and OFF; the setters and getters
				// below pass null.
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SwitchOutput",
						"<html>ON: Turn ON the output<br>OFF: Turn OFF the output</html>", new String[]
								{ "ON", "OFF" }, tPROPERTIES.get(eSigGenFunctions.SWITCH_OUTPUT
										.ordinal()), new InstFuncCallback(inst_ctrl_module, eSigGenFunctions.SWITCH_OUTPUT
										.ordinal()));
				break;

			case SET_FREQUENCY:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SetFrequency",
						"Set frequency", null, tPROPERTIES.get(eSigGenFunctions.SET_FREQUENCY
								.ordinal()), new InstFuncCallback(inst_ctrl_module, eSigGenFunctions.SET_FREQUENCY
								.ordinal()));
				break;

			case SET_AMPLITUDE:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Setter] SetAmplitude",
						"Set amplitude", null, tPROPERTIES.get(eSigGenFunctions.SET_AMPLITUDE
								.ordinal()), new InstFuncCallback(inst_ctrl_module, eSigGenFunctions.SET_AMPLITUDE
								.ordinal()));
				break;

			case GET_FREQUENCY:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Getter] GetFrequency",
						"Get frequency", null, tPROPERTIES.get(eSigGenFunctions.GET_FREQUENCY
								.ordinal()), new InstFuncCallback(inst_ctrl_module, eSigGenFunctions.GET_FREQUENCY
								.ordinal()));
				break;

			case GET_AMPLITUDE:
				contents[e.ordinal()] = new SubCategoryParameterBase.FuncContent("[Getter] GetAmplitude",
						"Get amplitude", null, tPROPERTIES.get(eSigGenFunctions.GET_AMPLITUDE
								.ordinal()), new InstFuncCallback(inst_ctrl_module, eSigGenFunctions.GET_AMPLITUDE
								.ordinal()));
				break;

			// No current constant reaches this; a constant added without a case would leave a null
			// slot.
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
