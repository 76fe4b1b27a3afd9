package jp.co.selletor.android.MemoryCardPreview;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Test helper: the 0x1A000-byte memory of an SD card, with its fields written at the offsets
 * of {@code EepRomMapping}; unwritten bytes are 0xFF, as erased memory is.
 */
public final class CardImage {
    /** The card's memory size */
    public static final int SIZE = 0x1A000;
    /** Total storage written: 8 GB */
    public static final long TOTAL_STORAGE = 8L << 30;
    /** Remaining storage written: 4 GB */
    public static final long REMAIN_STORAGE = 4L << 30;
    /** Photo capacity written: 3 GB */
    public static final long PHOTO_CAPACITY = 3L << 30;
    /** Number of photos written */
    public static final int PHOTOS = 120;
    /** A packed date: 2024-05-01 10:00 */
    public static final int DATE = date(2024, 5, 1, 10);

    private final byte[] mMemory = new byte[SIZE];

    /**
     * A card with its management area, a title and no thumbnails.
     *
     * @param title the card's title
     */
    public CardImage(String title) {
        // Fields left unwritten, and the bytes after the title, read as erased.
        Arrays.fill(mMemory, (byte) 0xFF);
        putInt(240, DATE);
        // Sizes are stored in 512-byte units: 8 GB / 512 = 16777216, 4 GB gives 8388608 and 3 GB
        // 6291456, all within an int.
        putInt(256, (int) (TOTAL_STORAGE / 512));
        putInt(912, (int) (REMAIN_STORAGE / 512));
        putInt(916, (int) (PHOTO_CAPACITY / 512));
        putInt(920, PHOTOS);
        mMemory[926] = 0x00;
        putInt(928, DATE);
        putInt(932, date(2024, 6, 2, 18));
        mMemory[0x5D0] = 0;
        mMemory[0x5D1] = 0;
        mMemory[0x5E0] = 0x00;
        byte[] titleBytes = title.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(titleBytes, 0, mMemory, 0x17800, titleBytes.length);
    }

    /**
     * Packs a date as {@code CommonUtils.DateTime} does.
     */
    public static int date(int year, int month, int day, int hour) {
        // Year since 1980 from bit 25, month from bit 21, day from bit 16, hour from bit 11; the
        // bits below 11 stay 0, so DATE + 1 is a distinct, later date. A year from 2044 on sets
        // bit 31 and the int goes negative.
        return ((year - 1980) << 25) | (month << 21) | (day << 16) | (hour << 11);
    }

    /**
     * Writes a JPEG thumbnail into a slot, with its header.
     *
     * @param slot          the slot, 0 to 15
     * @param updateDate    the packed update date
     * @param validChecksum false to write a checksum that does not match
     * @return this image
     */
    public CardImage thumbnail(int slot, int updateDate, boolean validChecksum) {
        byte[] jpeg = jpeg(slot);
        // 32-byte headers: the header of slot 15 starts at 0x5B0 and ends at 0x5D0.
        int header = 0x3D0 + 32 * slot;
        putInt(header, updateDate);
        byte[] path = String.format("DCIM/%04d.JPG", slot).getBytes(StandardCharsets.UTF_16BE);
        // The path field is 22 bytes: "DCIM/0000.JPG" is 26 bytes in UTF-16BE and is cut to 22.
        System.arraycopy(path, 0, mMemory, header + 4, Math.min(path.length, 22));
        // Length in two big-endian bytes. Slots are 5120 bytes apart from 0x3800, so a thumbnail
        // over 5120 bytes runs into the next slot; slot 15 ends at 0x17800, where the title
        // starts.
        mMemory[header + 26] = (byte) (jpeg.length >> 8);
        mMemory[header + 27] = (byte) jpeg.length;
        mMemory[header + 28] = 0;
        mMemory[header + 29] = 1;
        byte checksum = 0;
        // A wrapping byte sum of every eighth byte from index 7; bytes after the last full group
        // of 8 are not counted.
        for (int i = 0; i < jpeg.length / 8; i++) {
            checksum += jpeg[i * 8 + 7];
        }
        mMemory[header + 30] = validChecksum ? checksum : (byte) (checksum + 1);
        mMemory[header + 31] = 0;
        System.arraycopy(jpeg, 0, mMemory, 0x3800 + 5 * 1024 * slot, jpeg.length);
        return this;
    }

    /**
     * @return the memory
     */
    public byte[] bytes() {
        return mMemory;
    }

    /**
     * Writes the memory to a file.
     *
     * @param file the file
     * @return the file
     */
    public File writeTo(File file) throws IOException {
        Files.write(file.toPath(), mMemory);
        return file;
    }

    /**
     * Reads the UTF-8 title at 0x17800, up to the first 0xFF.
     */
    public static String title(byte[] memory) {
        int end = 0x17800;
        // At most 80 bytes. The byte 0xFF never occurs in UTF-8, so it marks the end without
        // cutting a character.
        while (end < 0x17800 + 80 && memory[end] != (byte) 0xFF) {
            end++;
        }
        return new String(memory, 0x17800, end - 0x17800, StandardCharsets.UTF_8);
    }

    private void putInt(int offset, int value) {
        ByteBuffer.wrap(mMemory, offset, 4).putInt(value);
    }

    private static byte[] jpeg(int seed) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color((x * 16 + seed * 40) % 256, y * 16, 128).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
