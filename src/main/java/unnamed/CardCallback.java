package unnamed;

import android.nfc.Tag;

/**
 * What the app receives for each tag that passed the reader's checks, by card type.
 */
public interface CardCallback {

    void onMifareUltralightCardDetected(MifareUltralightCard card);

    void onMifareUltralightCCardDetected(MifareUltralightCCard card);

    void onMifareUltralightEv1CardDetected(MifareUltralightEv1Card card);

    void onNtag203CardDetected(Ntag203Card card);

    void onNtagI2cFamilyCardDetected(NtagI2cFamilyCard card);

    void onNtag210CardDetected(Ntag210Card card);

    void onNtag21xCardDetected(Ntag21xCard card);

    void onNtag21xFCardDetected(Ntag21xFCard card);

    void onMifarePlusSl1CardDetected(MifarePlusSl1Card card);

    void onMifarePlusXCardDetected(MifarePlusXCard card);

    void onIcodeSliCardDetected(IcodeSliCard card);

    void onIcodeSliLCardDetected(IcodeSliLCard card);

    void onIcodeSliSCardDetected(IcodeSliSCard card);

    void onIcodeSlixCardDetected(IcodeSlixCard card);

    void onIcodeSlixLCardDetected(IcodeSlixLCard card);

    void onIcodeSlixSCardDetected(IcodeSlixSCard card);

    void onIcodeDnaCardDetected(IcodeDnaCard card);

    void onDesfireEv1CardDetected(DesfireEv1Session session);

    void onOriginalCardDetected(OriginalityCheckResult authenticator);

    void onIcodeSlix2CardDetected(IcodeSlix2Card card);

    void onMifarePlusSCardDetected(MifarePlusSCard card);

    void onTag(Tag tag);
}
