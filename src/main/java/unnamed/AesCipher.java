/*
 * Wraps one JCA AES cipher without padding to encrypt, decrypt and compute a CMAC-style chained
 * MAC, using the block mode chosen at construction. Each operation re-initializes the shared
 * Cipher with the key it is given, so no key or IV state carries from one call to the next. The
 * MAC path zero-pads the data with pad, derives two subkeys from the encryption of a zero block,
 * folds one into the last block, then chains single-block encryptions from the caller's IV. Each
 * checked JCA exception is rethrown as RuntimeCardException with code 1.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block cipher without padding, with CMAC computation.
 *
 */
public class AesCipher implements BlockCipher
{
    /**
     * Single Cipher reused by every method; each call runs init with its own key, and IV where
     * used, before doFinal.
     */
    private Cipher cipher = null;
    /**
     * Supplies copyBytes and concatBytes, which only computeMac uses, to derive subkeys and
     * combine blocks.
     */
    private CardByteHelper blockHelper = null;
    /**
     * Decides whether init gets an IV: encryption and MAC leave it out only for ECB, and
     * decryption passes it only for CBC.
     */
    private CipherFactory.BlockMode mode = null;

    /**
     * Creates an AES cipher for the given block mode
     */
    AesCipher( CipherFactory.BlockMode mode, CardByteHelper helper) {
        blockHelper = helper;
        this.mode = mode;
        try {
            // Builds a transformation such as AES/CBC/NoPadding from the mode's toString, so mode
            // names must match JCA mode names.
            this.cipher = Cipher.getInstance( "AES" + "/" + mode.toString() + "/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        }
    }

    /**
     * Encrypts data with the given keydata, and the given iv if appropriate
     *
     * @param key
     * @param iv
     * @param data
     */
    @Override
    public byte[] encryptWithIv(byte[] key, byte[] iv, byte[] data)
    {
        try {
            // A null IV becomes an all-zero block of the cipher's block size, which is 16 for AES.
            if( iv == null) {
                iv = new byte[this.cipher.getBlockSize()];
            }
            SecretKeySpec ks = new SecretKeySpec( key, "AES");
            // ECB takes no IV, and passing an IvParameterSpec to it would make init throw
            // InvalidAlgorithmParameterException.
            if( mode != CipherFactory.BlockMode.ECB) {
                this.cipher.init( Cipher.ENCRYPT_MODE, ks, new IvParameterSpec(iv));
            } else {
                this.cipher.init( Cipher.ENCRYPT_MODE, ks);
            }
            // With NoPadding, ECB and CBC reject data whose length is not a multiple of 16 with
            // IllegalBlockSizeException.
            return this.cipher.doFinal( data);
        } catch (InvalidKeyException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (BadPaddingException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        }
    }

    /**
     * Decrypts the data using the given keydata, with the given iv if appropriate
     *
     * @param key
     * @param iv
     * @param data
     */
    @Override
    public byte[] decrypt(byte[] key, byte[] iv, byte[] data)
    {
        try {
            if( iv == null) {
                iv = new byte[this.cipher.getBlockSize()];
            }
            SecretKeySpec ks = new SecretKeySpec( key, "AES");
            // On decryption only CBC gets the IV; every other mode, ECB included, is initialized
            // with the key alone.
            if( mode == CipherFactory.BlockMode.CBC) {
                this.cipher.init( Cipher.DECRYPT_MODE, ks, new IvParameterSpec(iv));
            } else {
                this.cipher.init( Cipher.DECRYPT_MODE, ks);
            }
            return this.cipher.doFinal( data);
        } catch (InvalidKeyException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (BadPaddingException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        }
    }

    /**
     * Returns null or empty input as it is; otherwise extends the data by p_padCount bytes plus
     * enough zeros to reach a multiple of 16. METHOD1 always returns a new zero-filled array.
     * METHOD2 returns the input itself when no fill is needed, and any other mode returns the
     * input unchanged.
     */
    public byte[] pad(byte[] p_data, CipherMode p_mode, int p_padCount)
    {
        if( p_data == null)
            return p_data;
        if( p_data.length == 0)
            return p_data;
        // For 20 data bytes and p_padCount 0: 20 % 16 = 4, then (16 - 4) % 16 = 12, giving 32
        // bytes; for 32 bytes, (16 - 0) % 16 = 0, so no fill is added.
        int pad_char_count = (p_data.length + p_padCount) % 16;
        pad_char_count = (16 - pad_char_count) % 16;
        switch( p_mode) {
            case METHOD1:
                byte[] res = new byte[p_data.length + p_padCount + pad_char_count];
                System.arraycopy( p_data, 0, res, 0, p_data.length);
                return res;
            case METHOD2:
                if( pad_char_count > 0) {
                    res = new byte[p_data.length + p_padCount + pad_char_count];
                    System.arraycopy( p_data, 0, res, 0, p_data.length);
                    // The 0x80 marker sits directly after the data, and the bytes after it stay
                    // zero.
                    res[p_data.length] = (byte) 0x80;
                    return res;
                } else
                    return p_data;
            default:
                break;
        }
        return p_data;
    }

    /**
     * Computes an AES CMAC over the data with the given session key, chained from IV.
     */
    @Override
    public byte[] computeMac(byte[] sessionKey, byte[] data, byte[] IV)
    {
        // Zero padding to a whole number of blocks
        CipherMode paddingMode = CipherMode.METHOD1;
        // Empty data becomes one zero block; otherwise METHOD1 always allocates a new array, so
        // the writes below never touch the caller's data.
        byte[] final_data = data.length == 0 ? new byte[16] : this.pad( data, paddingMode, 0);
        byte[] xor_final_key_new = new byte[16];
        byte[] xor_final_key = new byte[16];
        try {
            // doFinal resets the cipher to its init IV, so with a zero IV each single-block CBC
            // call acts as a raw AES block encryption, and the loop below does the chaining
            // itself.
            if( mode != CipherFactory.BlockMode.ECB) {
                this.cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( sessionKey, "AES"),
                        new IvParameterSpec( new byte[this.cipher.getBlockSize()]));
            } else {
                this.cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( sessionKey, "AES"));
            }
            int block_size = this.cipher.getBlockSize();
            // 		 0. create blockSize byte zero
            byte[] zero_block = new byte[block_size];
            // 		 1. encrypt zero block
            byte[] zero_enc = this.cipher.doFinal( zero_block);
            // 		 2. derive the first subkey from the encrypted block
            System.arraycopy( blockHelper.copyBytes( zero_enc), 0, xor_final_key, 0, 16);
            // 		 3. reduce with the Rb constant if the msb was set

            byte msbCheck = zero_enc[0];
            // Rb is 0x1B for 8-byte blocks and 0x87 for 16-byte blocks; AES reports 16, so 0x87 is
            // used.
            byte rbByte = (byte) 0x1B;
            if( block_size == 16)
                rbByte = (byte) 0x87;
            // For example, if the encrypted zero block starts with 0x9C, its top bit is set and
            // byte 15 of the first subkey is XORed with 0x87.
            if( (msbCheck & 0x80) != 0)
                xor_final_key[15] ^= rbByte;
            // 		 4a. complete last block: xor with the first subkey
            if( data.length > 0 && data.length % block_size == 0)
                System.arraycopy( blockHelper.concatBytes(
                                Arrays.copyOfRange( final_data, final_data.length - block_size, final_data.length),
                                xor_final_key),
                        0, final_data, final_data.length - block_size, block_size);
                // 		 4b. incomplete last block: add padding byte 10000000 and xor with the second subkey
            else {
                // Reached for empty data or a partial last block. With 20 data bytes, final_data
                // has 32, byte 20 becomes 0x80 and bytes 21 to 31 stay zero; with empty data the
                // marker lands on byte 0 of the zero block.
                final_data[data.length] = (byte) 0x80;
                System.arraycopy( blockHelper.copyBytes( xor_final_key), 0, xor_final_key_new, 0, 16);
                // The second subkey starts as a copy of the first and gets Rb folded into its last
                // byte when the first subkey's top bit is set.
                msbCheck = xor_final_key[0];
                if( (msbCheck & 0x80) != 0)
                    xor_final_key_new[15] ^= rbByte;
                System.arraycopy( blockHelper.concatBytes(
                                Arrays.copyOfRange( final_data, final_data.length - block_size, final_data.length),
                                xor_final_key_new),
                        0, final_data, final_data.length - block_size, block_size);
            }
            // Calculate the final MAC
            int offset = 0;
            // Each pass combines the previous result with the next 16-byte block through
            // concatBytes and encrypts it, so a 32-byte final_data takes two passes.
            while( offset < final_data.length) {
                // 		 xor the next block with the previous result and encrypt
                IV = this.cipher.doFinal(
                        blockHelper.concatBytes( IV, Arrays.copyOfRange( final_data, offset, offset + block_size)));
                // 		 increase offset by blockSize
                offset += block_size;
            }
            // The full output of the last block is returned, 16 bytes for AES, with no truncation.
            return IV;
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (BadPaddingException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (InvalidKeyException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeCardException(e.getMessage(), 1);
        }
    }

    @Override
    public int getBlockSize()
    {
        return this.cipher.getBlockSize();
    }

    @Override
    public byte[] encrypt( byte[] keydata, byte[] data)
    {
        // Returns the MAC of data under keydata, chained from a 16-byte zero IV, rather than
        // ciphertext.
        return computeMac( keydata,data, new byte[16]);
    }

    @Override
    public byte[] verifyMac( byte[] keydata, byte[] data, byte[] vector)
    {
        return null;
    }
}
