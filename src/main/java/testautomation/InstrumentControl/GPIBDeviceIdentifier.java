package testautomation.InstrumentControl;

/**
 * An entry of the linked list of GPIB devices that GPIBEnumerator walks: masterIdList is the
 * head, next the following entry.
 */
class GPIBDeviceIdentifier {
    static GPIBDeviceIdentifier masterIdList = null;

    GPIBDeviceIdentifier next = null;
}
