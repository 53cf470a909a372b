package com.ralreno.oncon.data;

/**
 * One row of the transform table (TransformHelper): a phone number and its on/off switch.
 */
public class TransformData {

    public String phonenum;//电话号码
    public String onoroff;//开关状态

    public TransformData() {

    }
}
