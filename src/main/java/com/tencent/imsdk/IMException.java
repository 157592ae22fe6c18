package com.tencent.imsdk;

/**
 * An SDK error: its result code (an IMErrorDef value) and a message.
 */
public class IMException extends Exception {
    public final int errorCode;

    /**
     * The message is the code's name; for example, 4 gives "NETWORK".
     */
    public IMException(int errorCode) {
        this(errorCode, IMErrorDef.getErrorString(errorCode));
    }

    public IMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * A message alone is a SYSTEM error.
     */
    public IMException(String message) {
        this(IMErrorDef.SYSTEM, message);
    }
}
