// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReader {

    private static final List<BarcodeReader> OPEN_READERS = new ArrayList<>();

    private final List<BarcodeReadListener> listeners = new ArrayList<>();

    public BarcodeReader() throws BarcodeReaderException, SymbologyException, SymbologyOptionsException {
        OPEN_READERS.add(this);
    }

    public void addBarcodeReadListener(BarcodeReadListener listener) {
        listeners.add(listener);
    }

    public void close() {
        OPEN_READERS.remove(this);
    }

    /** The device's scan: hands the read to the listeners of every reader still open. */
    public static void scan(BarcodeReadEvent event) {
        for (BarcodeReader reader : new ArrayList<>(OPEN_READERS)) {
            for (BarcodeReadListener listener : reader.listeners) {
                listener.barcodeRead(event);
            }
        }
    }
}
