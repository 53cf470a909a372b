package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;

import java.util.Arrays;
import java.util.List;

/**
 * The tag reader engine: once initialised with the app's activity, it recognises a discovered tag,
 * opens a session to it and hands it to a TagListener by card type. It also holds the key store
 * that the card sessions use.
 */
public final class KeyStoreHolder {

    private static final String TAG = "NfcEngine";

    private static KeyStoreHolder instance;

    private volatile boolean initialized = false;
    private KeySlotStore keySlotStore = null;

    private KeyStoreHolder() {
    }

    public static synchronized KeyStoreHolder getInstance() {
        if (instance == null) {
            instance = new KeyStoreHolder();
        }
        return instance;
    }

    /**
     * Binds the engine to the app's activity and the reader key the app registers with; tags are
     * read only after this.
     */
    public void initialize(Activity activity, String key) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is required");
        }
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void setKeySlotStore(KeySlotStore keySlotStore) {
        this.keySlotStore = keySlotStore;
    }

    public synchronized KeySlotStore getKeySlotStore() {
        return keySlotStore;
    }

    /**
     * Reads the tag carried by an NFC discovery intent.
     */
    public void handleIntent(Intent intent, TagListener listener) throws ResponseException {
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            throw new ResponseException("intent carries no NFC tag");
        }
        readTag(tag, listener);
    }

    /**
     * Recognises the tag and calls the listener method of its type; a tag of no supported type
     * goes to onTag. The card handed on is connected; the listener closes it.
     */
    public void readTag(Tag tag, TagListener listener) throws ResponseException {
        if (!initialized) {
            throw new ResponseException("NFC reader is not initialized");
        }
        if (tag == null || listener == null) {
            throw new ResponseException("no tag or no listener");
        }
        List<String> techs = Arrays.asList(tag.getTechList());
        try {
            if (techs.contains(MifareClassic.class.getName())) {
                MifareCard card = MifareClassicEv1Card.fromTagForOriginality(tag);
                if (card != null) {
                    listener.onMifareCard(card);
                    return;
                }
            }
            NfcV nfcV = NfcV.get(tag);
            if (nfcV != null && dispatchIcode(nfcV, listener)) {
                return;
            }
            NfcA nfcA = NfcA.get(tag);
            IsoDep isoDep = IsoDep.get(tag);
            if (isoDep != null && nfcA != null) {
                DesfireCard card = new DesfireCard(new IsoDepTransport(isoDep, nfcA.getAtqa(), nfcA.getSak()));
                card.getReader().connect();
                if (card.getVersion() != DesfireProtocol.DesfireVersion.UNKNOWN) {
                    listener.onDesfireCard(card);
                    return;
                }
                card.getReader().close();
            }
            // NTAGs are type 2 tags, which answer with SAK 0x00.
            if (nfcA != null && nfcA.getSak() == 0 && dispatchNtag(nfcA, listener)) {
                return;
            }
        } catch (CardConnectionException e) {
            NfcLog.error(TAG, e.getMessage(), e);
            throw new ResponseException("tag could not be read: " + e.getMessage());
        }
        listener.onTag(tag);
    }

    private boolean dispatchNtag(NfcA nfcA, TagListener listener) throws CardConnectionException {
        NfcATransport link = new NfcATransport(nfcA);
        CardContext session = new CardContext();
        session.add(new CardTransport(link));
        link.connect();
        NfcTag.TagType type = NtagConstants.detectType(session);
        NfcTag ntag = type == null ? null : NtagConstants.getInstance().createTag(session, type);
        if (ntag instanceof Ntag21xFCard) {
            listener.onNtag21xFCardDetected((Ntag21xFCard) ntag);
        } else if (ntag instanceof Ntag21xCard) {
            listener.onNtag21xCardDetected((Ntag21xCard) ntag);
        } else if (ntag instanceof Ntag210Card) {
            listener.onNtag210CardDetected((Ntag210Card) ntag);
        } else if (ntag instanceof NtagI2cFamilyCard) {
            listener.onNtagI2cFamilyCardDetected((NtagI2cFamilyCard) ntag);
        } else if (ntag instanceof Ntag203Card) {
            listener.onNtag203CardDetected((Ntag203Card) ntag);
        } else {
            link.close();
            return false;
        }
        return true;
    }

    private boolean dispatchIcode(NfcV nfcV, TagListener listener) throws CardConnectionException {
        NfcVTransport link = new NfcVTransport(nfcV);
        link.connect();
        TagInfo info = link.getCardInfo();
        CardContext session = new CardContext();
        session.add(new CardTransport(link));
        IcodeTag.IcodeType type = icodeType(info.uid);
        if (type == IcodeTag.IcodeType.SLIX2) {
            listener.onIcodeSlix2CardDetected(new Slix2Tag(session, info));
        } else if (type == IcodeTag.IcodeType.SLIX) {
            listener.onIcodeSlixCardDetected(new SlixTag(session, info));
        } else if (type == IcodeTag.IcodeType.SLIX_S) {
            listener.onIcodeSlixSCardDetected(new SlixSTag(session, info));
        } else if (type == IcodeTag.IcodeType.SLIX_L) {
            listener.onIcodeSlixLCardDetected(new SlixLTag(session, info));
        } else if (type == IcodeTag.IcodeType.SLI) {
            listener.onIcodeSliCardDetected(new SliTag(session, info));
        } else if (type == IcodeTag.IcodeType.SLI_S) {
            listener.onIcodeSliSCardDetected(new SliSTag(session, info));
        } else if (type == IcodeTag.IcodeType.SLI_L) {
            listener.onIcodeSliLCardDetected(new SliLTag(session, info));
        } else {
            link.close();
            return false;
        }
        return true;
    }

    /**
     * ICODE type from the UID, which Android gives least significant byte first: byte 6 is the
     * manufacturer (0x04 for NXP), byte 5 the type indicator and bits 4..3 of byte 4 tell the
     * SLIX generations apart.
     */
    static IcodeTag.IcodeType icodeType(byte[] uid) {
        if (uid == null || uid.length != 8 || uid[6] != 0x04) {
            return IcodeTag.IcodeType.UNKNOWN;
        }
        int generation = (uid[4] >> 3) & 0x03;
        switch (uid[5]) {
            case 0x01:
                return generation == 2 ? IcodeTag.IcodeType.SLIX
                        : generation == 1 ? IcodeTag.IcodeType.SLIX2 : IcodeTag.IcodeType.SLI;
            case 0x02:
                return generation == 2 ? IcodeTag.IcodeType.SLIX_S : IcodeTag.IcodeType.SLI_S;
            case 0x03:
                return generation == 2 ? IcodeTag.IcodeType.SLIX_L : IcodeTag.IcodeType.SLI_L;
            default:
                return IcodeTag.IcodeType.UNKNOWN;
        }
    }
}
