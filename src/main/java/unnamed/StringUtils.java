package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：空值处理、号码规范化、显示格式化。
 */
public class StringUtils {

    private static final Pattern RESOURCE_NAME = Pattern.compile("[a-z_][a-z0-9_]*");

    // ------------------------------------------------------------------
    // 空值判断
    // ------------------------------------------------------------------

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** 空、空白或字符串 "null" */
    public static boolean isNull(String s) {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    // ------------------------------------------------------------------
    // null 转空串
    // ------------------------------------------------------------------

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    public static String safeText(String s) {
        return nullToEmpty(s);
    }

    public static String orEmpty(String s) {
        return nullToEmpty(s);
    }

    public static String valueOrEmpty(String s) {
        return nullToEmpty(s);
    }

    public static String toText(String s) {
        return nullToEmpty(s);
    }

    public static String toDisplayText(String s) {
        return nullToEmpty(s);
    }

    public static String formatText(String s) {
        return nullToEmpty(s);
    }

    public static String formatTitle(String s) {
        return nullToEmpty(s).trim();
    }

    public static String formatName(String s) {
        return nullToEmpty(s).trim();
    }

    public static String formatUsername(String s) {
        return nullToEmpty(s).trim();
    }

    public static String toComparable(String s) {
        return nullToEmpty(s);
    }

    /** Any object as text; null gives "". */
    public static String toSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    /** null 转空串并去掉首尾空白 */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static String trim(String s) {
        return normalize(s);
    }

    /** 搜索关键字：null 转空串并去掉首尾空白 */
    public static String trimKeyword(String s) {
        return normalize(s);
    }

    public static String toOrgId(String s) {
        return normalize(s);
    }

    /** 去掉所有空白字符 */
    public static String stripWhitespace(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "");
    }

    // ------------------------------------------------------------------
    // 长度
    // ------------------------------------------------------------------

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static int getLength(CharSequence s) {
        return length(s);
    }

    /**
     * 微博字数：汉字等全角字符算 1 个，两个半角字符算 1 个（向上取整）。
     */
    public static int calcTextLength(String s) {
        if (s == null) {
            return 0;
        }
        int half = 0;
        for (int i = 0; i < s.length(); i++) {
            half += s.charAt(i) < 128 ? 1 : 2;
        }
        return (half + 1) / 2;
    }

    // ------------------------------------------------------------------
    // 号码
    // ------------------------------------------------------------------

    /**
     * 去掉号码中的空格、横线、括号，以及中国的国家码前缀（+86、0086、86 加 11 位手机号）。
     * 其它国家码中的 "+" 写成 "00"。
     */
    public static String formatMobile(String mobile) {
        String s = cleanPhoneNumber(mobile);
        if (s.startsWith("+86")) {
            s = s.substring(3);
        } else if (s.startsWith("0086")) {
            s = s.substring(4);
        } else if (s.startsWith("86") && s.length() == 13 && s.charAt(2) == '1') {
            s = s.substring(2);
        } else if (s.startsWith("+")) {
            s = "00" + s.substring(1);
        }
        return s;
    }

    /** 去掉号码中的空格、横线和括号 */
    public static String cleanPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c != ' ' && c != '-' && c != '(' && c != ')' && c != '\u00a0' && c != '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 通讯录中的号码：只去掉分隔符，保留国家码 */
    public static String formatPhoneNumber(String number) {
        return cleanPhoneNumber(number);
    }

    public static String formatSearchNumber(String number) {
        return formatMobile(number);
    }

    public static String formatEmployeeMobile(String number) {
        return formatMobile(number);
    }

    public static String formatNumber(String number) {
        return formatMobile(number);
    }

    public static String normalizeMobile(String number) {
        return formatMobile(number);
    }

    public static String normalizePhone(String number) {
        return formatMobile(number);
    }

    public static String normalizeNumber(String number) {
        return formatMobile(number);
    }

    public static String normalizeKey(String number) {
        return formatMobile(number);
    }

    public static String toHeadMobile(String number) {
        return formatMobile(number);
    }

    public static String toChatAccount(String number) {
        return formatMobile(number);
    }

    /** 联系人/聊天 id：同 formatMobile */
    public static String normalizeId(String id) {
        return formatMobile(id);
    }

    public static String toNicknameKey(String number) {
        return formatMobile(number);
    }

    /** 公众号的 id 以 "gz" 开头 */
    public static boolean isPublicAccountId(String id) {
        return id != null && id.startsWith("gz");
    }

    // ------------------------------------------------------------------
    // 其它格式
    // ------------------------------------------------------------------

    /**
     * 通讯录排序键的索引字母：首字符为字母时取其大写，否则为 "#"。
     */
    public static String getSortIndex(String sortKey) {
        if (isBlank(sortKey)) {
            return "#";
        }
        char c = Character.toUpperCase(sortKey.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * 时间选择器给出的时间只保留 "HH:mm"，如 "2015-01-02 08:30:00" 得 "08:30"。
     */
    public static String toTimeString(String time) {
        String s = normalize(time);
        int space = s.lastIndexOf(' ');
        if (space >= 0) {
            s = s.substring(space + 1);
        }
        String[] parts = s.split(":");
        if (parts.length >= 2) {
            return pad2(parts[0]) + ":" + pad2(parts[1]);
        }
        return s;
    }

    private static String pad2(String s) {
        return s.length() == 1 ? "0" + s : s;
    }

    /**
     * 语音时长（秒）：不足一分钟为 "8\""，否则为 "1'05\""。
     */
    public static String formatDuration(int seconds) {
        if (seconds < 60) {
            return seconds + "\"";
        }
        int s = seconds % 60;
        return (seconds / 60) + "'" + (s < 10 ? "0" + s : String.valueOf(s)) + "\"";
    }

    /**
     * 毫秒时间戳显示为 "yyyy-MM-dd HH:mm"；其它文本原样返回。
     */
    public static String formatTime(String time) {
        String s = normalize(time);
        if (s.length() > 0 && s.matches("\\d{10,13}")) {
            long millis = Long.parseLong(s);
            if (s.length() == 10) {
                millis *= 1000L;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
        }
        return s;
    }

    /** 去掉搜索词首尾空白和单引号 */
    public static String formatSearchText(String s) {
        return normalize(s).replace("'", "");
    }

    /**
     * 扩展消息字段里的文本：去掉协议分隔符 "|||"、"@@@" 和换行。
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("|||", " ").replace("@@@", " ").replace("\r", "").replace("\n", " ");
    }

    public static String formatForMessage(String s) {
        return escape(s);
    }

    /** UTF-8 URL 编码，null 得 "" */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String encode(String s) {
        return urlEncode(s);
    }

    /** 是否可作为 raw/drawable 资源名 */
    public static boolean isResourceName(String s) {
        return s != null && RESOURCE_NAME.matcher(s).matches();
    }

    /** 去掉 "file://" 前缀，得到本地路径 */
    public static String toLocalPath(String path) {
        String s = nullToEmpty(path);
        return s.startsWith("file://") ? s.substring("file://".length()) : s;
    }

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
