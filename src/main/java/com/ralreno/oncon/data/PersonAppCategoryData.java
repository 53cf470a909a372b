/*
 * Serializable app category whose name and id default to empty strings; its list stays null until
 * assigned.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonAppCategoryData implements Serializable {

    public static final long serialVersionUID = 1L;
    
    public String categoryName = "";
    public String categoryId = "";
    public ArrayList<PersonAppData> list = null;

}
