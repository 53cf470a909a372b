package unnamed;

import java.io.Serializable;

/**
 * One button of a skin page: where it sits in the title or tab bar, what it shows, and what it
 * opens when tapped. Handed between screens in the "skinparserbuttonbean" extra.
 */
public class SkinButtonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 按钮键 */
    public String key;
    /** 按钮名称 */
    public String name;
    /** 标题 */
    public String title;
    /** 标题字符串资源名 */
    public String titleResName;
    /** 打开内容的类型：链接、轻应用、weex应用 */
    public String type;
    /** 链接类型 */
    public String linkType;
    /** 动作类型 */
    public String actionType;
    /** 页面类型 */
    public String pageType;
    /** 目标页面 */
    public String page;
    /** 位置：左或右 */
    public String position;
    /** 标题栏中的槽位 */
    public String slot;
    /** 链接地址 */
    public String url;
    /** 轻应用id */
    public String webapp;
    /** weex应用id */
    public String appId;
    /** 业务对象 */
    public String bizObject;
    /** 附加参数 */
    public String extra;
    /** 打开后应用的皮肤页 */
    public String skinPage;
    /** 皮肤名称 */
    public String skinName;
    /** 每次显示时是否刷新 */
    public boolean needRefresh;
}
