/*
 * Stand-in for a FeliCa card, which no machine here has: an IDm, a PMm and a memory of 16-byte
 * blocks, answering polling, read without encryption and write without encryption as the
 * models of jp.co.selletor.felica.model lay them out.
 */
package standin.felica;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A FeliCa card that can be tapped on the phone and taken away.
 */
public class StandInCard {
    private static final Map<String, StandInCard> IN_FIELD = new HashMap<>();

    private static final int BLOCK_SIZE = 16;

    private final byte[] mIDm;
    private final byte[] mPMm;
    private final byte[] mMemory;

    /**
     * Instantiates a new card.
     *
     * @param idm    the card's 8-byte IDm
     * @param pmm    the card's 8-byte PMm, its first two bytes the IC code
     * @param memory the card's memory, a whole number of blocks
     */
    public StandInCard(byte[] idm, byte[] pmm, byte[] memory) {
        mIDm = idm.clone();
        mPMm = pmm.clone();
        mMemory = memory;
    }

    /**
     * Puts the card in the phone's field.
     *
     * @return the tag that the phone sees
     */
    public Tag tap() {
        IN_FIELD.put(Arrays.toString(mIDm), this);
        Bundle extras = new Bundle();
        extras.putByteArray(NfcF.EXTRA_PMM, mPMm);
        extras.putByteArray(NfcF.EXTRA_SC, new byte[] {(byte) 0x88, (byte) 0xB4});
        return Tag.createMockTag(mIDm, new int[] {TagTechnology.NFC_F}, new Bundle[] {extras}, 0);
    }

    /**
     * Takes the card out of the phone's field.
     */
    public void takeAway() {
        IN_FIELD.remove(Arrays.toString(mIDm));
    }

    /**
     * @return the card's memory, as the commands have left it
     */
    public byte[] memory() {
        return mMemory;
    }

    static StandInCard inField(byte[] idm) {
        return IN_FIELD.get(Arrays.toString(idm));
    }

    byte[] answer(byte[] command) {
        // Ignores the IDm in the command, whereas a real card answers only commands that carry its
        // own IDm.
        switch (command[1]) {
            case 0x00:
                // Always appends the system code, whereas a real card adds request data only when
                // the polling request code asks for it.
                return response(0x01, mPMm, new byte[] {(byte) 0x88, (byte) 0xB4});
            case 0x06:
                return read(command);
            case 0x08:
                return write(command);
            default:
                throw new IllegalArgumentException("unknown command " + command[1]);
        }
    }

    private byte[] read(byte[] command) {
        int[] blocks = blockList(command);
        ByteBuffer data = ByteBuffer.allocate(3 + blocks.length * BLOCK_SIZE);
        data.put((byte) 0).put((byte) 0).put((byte) blocks.length);
        for (int block : blocks) {
            if ((block + 1) * BLOCK_SIZE > mMemory.length) {
                return response(0x07, new byte[] {0x01, (byte) 0xA8});
            }
            data.put(mMemory, block * BLOCK_SIZE, BLOCK_SIZE);
        }
        return response(0x07, data.array());
    }

    private byte[] write(byte[] command) {
        int[] blocks = blockList(command);
        int dataOffset = blockListOffset(command) + 3 * blocks.length;
        for (int i = 0; i < blocks.length; i++) {
            if ((blocks[i] + 1) * BLOCK_SIZE > mMemory.length) {
                return response(0x09, new byte[] {0x01, (byte) 0xA8});
            }
            System.arraycopy(command, dataOffset + i * BLOCK_SIZE, mMemory, blocks[i] * BLOCK_SIZE,
                    BLOCK_SIZE);
        }
        return response(0x09, new byte[] {0x00, 0x00});
    }

    /** The block numbers of a read or write command: 3-byte elements, little-endian numbers */
    private static int[] blockList(byte[] command) {
        int offset = blockListOffset(command);
        int[] blocks = new int[command[offset - 1] & 0xFF];
        for (int i = 0; i < blocks.length; i++) {
            int element = offset + 3 * i;
            blocks[i] = (command[element + 1] & 0xFF) | ((command[element + 2] & 0xFF) << 8);
        }
        return blocks;
    }

    /** Length, code, IDm, the service count and codes, then the block count */
    private static int blockListOffset(byte[] command) {
        int services = command[10] & 0xFF;
        return 11 + 2 * services + 1;
    }

    private byte[] response(int code, byte[]... parts) {
        int length = 2 + mIDm.length;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer response = ByteBuffer.allocate(length);
        response.put((byte) length).put((byte) code).put(mIDm);
        for (byte[] part : parts) {
            response.put(part);
        }
        return response.array();
    }
}
