/*
 * Holds only a reply's code and message; nothing here assigns them, so both stay null unless
 * written from outside.
 */
package com.elrevex.enterprisehouse100.http;

/**
 * A reply that carries only its status; code "0" means success.
 */
public class ResultBean extends BaseBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
