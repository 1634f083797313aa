package com.dradania;

class HttpConstants {
    /**
     * Used as the connect and read timeouts, in milliseconds.
     */
    static final int CONNECT_TIMEOUT = 10000;            // タイムアウト10秒
    static final String HTTP_TIMEOUT = "timeout";        // タイムアウトメッセージ
}
