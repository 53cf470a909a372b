/*
 * Serializable pair holding a language's short and full name.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class LanguageData implements Serializable {
    public String languageAbbreviation;//语言简写
    public String languageFullName;//语言全名
}
