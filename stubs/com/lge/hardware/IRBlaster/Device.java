// Stand-in for the LG phone's IR blaster SDK: a device the blaster knows.
package com.lge.hardware.IRBlaster;

public class Device {
    public final int Id;
    public final String DeviceTypeName;
    public final String Brand;

    public Device(int id, String deviceTypeName, String brand) {
        Id = id;
        DeviceTypeName = deviceTypeName;
        Brand = brand;
    }
}
