/*
 * Checks the FeliCa frames of the polling, read and write command models byte by byte. It also
 * checks that CommandResponseInterpreter picks a response model from the code in byte 1 and
 * rejects a code it does not know. Expected frames are built with concat from a length byte, a
 * code, the IDM and the fields after it.
 */
package jp.co.selletor.felica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

import jp.co.selletor.felica.model.IDmModel;
import jp.co.selletor.felica.model.PollingCommandModel;
import jp.co.selletor.felica.model.PollingResponseModel;
import jp.co.selletor.felica.model.ReadCommandModel;
import jp.co.selletor.felica.model.ReadResponseModel;
import jp.co.selletor.felica.model.WriteCommandModel;
import jp.co.selletor.felica.model.WriteResponseModel;

public class CommandResponseTest {
    private static final byte[] IDM = {0x01, 0x27, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    /**
     * Joins the arrays in order by growing the result for each part, and returns an empty array
     * when given no parts.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int start = all.length;
            all = Arrays.copyOf(all, start + part.length);
            System.arraycopy(part, 0, all, start, part.length);
        }
        return all;
    }

    @Test
    public void commandsAreLaidOutAsFelicaFrames() {
        // The frame is length 6, code 0x00, system code 0x88B4, then one byte each for the request
        // code and the time slot.
        assertArrayEquals(new byte[] {6, 0x00, (byte) 0x88, (byte) 0xB4, 0x01, 0x00},
                new PollingCommandModel().getBytes());
        // Length 20 = 2 + 8 IDM + 1 service count + 2 service code + 1 block count + two 3-byte
        // elements. Each element is 0x00 followed by the block number in little-endian order, so
        // these are blocks 0x0102 and 0x0103.
        assertArrayEquals(concat(new byte[] {20, 0x06}, IDM,
                new byte[] {1, 0x0B, 0x00, 2, 0, 0x02, 0x01, 0, 0x03, 0x01}),
                new ReadCommandModel(new IDmModel(IDM), (short) 0x0102, 2).getBytes());
        byte[] block = new byte[16];
        Arrays.fill(block, (byte) 0xAB);
        assertArrayEquals(concat(new byte[] {33, 0x08}, IDM, new byte[] {1, 0x09, 0x00, 1, 0, 0x05, 0x00}, block),
                new WriteCommandModel(new IDmModel(IDM), (short) 5, 1, block).getBytes());
        // Eight blocks make 2 + 8 + 4 + 24 + 128 = 166 bytes, which fits the length byte only as
        // an unsigned value, hence the comparison with (byte) 166.
        byte[] eightBlocks = new WriteCommandModel(new IDmModel(IDM), (short) 5, 8, new byte[8 * 16]).getBytes();
        assertEquals(166, eightBlocks.length);
        assertEquals((byte) 166, eightBlocks[0]);
    }

    @Test
    public void responsesAreInterpretedByTheirCode() throws NfcFException {
        CommandResponseInterpreter interpreter = new CommandResponseInterpreter();
        byte[] pmm = {0x00, (byte) 0xF1, 0, 0, 0, 0, 0, 0};
        // A polling response is length 20, code 0x01, the IDM, the PMm and two bytes of request
        // data, and the IC code is the PMm's first two bytes.
        PollingResponseModel polling = (PollingResponseModel) interpreter.interpret(
                concat(new byte[] {20, 0x01}, IDM, pmm, new byte[] {(byte) 0x88, (byte) 0xB4}));
        assertArrayEquals(IDM, polling.getIDModel().getRawData());
        assertArrayEquals(new byte[] {0x00, (byte) 0xF1}, polling.getPMmModel().getIcCode());
        assertArrayEquals(new byte[] {(byte) 0x88, (byte) 0xB4}, polling.getRequestDate());

        byte[] block = new byte[16];
        block[3] = 42;
        ReadResponseModel read = (ReadResponseModel) interpreter.interpret(
                concat(new byte[] {29, 0x07}, IDM, new byte[] {0, 0, 1}, block));
        assertEquals(1, read.getBlockCount());
        assertArrayEquals(block, read.getBlockData());
        // Status flags 0x01, 0xA8 with nothing after them give a read response whose block data is
        // null rather than empty.
        ReadResponseModel refused = (ReadResponseModel) interpreter.interpret(
                concat(new byte[] {12, 0x07}, IDM, new byte[] {0x01, (byte) 0xA8}));
        assertEquals(0x01, refused.getStatusFlag1());
        assertNull(refused.getBlockData());

        WriteResponseModel write = (WriteResponseModel) interpreter.interpret(
                concat(new byte[] {12, 0x09}, IDM, new byte[] {0, 0}));
        assertEquals(0, write.getStatusFlag1());
        assertEquals(0, write.getStatusFlag2());
    }

    @Test
    public void unknownResponseCodeIsRefused() {
        // An unknown response code, here 0x55, must raise NfcFException instead of yielding a
        // model.
        assertThrows(NfcFException.class, () -> new CommandResponseInterpreter()
                .interpret(concat(new byte[] {12, 0x55}, IDM, new byte[] {0, 0})));
    }
}
