// The host's part for the instrument module (InstrumentControlParameter), against the bench
// simulator: find the instruments, then set and read back a supply's voltage and a generator's
// frequency through the function contents, then run the start-up sequence.
import testautomation.InstrumentControl.InstrumentControlParameter;

var module = new InstrumentControlParameter();
var devices = module.GetAvailableDevices(Boolean.TRUE);
System.out.println("devices: " + devices);

String ps = devices.stream().filter(d -> d.startsWith("E36312A;MY59004141")).findFirst().get();
System.out.println(ps + ": " + module.GetSupportedFunctions(ps));
String[] ch2 = {"2", "V"};
System.out.println("switch on: " + module.GetFunctionContent(ps, "[Setter] SwitchOutput").getCallback().Run(ps, "ON", ch2));
System.out.println("set 3.3 V: " + module.GetFunctionContent(ps, "[Setter] SetVoltage").getCallback().Run(ps, "3.3", ch2));
System.out.println("measured V: " + module.GetFunctionContent(ps, "[Getter] MeasureVoltage").getCallback().Run(ps, null, ch2));

String gen = devices.stream().filter(d -> d.startsWith("SMA100A;1400.0000k02/100069")).findFirst().get();
System.out.println(gen + ": " + module.GetSupportedFunctions(gen));
String[] rf = {"RF", "KHz"};
System.out.println("set 10.32 kHz: " + module.GetFunctionContent(gen, "[Setter] SetFrequency").getCallback().Run(gen, "10.32", rf));
System.out.println("frequency: " + module.GetFunctionContent(gen, "[Getter] GetFrequency").getCallback().Run(gen, null, rf));

module.startup("25000000", "20000");
/exit
