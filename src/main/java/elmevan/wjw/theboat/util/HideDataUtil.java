package elmevan.wjw.theboat.util;

/**
 * Masks private numbers for display.
 */
public class HideDataUtil {

    /**
     * Keeps only the last 4 digits of a bank card number, e.g. "6222020200112233445" becomes
     * "**** **** **** 3445". Numbers of 4 digits or fewer are returned as they are.
     */
    public static String hideCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
