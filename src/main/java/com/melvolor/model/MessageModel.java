package com.melvolor.model;

/**
 * The common reply of the server: a type ("SUCCESS", "error", "ERROR-BUSSINESS"), an HTTP-like
 * status code and a list of messages. Error checks in ResponseParser read this shape from every
 * response before the specific model is parsed.
 */
public class MessageModel {
    /**
     * The listed values differ in case ("SUCCESS", "error"), so each must be matched exactly as
     * spelled.
     */
    private String type;
    /**
     * 0 when the reply has no status code.
     */
    private int statusCode;
    /**
     * Null when the reply carries none; callers mostly show the first one.
     */
    private String[] messages;

    public String getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String[] getMessages() {
        return messages;
    }
}
