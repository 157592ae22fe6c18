package com.tencent.imsdk;

/**
 * Result codes of the SDK. SUCCESS is 1: replies and results compare their code with 1 and with SUCCESS alike.
 */
public class IMErrorDef {
    /**
     * Codes start at 1, so a code left at 0 is never SUCCESS.
     */
    public static final int SUCCESS = 1;
    public static final int SYSTEM = 2;
    public static final int NOLOGIN = 3;
    public static final int NETWORK = 4;
    public static final int NOPACKAGE = 5;

    /**
     * The name of a code. Any code outside 1 to 5 gives "UNKNOWN".
     */
    public static String getErrorString(int code) {
        switch (code) {
            case SUCCESS:
                return "SUCCESS";
            case SYSTEM:
                return "SYSTEM";
            case NOLOGIN:
                return "NOLOGIN";
            case NETWORK:
                return "NETWORK";
            case NOPACKAGE:
                return "NOPACKAGE";
            default:
                return "UNKNOWN";
        }
    }
}
