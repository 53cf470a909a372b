package unnamed;

import java.util.regex.Pattern;

/**
 * The same string helpers as StringUtils2, which it extends, plus the checks and display forms
 * that only these callers use.
 */
public class StringUtils extends StringUtils2 {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /** 中国大陆手机号（可带 +86/0086 前缀） */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(formatMobile(s)).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** 本地图片路径：去掉 "file://" 前缀，null 得 "" */
    public static String convertPath(String path) {
        return toLocalPath(path);
    }

    public static String toPinyin(String s) {
        return isEmpty(s) ? "" : PinyinUtils.toPinyin(s);
    }

    /**
     * 姓名脱敏：两个字的只显示末字，更长的保留首尾，如 "张三丰" 得 "张*丰"。
     */
    public static String maskName(String name) {
        String s = normalize(name);
        if (s.length() <= 1) {
            return s;
        }
        if (s.length() == 2) {
            return "*" + s.charAt(1);
        }
        StringBuilder sb = new StringBuilder().append(s.charAt(0));
        for (int i = 1; i < s.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(s.charAt(s.length() - 1)).toString();
    }

    /** 首页显示的号码：去掉中国国家码和分隔符 */
    public static String transferHomeShown(String key) {
        return formatMobile(key);
    }

    public static String formatForDisplay(String s) {
        return nullToEmpty(s);
    }
}
