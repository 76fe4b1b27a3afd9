/*
 * Static helpers that decode raw card bytes, format dates, reshape bitmaps and convert screen
 * measures. The byte helpers cover big-endian integers, packed 32-bit date-time words,
 * 0xFF-terminated UTF-8 and UTF-16BE strings, 16 checksum flags packed into two bytes, and fields
 * at fixed offsets in a block buffer. The methods keep no state and can be called in any order,
 * but many build on each other: the block readers go through copyOfRangeData and byteArrayToInt,
 * and the date formatters run isDateValid and then parseDateTime before formatting. Once a bitmap
 * method has created a new bitmap from its source, it recycles the source, so callers must not
 * draw or reuse the source afterwards.
 */
package jp.co.selletor.android.MemoryCardPreview.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;

public final class CommonUtils {

    /**
     * Log tag passed to LogManager when a bitmap, date or text decode step fails.
     */
    public static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Width in bytes of one terminator probe in byteArrayToUTF16String, where two 0xFF bytes at an
     * even offset end the text.
     */
    private static final int UTF16_CHAR_SIZE = 2;
    /**
     * Width of one terminator probe in byteArrayToUTF8String, where a single 0xFF byte ends the
     * text.
     */
    private static final int UTF_8_CHAR_SIZE = 1;

    public static final String UNDERSCORE = "_";
    /**
     * Number of trailing characters that createNewCardId moves behind UNDERSCORE.
     */
    public static final int IC_CODE_LENGTH = 3;

    /**
     * All members are static, so the class is never instantiated.
     */
    private CommonUtils() {
    }

    /**
     * Writes each byte as two upper-case hex digits, so {0x0A, (byte) 0xF3} gives "0AF3". A null
     * array gives null and an empty array gives "". Locale.US keeps the letters ASCII in every
     * device locale.
     */
    public static String convertHexaToString(byte[] array){
        if(array == null){
            return null;
        }
        StringBuilder str = new StringBuilder();
        for(byte elm : array){
            str.append(String.format("%02x", elm).toUpperCase(Locale.US));
        }
        return str.toString();
    }

    public static DateTime parseDateTime(int datetime) {
        DateTime dateTime = new DateTime();

        short date;
        short time;

        // The low 16 bits hold the time and the high 16 bits hold the date, and toInt packs them
        // back the same way. For example, 0x50216000 splits into date 0x5021 and time 0x6000.
        time = (short) ((datetime) & 0xFFFF);
        date = (short) ((datetime & 0xFFFF0000) >> 16);

        // Seconds are stored halved in 5 bits, so the raw value 10 becomes 20 seconds. Odd seconds
        // cannot be represented.
        dateTime.mSecond = (short) ((time & 0x1F) * DateTime.SECOND_FACTOR);
        dateTime.mMinute = (short) ((time & 0x07E0) >> 5);
        dateTime.mHour = (short) ((time & 0xF800) >> 11);

        dateTime.mDay = (short) (date & 0x1F);
        dateTime.mMonth = (short) ((date & 0x01E0) >> 5);
        // The top 7 bits count years from START_YEAR. In the example, (0x5021 & 0xFE00) >> 9 = 40,
        // giving 2020, with month 1, day 1 and hour 12 from 0x6000 >> 11.
        dateTime.mYear = (short) (((date & 0xFE00) >> 9) + DateTime.START_YEAR);

        return dateTime;
    }

    /**
     * Returns "" for words that isDateValid rejects. Otherwise it formats only the date part in
     * the device's default locale style.
     */
    public static String convertIntDateToString(int intDate) {
        if (!isDateValid(intDate)) {
            return "";
        }
        DateTime dateTime = parseDateTime(intDate);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so the stored month 1 to 12 is shifted down by one.
        calendar.set(dateTime.mYear, dateTime.mMonth - 1, dateTime.mDay, dateTime.mHour, dateTime.mMinute, dateTime.mSecond);

        return convertDateToString(calendar.getTime());
    }

    /**
     * Same path as convertIntDateToString, but the output follows a SimpleDateFormat pattern in
     * Locale.US. An invalid word still gives "".
     */
    public static String convertIntDateToStringWithFormat(int intDate, String format) {
        if (!isDateValid(intDate)) {
            return "";
        }
        DateTime dateTime = parseDateTime(intDate);
        Calendar calendar = Calendar.getInstance();
        calendar.set(dateTime.mYear, dateTime.mMonth - 1, dateTime.mDay, dateTime.mHour, dateTime.mMinute, dateTime.mSecond);

        return convertDateToStringWithFormat(calendar.getTime(), format);
    }

    public static boolean isDateValid(int intDate) {
        boolean ret = false;
        // -1 (all bits set) is treated as "no date" and rejected before any field is decoded. Only
        // the date half is checked; the hour, minute and second are not range-checked.
        if (intDate != -1) {
            DateTime dateTime = parseDateTime(intDate);
            ret = (dateTime.mMonth >= 1 && dateTime.mMonth <= 12 && dateTime.mDay >= 1 && dateTime.mDay <= 31);
            if (ret) {
                //case 29 Feb for not leap year, and 30 or 31 Feb
                if (((dateTime.mYear % 4) != 0 && (dateTime.mMonth == 2) && (dateTime.mDay == 29))
                        || ((dateTime.mMonth == 2) && (dateTime.mDay > 29))) {
                    ret = false;
                } else if (dateTime.mDay == 31) {//case day is 31
                    // Day 31 is allowed in every month except April, June, September and November.
                    ret = (dateTime.mMonth != 4) && (dateTime.mMonth != 6) && (dateTime.mMonth != 9) && (dateTime.mMonth != 11);
                }
            }
        }

        return ret;
    }

    /**
     * Reads a big-endian length from bytes 16 to 19 and returns that many bytes taken from the
     * 64-byte area at offsets 32 to 95. It returns null when srcBlocks is null or the length fails
     * the range check. srcBlocks must hold at least 96 bytes, or copyOfRangeData throws.
     */
    public static byte[] getPathFileFromBlock2ToBlock5(byte[] srcBlocks) {
        byte[] dstBlocks = null;
        if (srcBlocks != null) {
            byte[] tmp = CommonUtils.copyOfRangeData(srcBlocks, 16, 4);
            int from = CommonUtils.byteArrayToInt(tmp);
            // The length is checked against the whole source array, not the 64-byte area. A length
            // between 65 and srcBlocks.length returns the area followed by zero bytes, because
            // Arrays.copyOfRange pads past the end.
            if (from > -1 && from <= (srcBlocks.length)) {
                tmp = CommonUtils.copyOfRangeData(srcBlocks, 32, 64);
                dstBlocks = CommonUtils.copyOfRangeData(tmp, 0, from);
            }
        }

        return dstBlocks;
    }

    /**
     * Returns the first two bytes, or null for a null or empty array. A one-byte input comes back
     * zero-padded to two bytes by Arrays.copyOfRange.
     */
    public static byte[] getDFC(byte[] srcBlocks){
        byte[] dfc = null;
        if( (srcBlocks != null) && (srcBlocks.length > 0) ) {
            dfc = CommonUtils.copyOfRangeData(srcBlocks, 0, 2);
        }
        return dfc;
    }

    public static boolean compareDFC(byte[] dfc) {
        // Two bytes decode as an unsigned big-endian value, so only {0x00, 0x57} matches 87. A
        // null array throws from byteArrayToInt.
        int dfcIntValue = byteArrayToInt(dfc);
        return (dfcIntValue == 87);
    }

    public static boolean isTagFelicaLiteOrFelicaLiteS(byte[] idCode){
        // Compares contents, not references, against each of the two IC code constants in turn.
        if(Arrays.equals(idCode, Constant.FELICA_LITE_IC_CODE)){
            return true;
        }

        if(Arrays.equals(idCode, Constant.FELICA_LITE_S_IC_CODE)){
            return true;
        }

        return false;
    }

    public static float getMaxResponseTime(byte RTOT){
        // Splits the byte into three fields: bits 0 to 2, bits 3 to 5 and bits 6 to 7. The masks
        // remove the sign extension of a negative byte.
        short factorT0 = (short) (RTOT & 0x07);
        short factorW = (short) ((RTOT & 0x38) >> 3);
        short factorU = (short) ((RTOT & 0xC0) >> 6);
        // Computes ((T0 + 1) + (W + 1)) * 0.302 * 4^U. For example, 0x4A gives T0 = 2, W = 1, U =
        // 1, so (3 + 2) * 0.302 * 4 = 6.04.
        double result = (( (factorT0 + 1) + (factorW + 1)*1 )*0.302 * Math.pow(4, factorU));

        return (float)result;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int mode) {
        Matrix matrix = new Matrix();

        // Modes are compared by ThumbnailOrientation ordinal. NORMAL returns the input bitmap
        // itself and leaves it unrecycled.
        if (mode == Constant.ThumbnailOrientation.NORMAL.ordinal()) {
            return bitmap;
        } else if (mode == Constant.ThumbnailOrientation.RIGHT_LEFT_REVERSING.ordinal()) {
            matrix.setScale(-1, 1);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_180.ordinal()) {
            matrix.setRotate(180);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_180_RIGHT_LEFT_REVERSING.ordinal()) {
            matrix.setRotate(180);
            matrix.postScale(-1, 1);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_90_UPPER_LOWER_REVERSING.ordinal()) {
            matrix.setRotate(90);
            // Pre-operations apply before the existing matrix. A point is therefore mirrored
            // first, then rotated 180 degrees (which together give a vertical flip), then rotated
            // 90 degrees.
            matrix.preRotate(180);
            matrix.preScale(-1, 1);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_90.ordinal()) {
            matrix.setRotate(90);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_270_RIGHT_LEFT_REVERSING.ordinal()) {
            matrix.setRotate(270);
            // postScale mirrors after the rotation, whereas the preScale chain above mirrors
            // before it.
            matrix.postScale(-1, 1);
        } else if (mode == Constant.ThumbnailOrientation.ROTATION_270.ordinal()) {
            matrix.setRotate(270);
        }

        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only after the rotated copy exists. If an OutOfMemoryError
            // occurs, the source stays usable and null is returned.
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            LogManager.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Needs at least 16 non-null flags, because unboxing a null Boolean throws. Flag i sets bit i
     * of the first byte and flag i + 8 sets bit i of the second, so flags 0 and 9 give {0x01,
     * 0x02}. This is the inverse of convertByteArrayToChecksumInfo.
     */
    public static byte[] convertChecksumResultToByteArray(Boolean[] check) {
        byte result1 = 0x00;
        for (int i = 0; i < 8; i++) {
            if (check[i]) {
                result1 |= (byte) (1 << i);
            }
        }
        byte result2 = 0x00;
        for (int i = 0; i < 8; i++) {
            if (check[i  + 8]) {
                result2 |= (byte) (1 << i);
            }
        }

        return new byte[]{
                result1,
                result2,
        };
    }

    public static Boolean[] convertByteArrayToChecksumInfo(byte[] checkBytes) {
        List<Boolean> result = new ArrayList<>();
        byte b1 = checkBytes[0];
        byte b2 = checkBytes[1];
        for (int i = 0; i < 8; i++) {
            // Shifting a negative byte sign-extends it, but the & 0x1 mask keeps only bit i. The
            // array must hold at least two bytes, and any bytes after the first two are ignored.
            result.add((byte) (b1 >> i & 0x1) == 0x01);
        }
        for (int i = 0; i < 8; i++) {
            result.add((byte) (b2 >> i & 0x1) == 0x01);
        }

        return result.toArray(new Boolean[result.size()]);
    }

    public static Point getScreenSize(Context context) {
        Point screenSize;
        // Uses the default display's metrics in pixels. On many devices these exclude system
        // decorations, so this value is the area reported by getMetrics rather than the full
        // panel.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);

        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        return screenSize;
    }

    public static int getRemainingScreenHeight(Context context) {
        Point screenSize = getScreenSize(context);
        float actionBarH = context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        float statusMenuH = context.getResources().getDimension(R.dimen.status_bar_size);

        // Subtracts the status bar and action bar dimension resources from the screen height and
        // truncates the result toward zero.
        return (int) (screenSize.y - statusMenuH - actionBarH);
    }

    /**
     * This method is used to convert dimension from dp to pixels depend on device screen density
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is Android's baseline density, so 10 dp at 480 dpi gives 30 px. The cast
        // truncates, whereas convertDpToPx rounds.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    public static byte[] convertBitmapJPGToByteArray(Bitmap photo){
        // The buffer starts at width * height bytes to limit regrowth. JPEG quality 100 is the
        // least lossy setting, and any transparency is lost.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(photo.getWidth() * photo.getHeight());
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Arrays of four or more bytes read only the first four, big-endian. Shorter arrays are
     * right-aligned into zeros, so {0x01, 0x02} gives 258 and never goes negative. An empty array
     * gives 0 and a null array throws.
     */
    public static int byteArrayToInt(byte[] bArray) {
        if(bArray.length >= 4){
            ByteBuffer buffer = ByteBuffer.wrap(bArray);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getInt();
        }else{
            byte[] temp = new byte[4];
            Arrays.fill(temp, (byte)0);
            int index = 3;
            for(int i = bArray.length - 1; i >= 0; i--){
                temp[index--] = bArray[i];
            }

            ByteBuffer buffer = ByteBuffer.wrap(temp);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getInt();
        }
    }

    /**
     * Always returns four bytes in big-endian order, the layout that byteArrayToInt reads back.
     */
    public static byte[] intToByteArray(int i) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE/8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(i);
        return buffer.array();
    }

    /**
     * Same rule as byteArrayToInt with eight bytes: longer arrays read their first eight, and
     * shorter ones are right-aligned into zeros.
     */
    public static long byteArrayToLong(byte[] bArray){
        if(bArray.length >= 8){
            ByteBuffer buffer = ByteBuffer.wrap(bArray);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getLong();
        }else{
            byte[] temp = new byte[8];
            Arrays.fill(temp, (byte)0);
            int index = 7;
            for(int i = bArray.length - 1; i >= 0; i--){
                temp[index--] = bArray[i];
            }

            ByteBuffer buffer = ByteBuffer.wrap(temp);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getLong();
        }
    }

    public static byte[] longToByteArray(long l) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(l);
        return buffer.array();
    }

    /**
     * Reads the whole file into one array sized from File.length(). Files above Integer.MAX_VALUE
     * bytes are refused before allocation.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("File is too large!");
        }

        byte[] srcBuffer = new byte[(int) fileSize];

        int totalRead = 0;
        InputStream fis = new FileInputStream(file);
        try {
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (totalRead < srcBuffer.length) {
                int read = fis.read(srcBuffer, totalRead, srcBuffer.length - totalRead);
                if (read < 0) {
                    break;
                }
                totalRead += read;
            }
        } finally {
            fis.close();
        }

        // Reaching end of stream early (for example, if the file shrank after its length was
        // taken) is reported as an IOException rather than returning a partly zero buffer.
        if (totalRead < srcBuffer.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return srcBuffer;
    }

    public static byte[] copyOfRangeData(byte[] originalData, int from, int copyLength) {
        // Copies copyLength bytes starting at from. Bytes past the end of originalData come back
        // as zeros, and a from value beyond the array length throws.
        return Arrays.copyOfRange(originalData, from, from + copyLength);
    }

    public static Date convertStringToDate(String strDate) {
        Date result = null;

        // Parses with the default locale's date-only style. Returns null, after logging, when the
        // text does not match.
        DateFormat dateFormat = DateFormat.getDateInstance();

        try {
            result = dateFormat.parse(strDate);
        } catch (ParseException e) {
            LogManager.e(TAG, e);
        }

        return result;
    }

    public static String convertDateToString(Date date) {
        // Default locale, date only, with the time dropped.
        DateFormat dateFormat = DateFormat.getDateInstance();

        return dateFormat.format(date);
    }

    public static String convertDateToStringWithFormat(Date date, String format) {
        // Locale.US keeps month and day names and digits stable across device locales.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        return dateFormat.format(date);
    }

    public static String convertDateToStringWithTime(Date date, int dateFlag, int timeFlag) {
        // dateFlag and timeFlag are DateFormat style constants such as DateFormat.SHORT, chosen
        // separately for the date and the time.
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(dateFlag, timeFlag);

        return dateTimeFormat.format(date);
    }

    public static String byteArrayToString(byte[] input) {
        int nullTerminatorPosition = -1;

        for (int i = 0; i < input.length; i++) {
            // The first 0xFF byte ends the text, and the bytes before it are decoded as UTF-8.
            // Without a 0xFF byte, the whole array is decoded.
            if (input[i] == (byte) 0xFF) {
                nullTerminatorPosition = i;
                break;
            }
        }

        byte[] targetDataArray;
        if (nullTerminatorPosition != -1) {
            targetDataArray = new byte[nullTerminatorPosition];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        } else {
            targetDataArray = new byte[input.length];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        }

        String result = "";
        try {
            result = new String(targetDataArray, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            LogManager.e(TAG, ignore);
        }

        return result;
    }

    public static String showByteArrayAsString(byte[] input) {
        // Null or empty input gives "" before the bracket is added. This guarantees the final
        // deleteCharAt always removes a comma and never the opening bracket.
        if (input == null || input.length <= 0) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        result.append("[");
        for (int i = 0; i < input.length; i++) {
            // Bytes print as signed decimals, so {1, (byte) 0xFF} gives "[1,-1]".
            result.append(String.valueOf(input[i]));
            result.append(",");
        }
        result.deleteCharAt(result.length() - 1);
        result.append("]");

        return result.toString();
    }

    public static String showByteAsBitString(byte b) {
        byte[] array = {
               (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10,
               (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01
        };

        StringBuilder builder = new StringBuilder();
        for (byte anArray : array) {
            // Prints the most significant bit first, so 0x05 gives "00000101". Both operands are
            // sign-extended to int, which keeps the 0x80 test correct for negative bytes.
            builder.append((b & anArray) == anArray ? '1' : '0');
        }

        return builder.toString();
    }

    public static String byteArrayToUTF8String(byte[] input) {
        int nullTerminatorPosition = -1;

        // Probing one byte at a time gives the same result as byteArrayToString: the text ends at
        // the first 0xFF.
        byte[] arrayCmp = new byte[UTF_8_CHAR_SIZE];
        if (input.length >= arrayCmp.length) {
            for (int i = 0; i < input.length; i++) {
                System.arraycopy(input, i, arrayCmp, 0, arrayCmp.length);
                if(arrayCmp[0] == (byte)0xFF){
                    nullTerminatorPosition = i;
                    break;
                }
            }
        }

        byte[] targetDataArray;
        if (nullTerminatorPosition != -1) {
            targetDataArray = new byte[nullTerminatorPosition];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        } else {
            targetDataArray = new byte[input.length];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        }

        String result = "";
        try {
            result = new String(targetDataArray, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            LogManager.e(TAG, ignore);
        }

        return result;
    }

    public static String byteArrayToUTF16String(byte[] input) {
        int nullTerminatorPosition = -1;

        byte[] arrayCmp = new byte[UTF16_CHAR_SIZE];
        if (input.length >= arrayCmp.length) {
            // Steps two bytes at a time, so only an aligned 0xFF 0xFF pair ends the text. For
            // example, {0x00, 0x41, 0xFF, 0xFF, 0x00, 0x42} gives "A". An odd trailing byte is
            // still passed to the decoder when no terminator is found.
            for (int i = 0; i <= input.length - arrayCmp.length; i+=arrayCmp.length) {
                System.arraycopy(input, i, arrayCmp, 0, arrayCmp.length);
                if(arrayCmp[0] == (byte)0xFF && arrayCmp[1] == (byte)0xFF){
                    nullTerminatorPosition = i;
                    break;
                }
            }
        }

        byte[] targetDataArray;
        if (nullTerminatorPosition != -1) {
            targetDataArray = new byte[nullTerminatorPosition];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        } else {
            targetDataArray = new byte[input.length];
            System.arraycopy(input, 0, targetDataArray, 0, targetDataArray.length);
        }

        String result = "";
        try {
            result = new String(targetDataArray, "UTF-16BE");
        } catch (UnsupportedEncodingException ignore) {
            LogManager.e(TAG, ignore);
        }

        return result;
    }

    /**
     * create m_id from card_id
     *
     * @return the marker id, or -1 if the card id can't be parsed
     */
    public static int calculateARMarkerIdFromCardId(String card_id) {
        try {
            // Drops the last four characters, which is the length of the underscore plus
            // three-character suffix that createNewCardId produces. The rest is parsed as a
            // decimal long. For example, "123_456" parses "123".
            long bits48to63 = Long.parseLong(card_id.substring(0, card_id.length() - 3 - 1));

            byte[] temp = longToByteArray(bits48to63);
            // Packs 25 bits from the big-endian bytes without overlap: 2 bits each from byte 2 and
            // byte 4 and from the top of byte 5, 5 low bits of byte 5, and 7 low bits each of
            // bytes 6 and 7. For "123_456" only byte 7 is set, so the result is 123. A null id, an
            // id that is too short or a non-numeric id ends in the catch block and returns -1.
            return (((temp[2] & 0xC) << 21) |
                    ((temp[4] & 0x3) << 21) |
                    ((temp[5] & 0xC0) << 13) |
                    ((temp[5] & 0x1F) << 14) |
                    ((temp[6] & 0x7F) << 7) |
                    (temp[7] & 0x7F));
        } catch (Exception ignore) {
            return -1;
        }
    }

    /**
     * add ICCode by underscore
     * ICcode: last 3 digital
     *
     * @return string new cardId
     */
    public static String createNewCardId(String oldCardId) {
        int cardIdLength = oldCardId.length();
        if(cardIdLength >= IC_CODE_LENGTH) {
            // Inserts UNDERSCORE before the last three characters, so "ABCDEF" becomes "ABC_DEF"
            // and "ABC" becomes "_ABC". Ids shorter than three characters are returned unchanged.
            return oldCardId.substring(0, cardIdLength - IC_CODE_LENGTH).concat(UNDERSCORE).concat(oldCardId.substring(cardIdLength - IC_CODE_LENGTH));
        }else{
            return oldCardId;
        }
    }

    /**
     * create round image, fully opaque and unscaled
     *
     * @param source - bitmap image
     * @return New round image
     */
    public static Bitmap createNewImage(Bitmap source) {
        return createNewImage(source, 255, 1.0f);
    }

    /**
     * create round image
     *
     * @param source - bitmap image
     * @param alpha  - alpha factor [0..255]
     * @param factor - scale image factor [0..1]
     * @return New round image
     */
    public static Bitmap createNewImage(Bitmap source, int alpha, float factor) {
        return createNewImage(source, alpha, factor, false);
    }

    /**
     * create round image
     *
     * @param source        - bitmap image
     * @param alpha         - alpha factor [0..255]
     * @param factor        - scale image factor [0..1]
     * @param removeAntiAliasing - if true, the edge of the circle is not faded out
     * @return New round image
     */
    public static Bitmap createNewImage(Bitmap source, int alpha, float factor, boolean removeAntiAliasing) {
        if (source == null) {
            return null;
        }
        // Clamps alpha into 0 to 255 so the shift into the top byte of the pixel cannot spill
        // over.
        alpha = alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;

        int w = source.getWidth();
        int h = source.getHeight();
        // The side of the centred square is the shorter edge, rounded down to an even number so
        // that the offsets split evenly.
        int r = Math.min(w, h);
        if (r % 2 != 0) {
            r--;
        }

        Matrix matrix = new Matrix();
        matrix.preScale(factor, factor);
        // Crops the centred square and scales it by factor in one step. A 101x60 source gives r =
        // 60 with offsets (20, 0), and a factor of 0.5 then yields 30x30.
        Bitmap crop = Bitmap.createBitmap(source, r < w ? (w - r) / 2 : 0, r < h ? (h - r) / 2 : 0, r, r, matrix, false);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (!crop.equals(source)) {
            source.recycle();
        }

        // The side is taken from the crop rather than r because factor has already scaled it.
        int rounded = Math.min(crop.getWidth(), crop.getHeight());
        double center = ((double) rounded) / 2;
        int[] pixels = new int[rounded * rounded];
        crop.getPixels(pixels, 0, rounded, 0, 0, rounded, rounded);

        int radius = rounded / 2;
        // Pixels beyond 7/10 of the radius fade linearly to transparent at the edge. Pixels
        // outside the radius are fully transparent.
        int alphaStep7of10 = rounded * 7 / 20;
        for (int i = 0; i < rounded; ++i) {
            for (int j = 0; j < rounded; ++j) {
                int index = i * rounded + j;
                double iCenter = j - center;
                double jCenter = i - center;
                double distance = Math.sqrt(iCenter * iCenter + jCenter * jCenter);

                int r1 = (pixels[index] >> 16) & 0xFF;
                int g1 = (pixels[index] >> 8) & 0xFF;
                int b1 = (pixels[index]) & 0xFF;

                int pixelAlpha;
                if (distance > radius) {//outside the circle
                    pixelAlpha = 0;
                } else if (!removeAntiAliasing) {
                    // For rounded = 200, the radius is 100 and the fade starts at 70. A pixel at
                    // distance 85 gets (15 / 30) * 255 = 127, and with alpha 128 it ends at 127 *
                    // 128 / 255 = 63.
                    int fade = distance > alphaStep7of10
                            ? (int) (((radius - distance) / ((double) radius - alphaStep7of10)) * 255)
                            : 255;
                    pixelAlpha = fade * alpha / 255;
                } else {
                    pixelAlpha = alpha;
                }
                // Keeps the source's red, green and blue but replaces its alpha channel entirely.
                pixels[index] = (pixelAlpha << 24) | (r1 << 16) | (g1 << 8) | b1;
            }
        }
        return Bitmap.createBitmap(pixels, 0, rounded, rounded, rounded, Bitmap.Config.ARGB_8888);
    }


    /**
     * crop image
     *
     * @param source        - bitmap image
     * @param factor        - scale image factor [0..1]
     * @return crop image
     */
    public static Bitmap cropImage(Bitmap source, float factor) {
        // Same centred crop and scale as createNewImage, but with no null check on source and no
        // alpha or fade: pixels are either opaque inside the circle or transparent outside it.
        int w = source.getWidth();
        int h = source.getHeight();
        int r = Math.min(w, h);
        if (r % 2 != 0) {
            r--;
        }

        Matrix matrix = new Matrix();
        matrix.preScale(factor, factor);
        Bitmap crop = Bitmap.createBitmap(source, r < w ? (w - r) / 2 : 0, r < h ? (h - r) / 2 : 0, r, r, matrix, false);
        if (!crop.equals(source)) {
            source.recycle();
        }

        int rounded = Math.min(crop.getWidth(), crop.getHeight());
        double center = ((double) rounded) / 2;
        int[] pixels = new int[rounded * rounded];
        crop.getPixels(pixels, 0, rounded, 0, 0, rounded, rounded);

        int radius = rounded / 2;
        for (int i = 0; i < rounded; ++i) {
            for (int j = 0; j < rounded; ++j) {
                int index = i * rounded + j;
                double iCenter = j - center;
                double jCenter = i - center;
                double distance = Math.sqrt(iCenter * iCenter + jCenter * jCenter);

                int r1 = (pixels[index] >> 16) & 0xFF;
                int g1 = (pixels[index] >> 8) & 0xFF;
                int b1 = (pixels[index]) & 0xFF;
                int alpha = 255;

                int maxRangeForAlpha0 = radius;
                if (distance > maxRangeForAlpha0) {//outside the circle
                    alpha = 0;
                }
                pixels[index] = (alpha << 24) | (r1 << 16) | (g1 << 8) | b1;
            }
        }
        return Bitmap.createBitmap(pixels, 0, rounded, rounded, rounded, Bitmap.Config.ARGB_8888);
    }

    /**
     * create square image
     *
     * @param source        - bitmap image
     * @param alpha         - alpha factor [0..255]
     * @param factor        - scale image factor [0..1]
     * @return square image
     */
    public static Bitmap createSquareImage(Bitmap source, int alpha, float factor) {
        if (source == null) {
            return null;
        }
        // Clamps alpha into 0 to 255 before it is placed in the top byte of each pixel.
        alpha = alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;

        int w = source.getWidth();
        int h = source.getHeight();
        int r = Math.min(w, h);
        if (r % 2 != 0) {
            r--;
        }

        Matrix matrix = new Matrix();
        matrix.preScale(factor, factor);
        Bitmap crop = Bitmap.createBitmap(source, r < w ? (w - r) / 2 : 0, r < h ? (h - r) / 2 : 0, r, r, matrix, false);
        if (!crop.equals(source)) {
            source.recycle();
        }

        int rounded = Math.min(crop.getWidth(), crop.getHeight());
        double center = ((double) rounded) / 2;
        int[] pixels = new int[rounded * rounded];
        crop.getPixels(pixels, 0, rounded, 0, 0, rounded, rounded);

        double sqrt2 = Math.sqrt(2);
        // The radius is the half-diagonal less 10 pixels, so only the corner tips become
        // transparent. For rounded = 200, (int) 282.84 / 2 - 10 = 131, while the edge midpoints
        // lie at a distance of 100 and stay visible.
        int radiusSquare = (int) (sqrt2 * (double) rounded) / 2 - 10;
        for (int i = 0; i < rounded; ++i) {
            for (int j = 0; j < rounded; ++j) {
                int index = i * rounded + j;
                double iCenter = j - center;
                double jCenter = i - center;
                double distance = Math.sqrt(iCenter * iCenter + jCenter * jCenter);

                int r1 = (pixels[index] >> 16) & 0xFF;
                int g1 = (pixels[index] >> 8) & 0xFF;
                int b1 = (pixels[index]) & 0xFF;

                int pixelAlpha = alpha;
                if (distance > radiusSquare) {//outside the visible area
                    pixelAlpha = 0;
                }
                pixels[index] = (pixelAlpha << 24) | (r1 << 16) | (g1 << 8) | b1;
            }
        }
        return Bitmap.createBitmap(pixels, 0, rounded, rounded, rounded, Bitmap.Config.ARGB_8888);
    }

    public static float convertDpToPx(float dp) {
        // Uses the system resources instead of a Context and rounds to the nearest pixel, so 1.5
        // dp at 240 dpi gives 2.25, which rounds to 2.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * class DateTime
     * <p/>
     * Date and time packed into a 32-bit value (year counted from 1980, seconds in 2-second steps).
     */
    public static class DateTime {
        /**
         * The year field stores years since START_YEAR in 7 bits, and seconds are stored divided
         * by SECOND_FACTOR.
         */
        public static final short SECOND_FACTOR = 2;
        public static final short START_YEAR = 1980;

        private short mYear;
        private short mMonth;
        private short mDay;
        private short mHour;
        private short mMinute;
        private short mSecond;

        public String getString() {
            return String.format(Locale.US,
                    "Year = %d Mon = %d Day = %d Hour = %d Minute = %d Second = %d",
                    mYear, mMonth, mDay, mHour, mMinute, mSecond);
        }

        public byte[] toByte() {
            return intToByteArray(toInt());
        }

        public int toInt() {
            int result = 0;

            // Layout of the packed word: bits 25 to 31 hold the year minus 1980, bits 21 to 24 the
            // month, bits 16 to 20 the day, bits 11 to 15 the hour, bits 5 to 10 the minute and
            // bits 0 to 4 the seconds divided by two. This is the inverse of parseDateTime.
            result |= ((mYear - START_YEAR) & 0x7F) << 25;
            result |= (mMonth & 0x0F) << 21;
            result |= (mDay & 0x1F) << 16;

            // Integer division drops odd seconds, so 21 seconds is stored as 10 and reads back as
            // 20.
            result |= mSecond / SECOND_FACTOR & 0x1F;
            result |= (mMinute & 0x3F) << 5;
            return result | ((mHour & 0x1F) << 11);//int value
        }
    }

    public static float convertCapacityFromByteToGB(long capacityByte) {
        // Divides by 2^30, so 2147483648 bytes gives 2.0.
        return capacityByte / 1073741824f;
    }
}
