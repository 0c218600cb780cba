// Stand-in for Umeng social's error type (the stand-in sign-in never fails).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
