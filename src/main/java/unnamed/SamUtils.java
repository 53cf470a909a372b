package unnamed;

import java.util.Arrays;

final class SamUtils extends SamBase {
    
    /**
     * Returns {Lc, Le flag, L flag} for an APDU, or null if its length fits no known case.
     */
    static byte[] parseCommandHeader(byte[] apduPart2) {
    	int cmdLength = apduPart2.length;
    	byte bLc =0;
        byte bLe,bL;
        int dataLength1;
    	
        byte[] result = new byte[3];
        if (cmdLength < 4) {
            NfcLog.log("SamUtils","cmdLength less than header length");
            return null;
        } else if (cmdLength == 4) { // CLA (1B) + INS (1B) + P1 (1B) + P2 (1B)
            bL = 0x00;
            bLe = 0x00;
            bLc = 0x00;
        } else if (cmdLength == 5) { // CLA (1B) + INS (1B) + P1 (1B) + P2 (1B) + P3 (1B)
            bL = 0x01;
            bLe = 0x00;
            bLc = 0x00;
        } else {
            // Lc is read unsigned before the header size is added, so the sum does not wrap.
            // For example, Lc 0xFE gives 0xFE + 5 = 259, which matches a command of 259 bytes.
            dataLength1 = readLength(new byte[] {apduPart2[4]}) + 5;
            if (cmdLength == dataLength1) {
                // CLA (1B) + INS (1B) + P1 (1B) + P2 (1B) + Lc (1B) + data
                bL = 0x00;
                bLe = 0x01;
                bLc = apduPart2[4];
                
            } else {
                dataLength1 = readLength(new byte[] {apduPart2[4]}) + 6;
                if (cmdLength == dataLength1) {
                    // CLA (1B) + INS (1B) + P1 (1B) + P2 (1B) + Lc (1B) + data + Le (1B)
                    bL = 0x01;
                    bLe = 0x01;
                    bLc = apduPart2[4];
                  
                } else {
                    NfcLog.log("SamUtils","cmdLength not matched");
                    return null;
                }
            }
        }
        result[0] = bLc;
        result[1] = bLe;
        result[2] = bL;
        return result;
    }

    /**
     * Strips padding made of 0x80 followed by zero or more 0x00 bytes. Input that is not a
     * multiple of 16 bytes, or has a nonzero byte after the marker, comes back unchanged.
     */
    static byte[] removePadding(byte[] Data) {
    	NfcLog.log("SamUtils removePadding ",""+CardByteUtils.toHexString(Data));
    	    byte[] BlockData = null;    
    	    byte[] Data1 = Data;
    	    int wDataInLength = Data1.length;
    	    int wDataEnd = Data1.length;
    	    if (wDataInLength % 16 != 0)
    	    {
    	    	System.out.println("Block error");
    	    	return Data;
    	    }
    	    boolean bFound = false;
    	    // Scans backward from the end; the loop ends with wDataInLength at the index of 0x80,
    	    // which is the length of the unpadded data.
    	    while (wDataInLength > 0  && ! bFound)
    	    {
    	    	System.out.println("wDataInLength loop "+wDataInLength);

    	    	wDataInLength--;
    	    	

    	    	System.out.println("wDataInLength CRYPTOSYM_PADDING_MODE_2 ");
    	    	if (Data1[wDataInLength] == (byte) 0x80)
    	    	{
    	    		System.out.println("wDataInLength 80 ");
    	    		bFound = true;
    	    	}
    	    	else 
    	    		if (Data1[wDataInLength] != (byte) 0x00)
    	    		{
    	    			System.out.println("wDataInLength 00 ");
    	    			return Data;
    	    		}
    	    	 else {
    	    		 System.out.println("continue processing ");
    	    	 }
    	    }
    	    System.out.println("Final length 0");
			// wDataInLength only decreases from wDataEnd, so this is never true.
			if (wDataEnd < wDataInLength) {
				System.out.println("Overflow");
				return Data;
			}

    	    if ( !  Arrays.equals(Data, null)){
    	    	System.out.println("if condition ");
    	        BlockData = CardByteUtils.subArray(Data1, 0, wDataInLength);
    	    }
    	// If the block has no 0x80 and is all zeros, wDataInLength reaches 0 and an empty array is
    	// returned.
    	Data = BlockData;
    	        
		return Data;
    	
	}

	final static int readLength(byte[] dataLength1) {
            int len = (dataLength1[0] & 0xFF);
        return len;
    }
}
