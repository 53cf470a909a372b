/*
 * Fixed set of key slots sized by key type, each pairing a key array with a one-byte id, where id
 * 0 marks the slot as free. storeKey fills the first free slot, and findKey returns the first slot
 * whose id matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @notthreadsafe
 */
public class SamKeyStorage extends KeyStorage {    
    /**
     * keys and keyIds run in parallel, so index i of one belongs to index i of the other.
     */
    protected ArrayList<byte[]> keys = null;
    protected ArrayList<Byte> keyIds = null;
    
    public SamKeyStorage(KeyStoreDefs.KeyType keyType, int extendedId, int keyContainer) {
        super(keyType, extendedId, keyContainer);
        byte i = 0;
        keys = new ArrayList<byte[]>();
        keyIds = new ArrayList<Byte>();
        // MIFARE gets 3 slots of 6 bytes, 3K3DES and AES192 get 2 slots of 24, and any other type
        // gets 3 slots of 16.
        switch(this.keyType) {            
            case KEYSTORE_KEY_TYPE_MIFARE:
            	keyCount = 3;
            	keyLength = 6;
            	break;
            case KEYSTORE_KEY_TYPE_3K3DES:
            case KEYSTORE_KEY_TYPE_AES192:
            	keyCount = 2;
            	keyLength = 24;
            	break;
            default:
            	keyCount=3;
            	keyLength=16;
        }

        for(i=0; i < keyCount; i++) {
        	byte[] key = new byte[keyLength];
        	Arrays.fill(key, (byte)0x00);
        	keys.add(key);
        	keyIds.add((byte)0x00);
        }        
    }

    /**
     * With no free slot the key is dropped. Storing id 0, or 256, which truncates to 0, leaves the
     * slot looking free. The array is kept by reference.
     */
    public void storeKey(int newKeyId, byte[] keyValue){
    	int i =0;
    	for(i=0; i < keyIds.size(); i++) {
    		if(keyIds.get(i)== 0x00) {
    			keys.set(i, keyValue);
    			keyIds.set(i, (byte)newKeyId); 
    			return;
    		}
    	}  
	}
    /**
     * keyRef is truncated to a byte before the compare, the same way storeKey stores ids, so an
     * id of 128 or above is found.
     */
    public byte[] findKey(int keyRef) {
    	int i =0;
    	for(i=0; i < keyIds.size(); i++) {
    		if(keyIds.get(i) == (byte)keyRef)
    			return keys.get(i);
    	}
		return null;		
    }
}
