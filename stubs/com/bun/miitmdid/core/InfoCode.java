// Stand-in for MSA OAID's InfoCode: the result code InitSdk gives when the device has no MSA service.
package com.bun.miitmdid.core;

public class InfoCode {
    // One of the codes MSAHelper answers with an empty supplier.
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
}
