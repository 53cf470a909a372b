/*
 * Serializable category record holding an id, a name and an update time, all as strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class CategoryData implements Serializable {
    public static final long serialVersionUID = -9220057025142040497L;
    public String id;
    public String name;
    public String updTime;

    public CategoryData() {
    }

}
