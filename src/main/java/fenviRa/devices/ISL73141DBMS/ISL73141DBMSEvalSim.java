package fenviRa.devices.ISL73141DBMS;

import fenviRa.SoftSim.MCUCommSim.DeviceEvalSim;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;

/**
 * Simulator for this device. It only passes the feature, pin and register controls and the eval
 * through to DeviceEvalSim.
 */
public class ISL73141DBMSEvalSim extends DeviceEvalSim {
	/**
	 * @param fCtrl feature control interface
	 * @param pCtrl pin control
	 * @param regCtrl register control
	 * @param eval the evaluation board
	 */
	public ISL73141DBMSEvalSim(IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl regCtrl, DeviceEval eval) {
		super(fCtrl, pCtrl, regCtrl, eval);
	}

}
