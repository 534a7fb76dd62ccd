/*
 * A simulation counterpart of the ISL73141 temperature-sensor evaluation that adds no behaviour of
 * its own and forwards the feature, pin and register controls and the owning evaluation to
 * DeviceEvalSim.
 */
package fenviRa.devices.ISL73141TempSensor;

import fenviRa.SoftSim.MCUCommSim.DeviceEvalSim;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;

public class ISL73141TempSensorEvalSim extends DeviceEvalSim {
    public ISL73141TempSensorEvalSim(IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl regCtrl, DeviceEval eval) {
        super(fCtrl, pCtrl, regCtrl, eval);
    }
}
