/*
 * Turns each broad CardCallback detection event into a narrower per-type hook, so a subclass
 * overrides only the hooks it needs. Events that test the card's runtime type drop the card
 * without any notice when it is not the expected subtype. A few events (MIFARE Plus X and S, ICODE
 * DNA, originality results and raw tags) have no hook at all and must be overridden directly to be
 * seen. When an instance is the listener given to NfcCardManager, the NTAG210, NTAG21x, NTAG21xF
 * and SLIX2 events reach it only for cards that passed their checks there.
 */
package unnamed;

import android.nfc.Tag;

/**
 * <p> Empty tag callback </p>
 * Each tag type also arrives at a hook named for it (onNtag213215216Card, onIcodeSliCard, ...),
 * which does nothing unless overridden.
 */

public abstract class EmptyCardCallback implements CardCallback {
    @Override
    public void onMifareUltralightCardDetected(MifareUltralightCard card) {
        // An Ultralight card of any other implementing type reaches no hook.
        if (card instanceof MifareUltralightTag) {
            onUltralightCard((MifareUltralightTag) card);
        }
    }

    @Override
    public void onMifareUltralightCCardDetected(MifareUltralightCCard card) {
        // A card that is not a MifareUltralightCTag is ignored, with no fallback to onTag.
        if (card instanceof MifareUltralightCTag) {
            onUltralightCCard((MifareUltralightCTag) card);
        }
    }

    @Override
    public void onMifareUltralightEv1CardDetected(MifareUltralightEv1Card card) {
        // The same instanceof guard applies, so only MifareUltralightEv1Tag instances reach
        // onUltralightEv1Card.
        if (card instanceof MifareUltralightEv1Tag) {
            onUltralightEv1Card((MifareUltralightEv1Tag) card);
        }
    }

    @Override
    public void onNtag203CardDetected(Ntag203Card card) {
        // No type test: the card is passed as it is to onNtag203xCard, which takes it as
        // NtagMemory.
        onNtag203xCard(card);
    }

    @Override
    public void onNtagI2cFamilyCardDetected(NtagI2cFamilyCard card) {
        // The plus type is tested first, so a card that matches both types goes only to
        // onNtagI2cPlusCard. A card that matches neither type is dropped.
        if (card instanceof NtagI2cPlusCard) {
            onNtagI2cPlusCard((NtagI2cPlusCard) card);
        } else if (card instanceof NtagI2cTag) {
            onNtagI2cCard((NtagI2cTag) card);
        }
    }

    @Override
    public void onNtag210CardDetected(Ntag210Card card) {
        // The cast has no instanceof guard, so every Ntag210Card delivered here must also be an
        // NtagTagCrypto.
        onNtag210Card((NtagTagCrypto) card);
    }

    @Override
    public void onNtag21xCardDetected(Ntag21xCard card) {
        // The card goes to onNtag213215216Card with no type test.
        onNtag213215216Card(card);
    }

    @Override
    public void onNtag21xFCardDetected(Ntag21xFCard card) {
        onNtag213F216FCard(card);
    }

    @Override
    public void onMifarePlusSl1CardDetected(MifarePlusSl1Card card) {
        // Only MifarePlusSl1Tag instances reach onPlusSl1Card, and other SL1 cards are dropped.
        if (card instanceof MifarePlusSl1Tag) {
            onPlusSl1Card((MifarePlusSl1Tag) card);
        }
    }

    /**
     * Left empty, with no narrower hook; override this method itself to receive MIFARE Plus X
     * cards.
     */
    @Override
    public void onMifarePlusXCardDetected(MifarePlusXCard card) {
    }

    @Override
    public void onIcodeSliCardDetected(IcodeSliCard card) {
        onIcodeSliCard(card);
    }

    @Override
    public void onIcodeSliLCardDetected(IcodeSliLCard card) {
        onIcodeSliLCard(card);
    }

    @Override
    public void onIcodeSliSCardDetected(IcodeSliSCard card) {
        onIcodeSliSCard(card);
    }

    @Override
    public void onIcodeSlixCardDetected(IcodeSlixCard card) {
        onIcodeSlixCard(card);
    }

    @Override
    public void onIcodeSlixLCardDetected(IcodeSlixLCard card) {
        onIcodeSlixLCard(card);
    }

    @Override
    public void onIcodeSlixSCardDetected(IcodeSlixSCard card) {
        onIcodeSlixSCard(card);
    }

    /**
     * Left empty, with no narrower hook; override this method itself to receive ICODE DNA cards.
     */
    @Override
    public void onIcodeDnaCardDetected(IcodeDnaCard card) {
    }

    @Override
    public void onDesfireEv1CardDetected(DesfireEv1Session session) {
        // A session that is not an AuthenticatedDesfireSession is dropped. Sessions from
        // DesfireSession.createSession always pass, because that class implements it.
        if (session instanceof AuthenticatedDesfireSession) {
            onDesfireEv1Card((AuthenticatedDesfireSession) session);
        }
    }

    @Override
    public void onOriginalCardDetected(OriginalityCheckResult authenticator) {
    }

    @Override
    public void onIcodeSlix2CardDetected(IcodeSlix2Card card) {
        onIcodeSlix2Card(card);
    }

    @Override
    public void onMifarePlusSCardDetected(MifarePlusSCard card) {
    }

    @Override
    public void onTag(Tag tag) {
    }

    /** MIFARE Ultralight cards. */
    public void onUltralightCard(MifareUltralightTag card) {
    }

    /** MIFARE Ultralight EV1 cards. */
    public void onUltralightEv1Card(MifareUltralightEv1Tag card) {
    }

    /** MIFARE Ultralight C cards. */
    public void onUltralightCCard(MifareUltralightCTag card) {
    }

    /** MIFARE Plus cards in security level 1. */
    public void onPlusSl1Card(MifarePlusSl1Tag card) {
    }

    /** DESFire EV1 sessions. */
    public void onDesfireEv1Card(AuthenticatedDesfireSession session) {
    }

    /** MIFARE Classic cards. */
    public void onClassicCard(MifareCard card) {
    }

    /** MIFARE Classic EV1 cards that passed the originality check. */
    public void onClassicEv1Card(VerifiableMifareCard card) {
    }

    /** NTAG203 tags. */
    public void onNtag203xCard(NtagMemory tag) {
    }

    /** NTAG210/212 tags that passed the originality check. */
    public void onNtag210Card(NtagTagCrypto tag) {
    }

    /** NTAG213/215/216 tags that passed the originality check. */
    public void onNtag213215216Card(NtagTagConfig tag) {
    }

    /** NTAG213F/216F tags that passed the originality check. */
    public void onNtag213F216FCard(NtagTagConfigVariant tag) {
    }

    /** NTAG I2C tags. */
    public void onNtagI2cCard(NtagI2cTag tag) {
    }

    /** NTAG I2C plus tags. */
    public void onNtagI2cPlusCard(NtagI2cPlusCard tag) {
    }

    /** ICODE SLI tags. */
    public void onIcodeSliCard(SliTagType tag) {
    }

    /** ICODE SLI-L tags. */
    public void onIcodeSliLCard(SliLTagType tag) {
    }

    /** ICODE SLI-S tags. */
    public void onIcodeSliSCard(SliSTagType tag) {
    }

    /** ICODE SLIX tags. */
    public void onIcodeSlixCard(SlixTagType tag) {
    }

    /** ICODE SLIX-L tags. */
    public void onIcodeSlixLCard(SlixLTagType tag) {
    }

    /** ICODE SLIX-S tags. */
    public void onIcodeSlixSCard(SlixSTagType tag) {
    }

    /** ICODE SLIX2 tags that passed the originality check. */
    public void onIcodeSlix2Card(Slix2TagType tag) {
    }

}
