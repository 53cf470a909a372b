package unnamed;

import android.nfc.Tag;

/**
 * What the app receives for each tag that passed the reader's checks, by card type.
 */
public interface CardCallback {

    void onReadEvent(ReadEvent event);

    void onAuthEvent(AuthEvent authEvent);

    void onWriteEvent(WriteEvent writeEvent);

    void onCommandA(Ntag203Card card);

    void onCommandB(NtagI2cFamilyCard card);

    void onSecureCard(SecureCard card);

    void onSecureCardB(Ntag21xCard card);

    void onSecureCardC(Ntag21xFCard card);

    void onCardAdd(MifarePlusSl1Card card);

    void onCardX(MifarePlusXCard cardX);

    void onCardQ(IcodeSliCard cardQ);

    void onCardS(IcodeSliLCard cardS);

    void onCardR(IcodeSliSCard cardR);

    void onCardT(IcodeSlixCard cardT);

    void onCardW(IcodeSlixLCard cardW);

    void onCardV(IcodeSlixSCard cardV);

    void onCardDw(IcodeDnaCard cardDw);

    void onDesfireSession(DesfireEv1Session session);

    void onCardAuthenticator(PlusCard authenticator);

    void onCardU(IcodeSlix2Card cardUl);

    void onCardAb(MifarePlusSCard card);

    void onTag(Tag tag);
}
