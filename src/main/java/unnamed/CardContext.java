package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one card session: its transport to the tag, its log listeners, the originality
 * verifier and the key store. The byte helpers are shared by every session.
 */
public class CardContext {

    private static final CardByteHelper utils = new CardByteHelper();

    private final List<CardLogger> listeners = new ArrayList<>();
    private final TagSignatureVerifier verifier = new TagSignatureVerifier();
    private CardTransport transport = null;
    private KeySlotStore samInterface = null;

    /**
     * Writes every line to the Android log and hands it on to the added listeners.
     */
    private final CardLogger logger = new CardLogger() {
        @Override
        public void log(LogLevel level, String tag, String message) {
            log(level, tag, message, null);
        }

        @Override
        public void log(LogLevel level, String tag, String message, Throwable tr) {
            String msg = String.valueOf(message);
            switch (level) {
                case ERROR:
                    Log.e(tag, msg, tr);
                    break;
                case WARN:
                    Log.w(tag, msg, tr);
                    break;
                case INFO:
                    Log.i(tag, msg, tr);
                    break;
                default:
                    Log.d(tag, msg, tr);
                    break;
            }
            for (CardLogger listener : listeners) {
                listener.log(level, tag, message, tr);
            }
        }
    };

    public CardContext() {
    }

    public static CardByteHelper getInstance() {
        return utils;
    }

    public static CardByteHelper getUtils() {
        return utils;
    }

    public static CardByteHelper getByteUtils() {
        return utils;
    }

    public static CardByteHelper getHexFormatter() {
        return utils;
    }

    public CardLogger getLogger() {
        return logger;
    }

    public void add(CardLogger listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Sets the transport that the tags of this session talk through.
     */
    public void add(CardTransport transport) {
        this.transport = transport;
    }

    public CardTransport getTransport() {
        return transport;
    }

    public CardTransport getTransceiver() {
        return transport;
    }

    public TagSignatureVerifier getCrypto() {
        return verifier;
    }

    public TagSignatureVerifier getVerifier() {
        return verifier;
    }

    /**
     * The software key store of this session, made on first use.
     */
    public synchronized KeySlotStore getSamInterface() throws CryptoException {
        if (samInterface == null) {
            samInterface = new DesKeySlotStore(logger, utils, new CipherFactory(utils));
        }
        return samInterface;
    }
}
