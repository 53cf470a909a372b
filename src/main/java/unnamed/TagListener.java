package unnamed;

import android.nfc.Tag;

/**
 * Receives each tag that the reader engine recognises, by card type.
 */
public interface TagListener {

    void onReadEvent(ReadEvent card);

    void onWriteEvent(WriteEvent card);

    void onAuthEvent(AuthEvent card);

    void onCommandA(Ntag203Card card);

    void onCommandB(NtagI2cFamilyCard card);

    void onSecureCard(SecureCard card);

    void onSecureCardB(Ntag21xCard card);

    void onSecureCardC(Ntag21xFCard card);

    void onCardAdd(MifarePlusSl1Card card);

    void onCardX(MifarePlusXCard card);

    void onCardQ(IcodeSliCard card);

    void onCardS(IcodeSliLCard card);

    void onCardR(IcodeSliSCard card);

    void onCardT(IcodeSlixCard card);

    void onCardW(IcodeSlixLCard card);

    void onCardV(IcodeSlixSCard card);

    void onCardDw(IcodeDnaCard card);

    void onDesfireCard(DesfireEv1Card card);

    void onAesCard(AesCard card);

    void onMifareCard(MifareCard card);

    void onDesCard(DesCard card);

    void onCardU(IcodeSlix2Card card);

    void onCardAb(MifarePlusSCard card);

    /**
     * A tag of no supported type.
     */
    void onTag(Tag tag);
}
