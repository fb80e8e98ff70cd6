// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

/** The device's one wedge, which types scans as keystrokes; on until switched off. */
public class VirtualWedge {

    private static boolean enabled = true;

    public void setEnable(boolean enable) throws VirtualWedgeException {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
