/*
 * Bare pair of an email address and its type string.
 */
package com.ralreno.oncon.data;

public class EmailData {
    public String email;
    public String type;
}
