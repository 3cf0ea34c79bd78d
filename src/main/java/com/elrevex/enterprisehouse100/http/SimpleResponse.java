/*
 * Response envelope with only a code and message, for replies that carry no payload.
 */
package com.elrevex.enterprisehouse100.http;

public class SimpleResponse extends BaseBean {
    public int              code;
    public String           message;

    @Override
    public String toString() {
        return "ResultResponse{" +
                "\n\tcode=" + code +
                "\n\tmessage='" + message + '\'' +
                "\n}";
    }

    /**
     * Copies code and message into a raw ResultResponse; data, error and page stay null.
     */
    public ResultResponse toResultResponse() {
        ResultResponse response = new ResultResponse();
        response.code = code;
        response.message = message;
        return response;
    }
}
