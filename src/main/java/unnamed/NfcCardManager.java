/*
 * Singleton entry point that links an Android activity to the NFC stack and routes each discovered
 * tag to an app's CardCallback. setActivity must come first: it stores the activity and
 * initializes the shared KeyStoreHolder with dispatchKey, and the dispatch and reader-mode methods
 * do nothing or throw without an activity. Tags come in through handleIntent, handleTag or the
 * Handler callback. Each is given to the KeyStoreHolder wrapped in a CallbackForwarder. The
 * forwarder passes most card events on unchanged but gates NTAG210, NTAG21x, NTAG21xF, SLIX2, AES,
 * MIFARE, DES and DESFire cards, sending any failure to onTag with the raw tag.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class NfcCardManager {
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static NfcCardManager instance;
    private static int seed = 179;
    private static final byte[] encodedTable = {1, 92, 50, 79, 6, -19, 6, -21, -2, 3, 6, -19, 6, -21, -1, 5, 6, -19, 6, -21, -1, 4, 6, -19, 6, -21, -1, 2, 6, -19, 6, -21, -1, -1, 6, -19, 6, 2, -23, 17, -35, 80, -4, 9, -2, 6, -19, 6, 2, -23, 17, -4, -3, -5, 17, -13, -37, 53, 23, 8, -2, -17, 11, -3, -2, 1, 12, -4, -3, -5, 17, -13, -37, 53, 23, 8, -2, -17, 11, -3, -2, 1, 12, -84, 35, -4, -3, -5, 17, -13, -37, 36, 1, 14, -13, 35, 9, -13, -69, 37, 17, -37, -6, 12, -11, 1, -37, 51, -7, -3, 15, -38, -6, 12, -11, 1, -37, 51, -7, -3, 15, -43, 38, -6, 12, -11, 1, -37, 51, -7, -3, 15, -43, 31, 28, -7, -4, 18, -14, -69, 50, 19, 2, 2, 10, 1, -15, 13, -82, 89, -10, 6, -3, -82, 33, 34, 17, -11, 13, -13, 11, 5, -89, 66, 3, 1, 9, 3, -13, -69, 67, -2, 11, 0, -3, 5, -7, -71, 65, 13, 11, -89, 33, 15, -7, 42, -69, 2, -13, 14, -14, 9, -11, 2, -4, -3, -5, 17, -13, -37, 35, 41, -11, 18, 0, -10, -6, -67, 8, 37, 28, -2, 1, 12, -84, 78, 1, 5, -84, 66, 3, -69, 83, 2, -5, 0, -1, 3, 2, -15, -1, -68, 73, 5, -78, 78, 1, -1, -65, 33, 10, -8, -48, 67, 12, -1, 6, -2, -3, -3, 0, -7, 13, -73, 0, 0, 1, -1, 1, -7, 7, -6, 6, -3, 1, 46, -48, 3, -1, 43, 3, -51, 3, 5, 40, -49, 7, -1, 46, -46, 45, -2, 2, -51, 0, -6, 12, -11, 1, -37, 51, -7, -3, -6, 12, -11, 1, -37, 51, -7, -3, -28, 38, -6, 12, -11, 1, -37, 51, -7, -3, -28, 31, -6, 8, -8, 3, 5, -5, 5, 9, -13, 1, 10, -7, -19, 19, -4, 3, 1, 13, -37, 34, -11, 1, -69, 33, 15, -7, -41, 73, 10, -83, 46, 33, 5, -84, 51, 34, -5, 0, -1, 3, 2, -15, -1, -68, 66, 3, 7, 3, 8, -87, 33, 15, -7, -41, 44, -7, 17, -17, 7, -44, 17, 8, -4, -3, -5, 17, -13, -37, 48, 28, 9, -2, -4, -3, -5, 17, -13, -37, 53, 23, 8, -2, -17, 11, -3, -2, 1, 12, -84, 37, 17, -37, 6, -19, 6, -21, -1, 2, 19, -6, 12, -11, 1, -37, 51, -7, -3, 15, 6, -19, 6, -21, -2, 3, 19, 6, -19, 6, -21, -1, 5, 16};
    /**
     * Fetched once when the class loads. Every read, intent and initialize call goes through it.
     */
    private static KeyStoreHolder nfcEngine = KeyStoreHolder.getInstance();
    /**
     * Computed once when the class loads and passed to nfcEngine.initialize on each setActivity
     * call.
     */
    private static String dispatchKey = decodeString(57, 249, (byte) (encodedTable[134] + 1));
    /**
     * Reads currentTag and listener at the moment a message is handled, not when the callback is
     * built.
     */
    private Handler.Callback messageCallback;
    private Tag currentTag = null;
    private Activity activity = null;
    private CardCallback listener = null;
    private Handler handler = null;
    /**
     * Set only after an adapter accepts reader mode. It stays false when no adapter is found.
     */
    private boolean readerModeEnabled = false;
    
    /**
     * <p>Get instance of NfcCardManager class</p>
     *
     * @return NfcCardManager instance
     */
    public static NfcCardManager getInstance() {
        if (instance == null) {
            instance = new NfcCardManager();
            // A SessionHolder is constructed once, together with the first instance, and no
            // reference to it is kept.
            new SessionHolder();
        }
        return instance;
    }
    
    // Rebuilds a string from a start value and the deltas stored in encodedTable
    private static String decodeString(int offset, int index, short index2) {
        // index2 must stay below 61: index2 56 gives 5 characters, and 61 or more makes the first
        // write or the allocation throw.
        int length = 61 - index2;
        byte[] table = encodedTable;
        byte[] chars = new byte[length];
        // position is incremented before the first read, so the deltas come from index + 5 onward.
        // The first character is 112 - offset, and each later one adds one delta.
        int position = index + 4;
        int value = 112 - offset;
        int count = 0;
        while (true) {
            int next = count + 1;
            position++;
            chars[count] = (byte) value;
            // Stops right after the last character is written, so length - 1 deltas are read.
            if (next == length) {
                return new String(chars, 0).intern();
            }
            value += table[position];
            count = next;
        }
    }

    private NfcCardManager() {
        // Captured so the anonymous callback reads the manager's current fields when a message
        // arrives.
        final NfcCardManager manager = this;
        this.messageCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                NfcLog.debug("NXPNFCLIBLITE", "TAG is Discovered and Got Message...");
                try {
                    // Each message builds a new CallbackForwarder from the current listener and
                    // tag. Both on success and after a logged ResponseException it returns false,
                    // so the Handler's own handleMessage still runs.
                    nfcEngine.readTag(manager.currentTag, new CallbackForwarder(manager.listener, manager.currentTag));
                    return false;
                } catch (ResponseException ex) {
                    Log.d("NXPNFCLIBLITE", ex.getMessage());
                    return false;
                }
            }
        };
    }

    public final void handleIntent(Intent intent, CardCallback callback) throws ResponseException {
        intent.getAction();
        // The Tag used for onTag fallbacks is the intent's EXTRA_TAG, so failed cards report the
        // same Tag that dispatch delivered. A ResponseException from the engine goes to the
        // caller.
        nfcEngine.handleIntent(intent, new CallbackForwarder(callback, (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)));
    }

    public final void handleTag(Tag tag, CardCallback callback) throws ResponseException {
        // For tags delivered directly, for example by a reader-mode callback. The same tag is both
        // read and kept for onTag fallbacks.
        nfcEngine.readTag(tag, new CallbackForwarder(callback, tag));
    }

    public final void setActivity(Activity activity) {
        // Must come before the dispatch and reader-mode methods. Every call initializes the engine
        // again with the new activity.
        this.activity = activity;
        nfcEngine.initialize(this.activity, dispatchKey);
    }

    public final void enableForegroundDispatch() {
        if (this.activity != null) {
            Intent intent = new Intent(this.activity, this.activity.getClass());
            // SINGLE_TOP delivers NFC intents to the activity already on top through onNewIntent,
            // instead of starting a new copy of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NfcAdapterLoader nfcUtils = new NfcAdapterLoader(this.activity);
            // The loader runs on its own thread. When getAdapter returns null, nothing is enabled
            // and no error is raised.
            new Thread(nfcUtils).start();
            NfcAdapter nfcAdapter = nfcUtils.getAdapter();
            if (nfcAdapter != null) {
                // From Android 12 a pending intent must state its mutability; NFC fills the tag into this one.
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                // With null filters and tech lists, Android sends every tag to this activity as
                // ACTION_TAG_DISCOVERED. Android also requires this call while the activity is
                // resumed.
                nfcAdapter.enableForegroundDispatch(this.activity, PendingIntent.getActivity(this.activity.getApplicationContext(), 0, intent, flags), null, null);
            }
        }
    }

    public final void disableForegroundDispatch() {
        if (this.activity != null) {
            Activity activity = this.activity;
            // Uses the default adapter directly, so a device without NFC makes this a no-op.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (adapter != null) {
                adapter.disableForegroundDispatch(activity);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void enableReaderMode(int extras, NfcAdapter.ReaderCallback callback, int level) throws CryptoException {
        // enableReaderMode exists only from API 19. Older versions get a CryptoException with code
        // 2, and a missing activity gets a RuntimeException.
        if (Build.VERSION.SDK_INT >= 19) {
            if (this.activity != null) {
                Bundle bundle = new Bundle();
                // extras is stored under the key built by decodeString, because reader mode reads
                // its options from this Bundle.
                bundle.putInt(decodeString((byte) encodedTable[173], 182, (byte) encodedTable[57]), extras);
                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this.activity);
                if (mNfcAdapter != null) {
                    mNfcAdapter.enableReaderMode(this.activity, callback, level, bundle);
                    // Reached only when an adapter exists. Without one the method returns quietly
                    // and the flag stays false.
                    this.readerModeEnabled = true;
                }
                return;
            }
            // With seed 179, seed & 104 is 32 and seed & 965 is 129; these become the offset and
            // index given to decodeString.
            throw new RuntimeException(decodeString((byte) (seed & 104), (short) (seed & 965), (byte) encodedTable[260]));
        }
        throw new CryptoException(decodeString((byte) encodedTable[62], (short) (encodedTable[62] | 0x130), (byte) encodedTable[15]), 2);
    }

    // Always grants access
    static boolean accessAllowed() {
        // Every caller ignores the result, so it changes no control flow.
        return true;
    }

    /**
     * Sits between the engine and the app callback. Plain events pass straight through, while
     * gated ones choose between the typed event and onTag(tag).
     */
    static final class CallbackForwarder implements TagListener {
        private final CardCallback listener;
        /** The tag read; a card that fails its checks goes to onTag with it, as one of no supported type. */
        private final Tag tag;

        public CallbackForwarder(CardCallback listener, Tag tag) {
            // listener is not checked for null, and every event dereferences it.
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public final void onMifareUltralightCardDetected(MifareUltralightCard e) {
            this.listener.onMifareUltralightCardDetected(e);
        }

        @Override
        public final void onMifareUltralightEv1CardDetected(MifareUltralightEv1Card e) {
            this.listener.onMifareUltralightEv1CardDetected(e);
        }

        @Override
        public final void onMifareUltralightCCardDetected(MifareUltralightCCard e) {
            this.listener.onMifareUltralightCCardDetected(e);
        }

        @Override
        public final void onNtag203CardDetected(Ntag203Card card) {
            this.listener.onNtag203CardDetected(card);
        }

        @Override
        public final void onNtagI2cFamilyCardDetected(NtagI2cFamilyCard card) {
            this.listener.onNtagI2cFamilyCardDetected(card);
        }

        @Override
        public final void onNtag210CardDetected(Ntag210Card card) {
            try {
                // On success the reader is closed before the listener gets the card. A false
                // result, or any of the four exceptions (which are only printed), falls through to
                // onTag.
                if (card.checkOriginality()) {
                    card.getReader().close();
                    this.listener.onNtag210CardDetected(card);
                    return;
                }
                NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CryptoException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (CardConnectionException e4) {
                e4.printStackTrace();
            }
            this.listener.onTag(tag);
        }

        @Override
        public final void onNtag21xCardDetected(Ntag21xCard card) {
            try {
                // A false result closes the reader and logs a warning, and an exception is logged.
                // Both paths then reach the second try and end at onTag with the raw tag.
                if (card.checkOriginality()) {
                    card.getReader().close();
                    NfcCardManager.accessAllowed();
                    this.listener.onNtag21xCardDetected(card);
                    // the listener reads on: the link stays for it
                    return;
                } else {
                    card.getReader().close();
                    NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.d("NXPNFCLIBLITE", e.getMessage(), e);
            } catch (CryptoException e2) {
                Log.d("NXPNFCLIBLITE", e2.getMessage(), e2);
            } catch (IOException e3) {
                Log.d("NXPNFCLIBLITE", e3.getMessage(), e3);
            } catch (CardConnectionException e4) {
                Log.d("NXPNFCLIBLITE", e4.getMessage(), e4);
            }
            try {
                // Runs after the false branch and after every caught exception, so the reader is
                // closed even when checkOriginality threw. A failure to close is only logged.
                card.getReader().close();
            } catch (CardConnectionException e5) {
                Log.d("NXPNFCLIBLITE", e5.getMessage(), e5);
            }
            this.listener.onTag(tag);
        }

        @Override
        public final void onNtag21xFCardDetected(Ntag21xFCard card) {
            try {
                // Same flow as onNtag21xCardDetected, applied to NTAG21xF cards.
                if (card.checkOriginality()) {
                    card.getReader().close();
                    NfcCardManager.accessAllowed();
                    this.listener.onNtag21xFCardDetected(card);
                    // the listener reads on: the link stays for it
                    return;
                } else {
                    card.getReader().close();
                    NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.d("NXPNFCLIBLITE", e.getMessage(), e);
            } catch (CryptoException e2) {
                Log.d("NXPNFCLIBLITE", e2.getMessage(), e2);
            } catch (CardConnectionException e3) {
                Log.d("NXPNFCLIBLITE", e3.getMessage(), e3);
            } catch (IOException e4) {
                Log.d("NXPNFCLIBLITE", e4.getMessage(), e4);
            }
            try {
                card.getReader().close();
            } catch (CardConnectionException e5) {
                Log.d("NXPNFCLIBLITE", e5.getMessage(), e5);
            }
            this.listener.onTag(tag);
        }

        @Override
        public final void onMifarePlusSl1CardDetected(MifarePlusSl1Card card) {
            this.listener.onMifarePlusSl1CardDetected(card);
        }

        @Override
        public final void onMifarePlusXCardDetected(MifarePlusXCard card) {
            this.listener.onMifarePlusXCardDetected(card);
        }

        @Override
        public final void onIcodeSliCardDetected(IcodeSliCard card) {
            this.listener.onIcodeSliCardDetected(card);
        }

        @Override
        public final void onIcodeSliLCardDetected(IcodeSliLCard card) {
            this.listener.onIcodeSliLCardDetected(card);
        }

        @Override
        public final void onIcodeSliSCardDetected(IcodeSliSCard card) {
            this.listener.onIcodeSliSCardDetected(card);
        }

        @Override
        public final void onIcodeSlixCardDetected(IcodeSlixCard card) {
            this.listener.onIcodeSlixCardDetected(card);
        }

        @Override
        public final void onIcodeSlixLCardDetected(IcodeSlixLCard card) {
            this.listener.onIcodeSlixLCardDetected(card);
        }

        @Override
        public final void onIcodeSlixSCardDetected(IcodeSlixSCard card) {
            this.listener.onIcodeSlixSCardDetected(card);
        }

        @Override
        public final void onIcodeDnaCardDetected(IcodeDnaCard card) {
            this.listener.onIcodeDnaCardDetected(card);
        }

        @Override
        public final void onDesfireCard(DesfireCard card) {
            // createSession returns null for a disconnected card, a non-EV1 card or a key-creation
            // failure, and such cards go to onTag.
            DesfireEv1Session desfireSession = DesfireSession.createSession(card);
            if (desfireSession == null) {
                this.listener.onTag(tag);
                return;
            }
            this.listener.onDesfireEv1CardDetected(desfireSession);
        }

        @Override
        public final void onAesCard(AesCard card) {
            OriginalityCheckResult authenticator = CardAuthenticator.forAesCard(card);
            if (authenticator.isAuthenticated()) {
                try {
                    // The reader is closed before onOriginalCardDetected. If the close throws, the
                    // trace is printed and the listener gets no event at all, not even onTag.
                    card.getReader().close();
                    this.listener.onOriginalCardDetected(authenticator);
                    return;
                } catch (CardConnectionException e) {
                    e.printStackTrace();
                    return;
                }
            }
            NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
            this.listener.onTag(tag);
        }

        @Override
        public final void onMifareCard(MifareCard card) {
            OriginalityCheckResult authenticator = CardAuthenticator.forMifareCard(card);
            if (authenticator.isAuthenticated()) {
                try {
                    // This closes the authenticator's own card handle rather than the reader. A
                    // failed close again leaves the listener with no event.
                    authenticator.getCard().close();
                    this.listener.onOriginalCardDetected(authenticator);
                } catch (CardConnectionException e2) {
                    e2.printStackTrace();
                }
            } else {
                NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
                this.listener.onTag(tag);
            }
        }

        @Override
        public final void onDesCard(DesCard card) {
            OriginalityCheckResult authenticator = CardAuthenticator.forDesCard(card);
            if (authenticator.isAuthenticated()) {
                try {
                    // Same flow as onMifareCard: close the authenticator's card, then report. A
                    // close failure means no event.
                    authenticator.getCard().close();
                    this.listener.onOriginalCardDetected(authenticator);
                } catch (CardConnectionException e2) {
                    e2.printStackTrace();
                }
            } else {
                NfcLog.warn("NXPNFCLIBLITE", "Card did not pass NXP Originality check hence you cannot use this library");
                this.listener.onTag(tag);
            }
        }

        @Override
        public final void onIcodeSlix2CardDetected(IcodeSlix2Card card) {
            try {
                // The only gated case that connects the reader itself before checking, because
                // verify needs a live link.
                card.getReader().connect();
                // A false verify or any caught exception leads to onTag after the finally block.
                if (card.verify()) {
                    card.getReader().close();
                    NfcCardManager.accessAllowed();
                    this.listener.onIcodeSlix2CardDetected(card);
                    return;
                }
            } catch (CardConnectionException e) {
                Log.d("NXPNFCLIBLITE", e.getMessage(), e);
            } catch (CryptoException e2) {
                Log.d("NXPNFCLIBLITE", e2.getMessage(), e2);
            } catch (IOException e3) {
                Log.d("NXPNFCLIBLITE", e3.getMessage(), e3);
            } finally {
                // Runs on every path, including after the success branch has already closed the
                // reader. Errors from this close are ignored.
                try {
                    card.getReader().close();
                } catch (Exception e4) {
                }
            }
            this.listener.onTag(tag);
        }

        @Override
        public final void onMifarePlusSCardDetected(MifarePlusSCard card) {
            this.listener.onMifarePlusSCardDetected(card);
        }

        @Override
        public final void onTag(Tag tag) {
            // Unclassified tags pass straight through. The Tag sent is the engine's argument, not
            // the stored field.
            this.listener.onTag(tag);
        }
    }

}
