/*
 * Declares the JNA callback signature that native VISA event delivery calls with the session,
 * event type, event context and a user handle.
 */
package miderio.eventhandling;

import com.sun.jna.Callback;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

/**
 * Callback to handle VISA events.
 *
 */
public interface MideRioEventCallback extends Callback {

    void invoke(NativeLong vi,
                NativeLong eventType,
                NativeLong context,
                Pointer userHandle);

}
