/*
 * Static helpers for formatting and checking user input: amounts, times, phone numbers, access
 * codes and card numbers, plus payment references and images built from Base64 text. Amounts are
 * long values in ten-thousandths of the currency unit. parseAmount and normalizeAmount build them
 * from a whole field and a two-digit sub field, and formatAmount renders them back with the
 * localised separator and the configured currency. Failed checks throw AppException carrying a
 * message key. The only state is the application version string.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.Logger;
import sky.Strings;

/**
 * General text, number and date utilities.
 */
public final class TextUtil {

    /**
     * Empty until setAppVersion is called.
     */
    private static String appVersion = "";

    public static String maskCardNumber(String cardNumber) {
        String firstPart;
        // The first digit picks the label: 4 gives the "visa" string, 5 "masterCard", and anything
        // else "otherCard". The input needs at least four characters. For example,
        // "4111222233334444" becomes the visa label, then "-x-", then "4444".
        if (cardNumber.charAt(0) == '4') firstPart = Strings.getInstance().getString("visa"); else if (cardNumber.charAt(0) == '5') firstPart = Strings.getInstance().getString("masterCard"); else firstPart = Strings.getInstance().getString("otherCard");
        String lastStr = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        cardNumber = firstPart + "-x-" + lastStr;
        return cardNumber;
    }

    public static String formatTime(String timeStr) throws AppException {
        // Expects exactly four characters in HHMM form; only a leading zero of the hour is
        // dropped, so "0930" becomes "9:30" and "1205" stays "12:05". The characters are not
        // checked to be digits.
        if (timeStr.length() != 4) throw new AppException("errorBadlyFormatted", false, "");
        String hourStr = timeStr.substring(0, 2);
        String minuteStr = timeStr.substring(2);
        if (hourStr.charAt(0) == '0') hourStr = hourStr.substring(1);
        return hourStr + ":" + minuteStr;
    }

    public static void validatePhoneNumber(final String phone) throws AppException {
        // Only the length is checked against MIN_PHONE_LENGTH; the characters are not checked.
        if (phone.length() < AppConstants.MIN_PHONE_LENGTH) throw new AppException("errorPhoneNumberBad", false, "Util:1");
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Throw an exception if the password is not valid. The password must be at
     * least 6 character long, comprised only of alphanumerical character.
     * 
     * @param password
     * @throws AppException
     */
    public static void validateAccessCode(final String password) throws AppException {
        if (!isValidAccessCode(password)) {
            throw new AppException("errorInvalidAccessCode", false, "Util:2");
        }
    }

    public static boolean isValidAccessCode(final String password) {
        // Must be at least 6 characters -----------------------------------------------
        if (!hasMinimumLength(password)) {
            return false;
        }
        // Must not contain any invalid character-----------------------------------------------
        for (int i = 0; i < password.length(); i++) {
            final char c = password.charAt(i);
            // Only ASCII letters and digits pass, so accented letters, spaces and symbols make the
            // code invalid.
            if (!
                (
                    (c >= 'a' && c <= 'z') ||
                    (c >= 'A' && c <= 'Z') ||
                    (c >= '0' && c <= '9')
                )
            ) return false;
        }
        // All tests passed.
        return true;
    }

    public static boolean hasMinimumLength(final String password) {
        // Must be at least 6 characters -----------------------------------------------
        if (password.length() < 6) {
            return false;
        }
        return true;
    }

    /**
     * Return true if the String is a four-digit number.
     */
    public static boolean isFourDigits(final String value) {
        // The length is checked first, so the loop never reads past the end of a shorter string.
        if (value.length() != 4) return false;
        for (int i = 0; i < 4; i++) if (!Character.isDigit(value.charAt(i))) return false;
        return true;
    }

    /**
     * Formats a phone number to the MSISDN format ready to be communicated
     * from/to the server. The following cases are accepted:
     * +countrycode-mobilenumber, 00countrycode-mobilenumber,
     * 0mobilenumber and a plain mobile number of 8 to 10 digits; the last two
     * get the configured country code prepended.
     * 
     * Spaces, dots, parentheses and hyphens are accepted.
     * The "+" prefix will be automatically removed.
     */
    public static String normalizePhoneNumber(final String phone) {
        final String countryCode = AppConfig.getInstance().getCountryCode();
        final StringBuffer sb = new StringBuffer();
        char c;
        // Remove all spaces, dots, parentheses and the '-' character.
        for (int i = 0; i < phone.length(); i++) {
            c = phone.charAt(i);
            if (c != ' ' && c != '(' && c != ')' && c != '-' && c != '.') sb.append(c);
        }
        // "00" must be tested before "0". With country code 99: "+99 123-456" becomes "99123456",
        // "0099123" becomes "99123", "0123 4567" becomes "991234567", and the 8-digit "12345678"
        // becomes "9912345678". A 7-digit "1234567" is returned unchanged.
        String mobile = sb.toString();
        // Any other number is returned as it is.
        if (mobile.startsWith("+")) mobile = mobile.substring(1); else if (mobile.startsWith("00")) mobile = mobile.substring(2); else if (mobile.startsWith("0")) mobile = countryCode + mobile.substring(1); else if (mobile.length() == 8 || mobile.length() == 9 || mobile.length() == 10) mobile = countryCode + mobile;
        return mobile;
    }

    public static String formatAmount(long amount, boolean showSign) {
        Strings strings = Strings.getInstance();
        String sep = strings.getString("amountSeparator");
        String currency = AppConfig.getInstance().getCurrency();
        // Only a "." or "," separator passes; other separators throw IllegalArgumentException
        // instead of producing an amount.
        if (".,".indexOf(sep) == -1) throw new IllegalArgumentException("Illegal separator character: '" + sep + "'");
        // Adding 50 rounds to the nearest hundredth. For example, 123456 plus 50 is 123506, giving
        // whole part 12 and sub part (123506 − 120000) / 100 = 35, so "12.35". Likewise 9950
        // becomes 10000, giving "1.00".
        final long wholePart = (Math.abs(amount) + 50) / 10000;
        final long subPartTmp = (Math.abs(amount) + 50 - wholePart * 10000) / 100;
        String amountStr = String.valueOf(wholePart);
        // The sub part is padded to two digits: 35 stays "35", 7 becomes "07" and 0 becomes "00".
        if (subPartTmp > 9) {
            amountStr += (sep + String.valueOf(subPartTmp));
        } else if (subPartTmp > 0) {
            amountStr += (sep + '0' + String.valueOf(subPartTmp));
        } else {
            amountStr += (sep + "00");
        }
        // The absolute value is formatted, so the sign comes only from here; without showSign a
        // negative amount shows no minus.
        if (showSign) {
            amountStr = (amount >= 0 ? "+" : "-") + amountStr;
        }
        return amountStr + " " + currency;
    }

    public static String formatDateTime(long t, long tzOffset, boolean useOffset) {
        t /= 1000;

        Calendar rightCal;
        // With useOffset, the fields are read in GMT after adding the given offset, so they follow
        // that offset rather than the phone's zone; otherwise the phone's default zone is used.
        if (useOffset) {
            final TimeZone gmtZone = TimeZone.getTimeZone("GMT");
            rightCal = Calendar.getInstance(gmtZone);
            rightCal.setTime(new Date(t + tzOffset / 1000));
        } else {
            final TimeZone phoneTZ = TimeZone.getDefault();
            rightCal = Calendar.getInstance(phoneTZ);
            rightCal.setTime(new Date(t));
        }

        // Builds "yyyy-MM-dd HH:mm". Calendar months start at 0, hence the +1.
        return "" + rightCal.get(Calendar.YEAR) + "-" + twoDigits(rightCal.get(Calendar.MONTH) + 1) +
               "-" + twoDigits(rightCal.get(Calendar.DATE)) + " " + twoDigits(rightCal.get(Calendar.HOUR_OF_DAY)) +
               ":" + twoDigits(rightCal.get(Calendar.MINUTE));
    }

    private static final String twoDigits(final int num) {
        String str = num + "";

        // Values 0 to 9 get a leading zero; larger values are unchanged.
        if (num < 10) str = "0" + str;

        return str;
    }

    public static void validateSubAmount(final String sub) throws AppException {
        // An empty sub amount is allowed. Otherwise the value must parse as an integer from 0 to
        // 99. "5" passes, while "100" and "ab" both end in errorBadAmountString, and only the
        // parse failure is also logged.
        if ("".equals(sub)) return;
        try {
            final int subAmount = Integer.parseInt(sub);
            if (subAmount > 99 || subAmount < 0) throw new AppException("errorBadAmountString", false, "Util:4");
        } catch (final NumberFormatException nfe) {
            Logger.getInstance().log("sub amount error " + sub);
            throw new AppException("errorBadAmountString", false, "Util:4");
        }
    }

    public static void validateWholeAmount(String wholeAmount, String subAmount) throws AppException {
        try {
            // The sub field is zero-padded and an empty whole field becomes 0, as parseAmount
            // does. The value is in hundredths: "12" and "5" give 1205. 10e5 is 1,000,000, so the
            // largest amount accepted is 9999.99.
            if (subAmount.length() < 2) subAmount = "0" + subAmount;
            if (wholeAmount.length() <= 0) wholeAmount = "0";
            final long amount = Integer.parseInt(wholeAmount) * 100 + Integer.parseInt(subAmount);
            if (amount < 0 || amount >= 10e5) throw new AppException("errorBadAmountString", false, "Util.class:4");
        } catch (final NumberFormatException nfe) {
            Logger.getInstance().log("whole amount error: " + '\'' + wholeAmount + '.' + subAmount + '\'');
            throw new AppException("errorBadAmountString", false, "Util.class:4");
        }
    }

    public static Image decodeBase64Image(String base64String) {
        long start = System.currentTimeMillis();
        
        int padding = 0;
        if (base64String.endsWith("==")) {
            padding = 2;
        } else if (base64String.endsWith("=")) {
            padding = 1;
        }
        byte[] base64data = base64String.getBytes();
        // Three bytes per four characters, minus the padding: 8 characters ending in "==" give 6 −
        // 2 = 4 bytes. The input length must be a multiple of four, because the loop reads in
        // groups of four.
        byte[] buf = new byte[(base64data.length * 3) / 4 - padding];
        
        // Maps the standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') to 0–63; '=' and any
        // unlisted character read as 0.
        byte[] decoder = new byte[128];
        int i;
        
        int cnt = 0;
        for (i = 'A'; i <= 'Z'; ++i) {
            decoder[i] = (byte) (cnt++);
        }
        for (i = 'a'; i <= 'z'; ++i) {
            decoder[i] = (byte) (cnt++);
        }
        for (i = '0'; i <= '9'; ++i) {
            decoder[i] = (byte) (cnt++);
        }
        decoder['+'] = (byte) (cnt++);
        decoder['/'] = (byte) (cnt++);
        
        int b0, b1, b2, b3;
        byte o0, o1, o2;
        // Each group of four 6-bit values becomes three bytes. The second and third bytes are
        // written only when their input character is not '=', which keeps writes inside the
        // shortened buffer.
        for (i = 0, cnt = 0; i < base64data.length; i += 4, cnt += 3) {
            b0 = decoder[base64data[i]];
            b1 = decoder[base64data[i+1]];
            b2 = decoder[base64data[i+2]];
            b3 = decoder[base64data[i+3]];
            o0 = (byte) ((b0 << 2) | (b1 >> 4));
            o1 = (byte) ((b1 << 4) | ((b2 >> 2) & 0xf));
            o2 = (byte) (((b2 << 6) & 0xc0)|b3 & 0x3f);
            buf[cnt] = o0;
            if (base64data[i+2] != '=') {
                buf[cnt+1] = o1;
            }
            if (base64data[i+3] != '=') {
                buf[cnt+2] = o2;
            }
        }
        
        Logger.getInstance().log("Base64 decode time: " + (System.currentTimeMillis() - start) + " ms");
        
        return Image.createImage(buf, 0, buf.length);
    }

    public static ContentPanel createCenteredImage(Container parent, String imgStr) {
        Image img = TextUtil.decodeBase64Image(imgStr);
        // Placed at half the spare parent width, so the image is centred horizontally; an image
        // wider than the parent gets a negative x.
        return new ContentPanel(parent, new Drawable(img), (parent.getWidth() - img.getWidth()) / 2, 0, false, false, 0x14);
    }

    public static String[] split(String str, String delim) {
        Vector v = new Vector();
        int idx;
        // Each delimiter closes one piece, and the rest after the last delimiter is always added.
        // So split("a,,b", ",") gives "a", "", "b", and a string without the delimiter gives a
        // single element.
        while ((idx = str.indexOf(delim)) >= 0) {
            v.addElement(str.substring(0, idx));
            str = str.substring(idx + delim.length());
        }
        v.addElement(str);
        String[] res = new String[v.size()];
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); ++i) {
                res[i] = (String) v.elementAt(i);
            }
        }
        return res;
    }

    public static String stripPhonePrefix(String id) {
        // After removing "phone:", the country code is dropped only when at least seven characters
        // would remain, so a short number that merely begins with those digits keeps them.
        if (id.startsWith("phone:")) id = id.substring(6);
        // if the number starts with the country code, drop it
        if ((id.length() >= AppConfig.getInstance().getCountryCode().length() + 7) && id.startsWith(AppConfig.getInstance().getCountryCode())) id = id.substring(AppConfig.getInstance().getCountryCode().length());
        return id;
    }

    public static long parseAmount(final String amountWholeString, final String amountSubString) {
        // The fields are trimmed, the whole part defaults to "0" and the sub part is padded to two
        // digits. The result is in ten-thousandths: "12" and "5" give 12·10000 + 5·100 = 120500.
        // Non-numeric input throws NumberFormatException.
        String whole = amountWholeString.trim();
        if (whole.length() <= 0) whole = "0";
        String sub = amountSubString.trim();
        if (sub.length() == 1) sub = "0" + sub; else if (sub.length() == 0) sub = "00";
        Logger.getInstance().log("Whole: " + whole);
        Logger.getInstance().log("Sub: " + sub);
        long amount = Integer.parseInt(whole) * 10000 + Integer.parseInt(sub) * 100;
        return amount;
    }

    public static String normalizeAmount(final String amountWholeString, final String amountSubString) throws AppException {
        // may throw exceptions
        validateSubAmount(amountSubString);
        validateWholeAmount(amountWholeString, amountSubString);
        String amountStr;
        try {
            amountStr = String.valueOf(parseAmount(amountWholeString, amountSubString));
        } catch (Throwable t) {
            throw new AppException("errorBadAmountString", false, "");
        }
        return amountStr;
    }

    public static String buildTime(String hoursStr, String minutesStr) throws AppException {
        // Both fields must be non-empty. Then hours must be 0–23 and minutes 0–59, and a parse or
        // range failure becomes errorBadTimeString. "9" and "5" give "0905", the HHMM form that
        // formatTime reads.
        if (minutesStr.length() <= 0 || hoursStr.length() <= 0) {
            throw new AppException("notAllFieldsFilled", false, "");
        }
        try {
            // Ensure the two fields are in the valid ranges.
            final int hoursInt = Integer.parseInt(hoursStr);
            final int minutesInt = Integer.parseInt(minutesStr);
            if (hoursInt < 0 || hoursInt > 23) throw new IllegalArgumentException();
            if (minutesInt < 0 || minutesInt > 59) throw new IllegalArgumentException();
        } catch (Throwable t) {
            throw new AppException("errorBadTimeString", false, "");
        }
        if (minutesStr.length() < 2) minutesStr = "0" + minutesStr;
        if (hoursStr.length() < 2) hoursStr = "0" + hoursStr;
        return hoursStr + minutesStr;
    }

    public static String generateReference() {
        // Uses the current local time. The reference is 14 characters interleaving year, day,
        // hour, minute, month and second digits, then a random part padded to six characters, then
        // two check digits.
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1) month = "0" + month;
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) day = "0" + day;
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (hour.length() == 1) hour = "0" + hour;
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        if (minute.length() == 1) minute = "0" + minute;
        String seconds = String.valueOf(calendar.get(Calendar.SECOND));
        if (seconds.length() == 1) seconds = "0" + seconds;
        String refTop = "" + year.charAt(0) + day.charAt(1) + year.charAt(1) + hour.charAt(0) + year.charAt(2) + hour.charAt(1) + year.charAt(3) + minute.charAt(0) + month.charAt(0) + minute.charAt(1) + month.charAt(1) + seconds.charAt(0) + day.charAt(0) + seconds.charAt(1);
        String refMiddle = MathUtil.randomInt(1000000) + "";
        while (refMiddle.length() < 6) {
            refMiddle = '0' + refMiddle;
        }
        String refNum = refTop + refMiddle;
        // Holds only when the year has four digits and the random part has exactly six characters.
        if (refNum.length() != 20) throw new IllegalArgumentException();
        final int[] weights = { 9, 2, 8, 3, 7, 4, 6, 5, 2, 9, 3, 8, 4, 7, 5, 6, 9, 2, 8, 3 };
        int sum = 0;
        for (int i = 0; i < refNum.length(); i++) {
            sum += (refNum.charAt(i) - '0') * weights[i];
        }
        // Each digit is multiplied by its position's weight and the sum is taken mod 99, giving 0
        // to 98. The result is appended as two digits (7 becomes "07"), so a reference has 22
        // characters.
        final int checksum = sum % 99;
        if (checksum < 10) {
            return refNum + "0" + checksum;
        } else {
            return refNum + checksum;
        }
    }

    public static boolean isValidCardNumber(final String cardnumber) {
        // A null value, or fewer than 13 or more than 16 characters, is rejected before any digit
        // is read.
        if (cardnumber == null || cardnumber.length() < 13 || cardnumber.length() > 16) return false;
        String cardStr = cardnumber;
        while (cardStr.length() < 16) {
            // Pad 14+13-digit cards to 16 digits, so that the checks in the remaining of this Method are identical for all cards.
            cardStr = "0" + cardStr;
        }
        int n = 0;
        int sumdigits = 0;
        for (int i = 0; i < cardStr.length(); i++) {
            // Luhn check: Double every second digit (starting from the right), then add up the individual digits.
            n = cardStr.charAt(i) - 48;
            // Any character that is not a digit rejects the number.
            if (n < 0 || n > 9) return false;
            // After padding to 16, the even indices are every second digit counting leftwards from
            // the second-to-last. A doubled 7 gives 14, which adds 1 + 4 = 5.
            n *= (i % 2) == 0 ? 2 : 1;
            sumdigits = sumdigits + (n / 10) + (n % 10);
        }
        // Valid only when the digit sum is a multiple of 10.
        if ((sumdigits % 10) == 0) return true; else return false;
    }
}
