// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

public class BarcodeReaderException extends Exception {

    private final int errorCode;

    public BarcodeReaderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
