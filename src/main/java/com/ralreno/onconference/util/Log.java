package com.ralreno.onconference.util;

import unnamed.Logger;

/**
 * 会议模块的日志，输出与过滤同 Logger。
 */
public class Log extends Logger {

    public static final String TAG = "onconference";
}
