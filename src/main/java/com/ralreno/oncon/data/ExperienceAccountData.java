/*
 * Serializable account profile holding a headImage int together with name, accountName, title and
 * accountPassword strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class ExperienceAccountData implements Serializable{
    private static final long serialVersionUID = -3348211866298484972L;

    public int headImage;
    public String name;
    public String accountName;
    public String title;
    public String accountPassword;
}
