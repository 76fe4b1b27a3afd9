/*
 * Stand-in for the phone's NFC-F radio, which no machine here has: a Robolectric shadow of
 * android.nfc.tech.NfcF whose transceive hands each FeliCa command to the stand-in card that
 * has the tag's id. Registered with the shadows= line of robolectric.properties.
 */
package standin.felica;

import android.nfc.TagLostException;
import android.nfc.tech.NfcF;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * NfcF's transceive, answered by a {@link StandInCard}.
 */
@Implements(NfcF.class)
public class ShadowNfcF extends ShadowBasicTagTechnology {
    @RealObject
    private NfcF mNfcF;

    /**
     * Sends a command to the card and returns its answer.
     *
     * @param data the command
     * @return the response
     * @throws IOException when no card with the tag's id is in the field
     */
    @Implementation
    public byte[] transceive(byte[] data) throws IOException {
        // Answers even before connect(), unlike Android, which throws IllegalStateException then.
        StandInCard card = StandInCard.inField(mNfcF.getTag().getId());
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card.answer(data);
    }
}
