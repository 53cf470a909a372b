// Stand-in for the NXP NFC library's (TapLinx) ICODE tag marker type com.nxp.nfclib.icode.aUx;
// the vendor SDK is not served by a registry, so only the type that the app's ICODE tags extend is given.
package com.nxp.nfclib.icode;

import unnamed.ExtendedTag;

/**
 * Common type of the ICODE tags of the SLI family.
 */
public interface aUx extends ExtendedTag {
}
