package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 标题栏中间下拉菜单的一项，经 Intent 的 "listobj" 传给弹出窗口。
 */
public class TitleTopCenterData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
}
