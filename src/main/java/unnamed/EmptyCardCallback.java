package unnamed;

import android.nfc.Tag;

/**
 * <p> Empty tag callback </p>
 */

public abstract class EmptyCardCallback implements CardCallback {
    @Override
    public void onReadEvent(ReadEvent event) {
    }

    @Override
    public void onAuthEvent(AuthEvent authEvent) {
    }

    @Override
    public void onWriteEvent(WriteEvent writeEvent) {
    }

    @Override
    public void onCommandA(CommandA card) {
    }

    @Override
    public void onCommandB(CommandB card) {
    }

    @Override
    public void onSecureCard(SecureCard card) {
    }

    @Override
    public void onSecureCardB(SecureCardB card) {
    }

    @Override
    public void onSecureCardC(SecureCardC card) {
    }

    @Override
    public void onCardAdd(CardAdd card) {
    }

    @Override
    public void onCardX(CardX cardX) {
    }

    @Override
    public void onCardQ(CardQ cardQ) {
    }

    @Override
    public void onCardS(CardS cardS) {
    }

    @Override
    public void onCardR(CardR cardR) {
    }

    @Override
    public void onCardT(CardT cardT) {
    }

    @Override
    public void onCardW(CardW cardW) {
    }

    @Override
    public void onCardV(CardV cardV) {
    }

    @Override
    public void onCardDw(CardDw cardDw) {
    }

    @Override
    public void onDesfireSession(DesfireEv1Session session) {
    }

    @Override
    public void onCardAuthenticator(PlusCard authenticator) {
    }

    @Override
    public void onCardU(CardU cardUl) {
    }

    @Override
    public void onTag(Tag tag) {
    }

}
