/*
 * Serializable wrapper around a list of app groups; the list starts null, not empty.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreCustomBean implements Serializable {

    private static final long serialVersionUID = 3821557366652906245L;
    public ArrayList<MoreFragmentAppGroupData> moreFragmentAppGroupDatas = null;

}
