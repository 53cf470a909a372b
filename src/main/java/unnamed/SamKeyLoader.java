/*
 * Loads keys into a wrapped key store and then writes them to the SAM through the transport's
 * change-key-entry call. Each load first runs keyStorage's own load, then installs keyStorage as
 * KeyStoreHolder's current store while the transport builds key data and the command. The earlier
 * store is put back after success and also before a GeneralSecurityException is rethrown as
 * CryptoException. The load and get methods check initialized first, and the create, set and entry
 * methods delegate to them. Error messages are assembled from the byte table by decodeString.
 */
package unnamed;

import java.security.GeneralSecurityException;

public class SamKeyLoader implements KeySlotStore { 
    /**
     * Produces the wrapped key data and the secure command, and performs the change-key-entry
     * write.
     */
    private SecureCipher transport; 
    /**
     * Receives each key first and is KeyStoreHolder's current store while the transport calls run.
     */
    private KeySlotStore keyStorage;      
    /**
     * Checked before any work in the load and get methods; when false they throw CryptoException
     * with code 1.
     */
    private boolean initialized; 
    public SecureCipher getTransport() { return transport; }
    @Override
    public void loadKey(int idx, KeyStoreDefs.KeyType kt) throws CryptoException {
        // Saved holder store, so that it can be reinstalled on both the success and the failure
        // exit.
        KeySlotStore tmp = null;
        if(!initialized) {
            byte b;
            // The message text comes from decodeString over the byte table; the error code is 1.
            throw new CryptoException(decodeString(b = (byte) encodedStrings[52], (byte) (b | 0x19), (short) 184), 1);
        }
        // entry 0 only accepts AES128 and AES192 keys
        if(idx == 0 && kt != KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_AES128 && kt != KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_AES192) {
            throw new CryptoException(decodeString((byte) encodedStrings[38], (byte) encodedStrings[37], (short) (encodedStrings[19] - 1)), 1);
        }
        try { 
            tmp = KeyStoreHolder.getInstance().getKeySlotStore();
            // The wrapped store takes the key before it is made current, so KeyStoreHolder returns
            // it while the transport calls below run.
            keyStorage.loadKey(idx, kt);
            KeyStoreHolder.getInstance().setKeySlotStore(keyStorage);
            byte[] wrapped=null;
            byte cmd;  
            // 0xFF by default and 0xDF for 3K3DES and AES192, the two types that SamKeyStorage
            // gives 24-byte keys.
            byte kAndMosVer = (byte)0xFF;
            // DES passes only its type code; every other type also passes 4, e.g. AES128 sends
            // {0x20, 4}.
            if(kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_DES) {
                wrapped = transport.generateKeyData(new short[] {getKeyTypeCode(kt)});
            } else {
                wrapped = transport.generateKeyData(new short[] {getKeyTypeCode(kt),4});

            }
            // Entry 0 builds the command from selector 0x00, and any other entry builds it from
            // 0x01.
            if(idx == 0) {
                cmd = transport.buildSecureCommand(new byte[] {0x00});
            } else {
                cmd = transport.buildSecureCommand(new byte[] {0x01});
            } 
            if(kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_3K3DES || kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_AES192) {
                kAndMosVer = (byte)0xDF;
            }
            // idx is passed as both the first and the third argument, and the second is 0 here,
            // where loadKeyWithData passes kdiv.
            transport.changeKeyEntry(idx,0,idx,kAndMosVer,new byte[] {0x00,0x00,0x00},
                    (byte)0x00,(byte)0x00,(byte)0x00,(byte)0xFF,wrapped,
                    new byte[] {0x00,0x01,0x02},cmd);
        } catch (GeneralSecurityException e) {
            // The saved store is restored before throwing; the message is the decoded prefix
            // followed by the cause's message, and the cause is kept.
            KeyStoreHolder.getInstance().setKeySlotStore(tmp);
            byte b;
            throw new CryptoException(e, decodeString(b = (byte) encodedStrings[14], (byte) (b | 0x20), (short) 217) + e.getMessage(), 1);
        }
        // The success path also restores the earlier store, so keyStorage is current only for the
        // duration of this call.
        KeyStoreHolder.getInstance().setKeySlotStore(tmp);
    }
    /**
     * Maps a key type to the code sent as the first element to generateKeyData; any type not
     * listed gives -1.
     */
    private static short getKeyTypeCode(KeyStoreDefs.KeyType kt) { 
    	switch(kt) { 
    	case KEYSTORE_KEY_TYPE_DES: 
    		return 0x00;
    	case KEYSTORE_KEY_TYPE_MIFARE: 
    		return 0x10;
    	case KEYSTORE_KEY_TYPE_2K3DES: 
    		return 0x30;
    	case KEYSTORE_KEY_TYPE_3K3DES: 
    		return 0x18;
    	case KEYSTORE_KEY_TYPE_AES128: 
    		return 0x20;
    	case KEYSTORE_KEY_TYPE_AES192: 
    		return 0x28;
    	default:
    		return -1;
    	} 
    }
    /**
     * Same flow as loadKey, but it hands kd and kdiv to keyStorage, passes kdiv into
     * changeKeyEntry and has no entry-0 type restriction.
     */
    @Override
    public void loadKeyWithData(int idx, byte kdiv, KeyStoreDefs.KeyType kt, byte[] kd) throws CryptoException {
        KeySlotStore tmp = null;
        if(!initialized) {
            byte b;
            throw new CryptoException(decodeString(b = (byte) encodedStrings[52], (byte) (b | 0x19), (short) 184), 1);
        }
        try { 
            tmp = KeyStoreHolder.getInstance().getKeySlotStore();
            keyStorage.loadKeyWithData(idx, kdiv,kt, kd);
            KeyStoreHolder.getInstance().setKeySlotStore(keyStorage);
            byte[] wrapped=null;
            byte cmd;  
		    byte kAndMosVer = (byte)0xFF;
            if(kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_DES) {
				wrapped = transport.generateKeyData(new short[] {getKeyTypeCode(kt)});
            } else {
                wrapped = transport.generateKeyData(new short[] {getKeyTypeCode(kt),4});
            }
            if(idx == 0) {
                cmd = transport.buildSecureCommand(new byte[] {0x00});
            } else {
                cmd = transport.buildSecureCommand(new byte[] {0x01}); 
            }
            if(kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_3K3DES || kt == KeyStoreDefs.KeyType.KEYSTORE_KEY_TYPE_AES192) {
                kAndMosVer = (byte)0xDF;
            }
            transport.changeKeyEntry(idx,kdiv,idx,kAndMosVer,new byte[] {0x00,0x00,0x00},
                    (byte)0x00,(byte)0x00,(byte)0x00,(byte)0xFF,wrapped,
                    new byte[] {0x00,0x01,0x02},cmd);
        } catch (GeneralSecurityException e) {
            // On both failure and success, the wrapped store is reloaded with loadKey(idx, kt)
            // before the earlier holder store is restored.
            keyStorage.loadKey(idx, kt);
            KeyStoreHolder.getInstance().setKeySlotStore(tmp);
            byte b;
            throw new CryptoException(e, decodeString(b = (byte) encodedStrings[14], (byte) (b | 0x20), (short) 217) + e.getMessage(), 1);
        }
        keyStorage.loadKey(idx, kt);
        KeyStoreHolder.getInstance().setKeySlotStore(tmp);
    }
    /**
     * Only checks initialized; once past that check it returns null.
     */
    @Override
    public KeyStorage getKey(int idx) throws CryptoException {
        if(!initialized) {
            byte b;
            throw new CryptoException(decodeString((byte) encodedStrings[9], b = (byte) encodedStrings[14], (short) (b | 0x64)), 1);
        }
        return null;
    }
    /**
     * Only checks initialized; once past that check it returns null.
     */
    @Override
    public byte[] getKeyData(int idx, byte imp) throws CryptoException {
        if(!initialized) {
            byte b;
            throw new CryptoException(decodeString((byte) encodedStrings[5], b = (byte) encodedStrings[14], (short) (b | 0x91)), 1);
        }
        return null;
    }
    /**
     * Identical to loadKey.
     */
    @Override
    public void createKey(int idx, KeyStoreDefs.KeyType kt) throws CryptoException {
        loadKey(idx, kt);
    }
    /**
     * Routes to loadKeyWithData, with version used as kdiv.
     */
    @Override
    public void setKey(int idx, byte version, KeyStoreDefs.KeyType kt, byte[] keyData) throws CryptoException {
        loadKeyWithData(idx, version, kt, keyData);
    }
    /**
     * Returns whatever getKey returns, including its initialized check.
     */
    @Override
    public KeySlot getKeyEntry(int idx) throws CryptoException {
        return getKey(idx);
    }
    /**
     * Builds a string of lengthCode+34 chars from the byte table. The first char is 103-start, and
     * each later one adds table[idx]-3 to the previous value, with idx starting at 221-offset and
     * rising by one per char. For example, lengthCode 2 gives 36 chars and reads 35 table bytes.
     * Each byte becomes a char with high byte 0, and the result is interned.
     */
    private static String decodeString(short lengthCode,int start,short offset) {
        byte[] s=encodedStrings;
        byte[] ss=new byte[lengthCode+34];
        int last=lengthCode+34-1;
        int idx=221-offset;
        int val=103-start;
        for(int i=0;;++i) {
            ss[i]=(byte)val;
            if(i==last)
                return new String(ss,0).intern();
            val=val+s[idx]-3;
            idx++;
        }
    }
    /**
     * Source for decodeString's running sums; single entries are also read directly as its
     * arguments.
     */
    private static final byte[] encodedStrings = {(byte)16,(byte)158,(byte)166,(byte)59,(byte)33,(byte)12,(byte)250
            ,(byte)16,(byte)242,(byte)14,(byte)234,(byte)21,(byte)1,(byte)21,(byte)0,(byte)250,(byte)14,(byte)8,
            (byte)207,(byte)54,(byte)238,(byte)5,(byte)14,(byte)7,(byte)248,(byte)9,(byte)2,(byte)181,(byte)50,
            (byte)23,(byte)3,(byte)21,(byte)0,(byte)246,(byte)2,(byte)205,(byte)245,(byte)28,(byte)20,(byte)245,
            (byte)22,(byte)237,(byte)20,(byte)246,(byte)190,(byte)46,(byte)29,(byte)23,(byte)170,(byte)54,(byte)36,
            (byte)254,(byte)6,(byte)246,(byte)190,(byte)76,(byte)13,(byte)176,(byte)49,(byte)36,(byte)8,(byte)175,
            (byte)68,(byte)23,(byte)2,(byte)247,(byte)0,(byte)12,(byte)9,(byte)248,(byte)253,(byte)1,(byte)22,
            (byte)244,(byte)2,(byte)205,(byte)1,(byte)18,(byte)218,(byte)29,(byte)23,(byte)170,(byte)76,(byte)8,
            (byte)181,(byte)43,(byte)28,(byte)20,(byte)245,(byte)22,(byte)237,(byte)20,(byte)246,(byte)190,(byte)46,
            (byte)29,(byte)23,(byte)170,(byte)54,(byte)36,(byte)254,(byte)6,(byte)246,(byte)190,(byte)76,(byte)13,
            (byte)176,(byte)49,(byte)36,(byte)8,(byte)175,(byte)54,(byte)37,(byte)254,(byte)3,(byte)2,(byte)6,
            (byte)5,(byte)244,(byte)2,(byte)205,(byte)1,(byte)18,(byte)218,(byte)29,(byte)23,(byte)207,(byte)44,
            (byte)9,(byte)1,(byte)10,(byte)170,(byte)76,(byte)13,(byte)176,(byte)81,(byte)4,(byte)8,(byte)175,
            (byte)86,(byte)5,(byte)254,(byte)3,(byte)2,(byte)6,(byte)5,(byte)244,(byte)2,(byte)191,(byte)43,
            (byte)28,(byte)20,(byte)245,(byte)22,(byte)237,(byte)20,(byte)246,(byte)190,(byte)46,(byte)29,(byte)23,
            (byte)170,(byte)54,(byte)36,(byte)254,(byte)6,(byte)246,(byte)204,(byte)29,(byte)23,(byte)170,(byte)49,
            (byte)42,(byte)251,(byte)248,(byte)6,(byte)16,(byte)177,(byte)19,(byte)243,(byte)80,(byte)11,(byte)1,
            (byte)4,(byte)175,(byte)69,(byte)6,(byte)190,(byte)36,(byte)7,(byte)17,(byte)208,(byte)68,(byte)16,
            (byte)249,(byte)191,(byte)44,(byte)46,(byte)175,(byte)80,(byte)11,(byte)1,(byte)4,(byte)175,(byte)69,
            (byte)6,(byte)190,(byte)43,(byte)42,(byte)7,(byte)4,(byte)175,(byte)46,(byte)29,(byte)23,(byte)170,
            (byte)82,(byte)2,(byte)1,(byte)16,(byte)184,(byte)1,(byte)18,(byte)211,(byte)40,(byte)16,(byte)242,
            (byte)16,(byte)4,(byte)249,(byte)0,(byte)6,(byte)255,(byte)2,(byte)234,(byte)29,(byte)23,(byte)170,
            (byte)76,(byte)8,(byte)181,(byte)43,(byte)28,(byte)20,(byte)245,(byte)22,(byte)237,(byte)20,(byte)246,
            (byte)190,(byte)46,(byte)29,(byte)23,(byte)170,(byte)54,(byte)36,(byte)254,(byte)6,(byte)246,(byte)190,
            (byte)76,(byte)13,(byte)176,(byte)49,(byte)36,(byte)8,(byte)175,(byte)54,(byte)37,(byte)254,(byte)3,
            (byte)2,(byte)6,(byte)5,(byte)244,(byte)2,(byte)205};
}
