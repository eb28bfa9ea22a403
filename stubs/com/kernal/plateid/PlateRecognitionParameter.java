// Stand-in for the Kernal plate-recognition SDK's per-image request.
package com.kernal.plateid;

public class PlateRecognitionParameter {
    public int width, height;
    public String devCode;
    public byte[] picByte;
    public PlateCfgParameter plateIDCfg = new PlateCfgParameter();
}
