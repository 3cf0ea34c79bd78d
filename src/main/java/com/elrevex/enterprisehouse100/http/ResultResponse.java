/*
 * Generic response envelope holding a status code, message, error text, a payload of type T and
 * paging details; toString prints only code, message and data.
 */
package com.elrevex.enterprisehouse100.http;

public class ResultResponse<T> extends BaseBean {
    public int              code;
    public String           message;
    public String           error;
    public T                data;
    public page             page;

    @Override
    public String toString() {
        return "ResultResponse{" +
                "\n\tcode=" + code +
                "\n\tmessage='" + message + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
