// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

public class SymbologyException extends Exception {

    public String getErrorMessage() {
        return getMessage();
    }
}
