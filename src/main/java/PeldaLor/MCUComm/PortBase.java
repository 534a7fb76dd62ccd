/*
 * Models a microcontroller GPIO port as a port number, a reserved flag and a list of pins, each
 * pin holding its own number, integer state and reserved flag. Reservation locks data: a reserved
 * pin ignores state changes and a reserved port ignores replacement of its pin list. Subclasses
 * supply the pin count, and their pin lists are copied into the port's own list while the pin
 * objects themselves stay shared.
 */
package PeldaLor.MCUComm;

import PeldaLor.Common.Const;
import PeldaLor.Common.Utils;

import java.util.ArrayList;

public abstract class PortBase
{
    // -- Public Data Section --
    public static abstract class PinBase
    {
        // -- Protected Data Section --
        protected int tState;

        public final int Num;

        protected boolean tIsReserved = false;

        
        // -- Protected Constructors Section --
        // Initialize base pin class
        protected PinBase(int num, int state, boolean is_reserved)
        {
            this.Num = num;
            this.tState = state;
            this.tIsReserved = is_reserved;
        }


        protected PinBase(int num, boolean is_reserved)
        {
            this.Num = num;
            // A pin built without a state reports -1, the same value as PortBase.NUM_NA.
            this.tState = -1;
            this.tIsReserved = is_reserved;
        }



        // -- Protected Methods Section --
        public int getState()
        {
            return this.tState;
        }


        protected void tSetState(int state)
        {
            // On a reserved pin this does nothing, and the caller gets no signal that the old
            // state was kept.
            if (this.tIsReserved == false)
                this.tState = state;
        }

        
        public boolean isReserved()
        {
            return this.tIsReserved;
        }
    }


    // -- Public Data Section --
    public static final String NAME_NA = "NA";
    public static final int NUM_NA = -1;


    // -- Protected Data Section --
    protected ArrayList<PinBase> tPins = new ArrayList<PinBase>();

    public final int PortNum;

    protected boolean tIsReserved = false;


    // -- Public Methods Section --
    public abstract int getTotalPinNum();


    // -- Protected Constructors Section --
    protected PortBase(int port_num, ArrayList<PinBase> pins, boolean is_reserved)
    {
        this.PortNum = port_num;

        // A list that Utils.IsListValid rejects leaves the port with no pins, so getTotalPinNum in
        // the port subclasses then returns 0.
        if (Utils.IsListValid(pins) == true)
        {
            for (PinBase pin : pins)
                this.tPins.add(pin);
        }

        this.tIsReserved = is_reserved;
    }


    protected PortBase(PortBase port)
    {
        // getPins() returns a copy, so the new port has its own list, but the entries are the same
        // pin objects as in port.
        this(port.PortNum, port.getPins(), port.tIsReserved);
    }


    // -- Protected Methods Section --
    private ArrayList<PinBase> vGetPinsReadonly()
    {
        ArrayList<PinBase> pins = new ArrayList<PinBase>();
        for (PinBase pin : this.tPins)
            pins.add(pin);

        return pins;
    }

    public ArrayList<PinBase> getPins(int get_copy)
    {
        return (get_copy != Const.REF) ? this.vGetPinsReadonly() : this.tPins;
    }

    public ArrayList<PinBase> getPins()
    {
        // Unlike the map getters in MCUCommBase, the no-argument form defaults to a copy rather
        // than the live list.
        return this.getPins(Const.COPY);

    }
    protected void tSetPins(ArrayList<PinBase> pins)
    {
        if (this.tIsReserved == false)
        {
            if (Utils.IsListValid(pins) == true)
            {
                // A new list is assigned instead of clearing the old one, so a list obtained
                // earlier with Const.REF no longer tracks the port after this call.
                this.tPins = new ArrayList<PinBase>();
                for (PinBase pin : pins)
                    this.tPins.add(pin);
            }
        }
    }


    public boolean isReserved()
    {
        return this.tIsReserved;
    }
}
