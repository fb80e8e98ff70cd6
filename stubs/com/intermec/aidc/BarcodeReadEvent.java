// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

public class BarcodeReadEvent {

    private final String deviceId, barcodeData, symbolgyId, symbologyName, udsi, aim, codeMark, timestamp;

    public BarcodeReadEvent(String deviceId, String barcodeData, String symbolgyId, String symbologyName,
                            String udsi, String aim, String codeMark, String timestamp) {
        this.deviceId = deviceId;
        this.barcodeData = barcodeData;
        this.symbolgyId = symbolgyId;
        this.symbologyName = symbologyName;
        this.udsi = udsi;
        this.aim = aim;
        this.codeMark = codeMark;
        this.timestamp = timestamp;
    }

    public String getDeviceId() { return deviceId; }

    public String getBarcodeData() { return barcodeData; }

    public String getSymbolgyId() { return symbolgyId; }

    public String getSymbologyName() { return symbologyName; }

    public String getUdsi() { return udsi; }

    public String getAim() { return aim; }

    public String getCodeMark() { return codeMark; }

    public String getTimestamp() { return timestamp; }
}
