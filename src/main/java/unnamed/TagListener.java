package unnamed;

import android.nfc.Tag;

/**
 * Receives each tag that the reader engine recognises, by card type.
 */
public interface TagListener {

    void onMifareUltralightCardDetected(MifareUltralightCard card);

    void onMifareUltralightEv1CardDetected(MifareUltralightEv1Card card);

    void onMifareUltralightCCardDetected(MifareUltralightCCard card);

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

    void onDesfireCard(DesfireCard card);

    void onAesCard(AesCard card);

    void onMifareCard(MifareCard card);

    void onDesCard(DesCard card);

    void onIcodeSlix2CardDetected(IcodeSlix2Card card);

    void onMifarePlusSCardDetected(MifarePlusSCard card);

    /**
     * A tag of no supported type.
     */
    void onTag(Tag tag);
}
