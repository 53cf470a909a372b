/*
 * Formats amounts with grouped digits and extracts the last four characters of a string.
 */
package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 格式化工具
 */

public class MoneyFormat {

    /**
     * 格式化金额，每三位逗号隔开
     * @param num  原始数值
     * @return   以逗号每隔三位分割
     */
    public static String format(double num) {
        return NumberFormat.getInstance(Locale.CHINA).format(num);
    }


    /**
     * 获取最后4位
     * @param string  字符串
     * @return   最后四位
     */
    public static String lastFourChars(String string){
        // Strings shorter than four characters make substring throw; "12345678" gives "5678".
        return string.substring(string.length()-4,string.length());
    }
}
