// Stand-in for the Kernal plate-recognition SDK's settings record.
package com.kernal.plateid;

public class PlateCfgParameter {
    public int armpolice, armpolice2, embassy, individual, nOCR_Th, nPlateLocate_Th, onlylocation;
    public int tworowyellow, tworowarmy, onlytworowyellow, tractor, bIsNight, newEnergy, consulate;
    public int bRotate, left, right, top, bottom, bOutputSingleFrame;
    public String szProvince = "";
}
