/*
 * Immutable pair of an integer code and a message, set once in the constructor and read through
 * getters.
 */
package com.dalmevia.kds.core.base;

public class CodeMessage {
    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public CodeMessage(int code, String message) {
        Code = code;
        Message = message;
    }

}
