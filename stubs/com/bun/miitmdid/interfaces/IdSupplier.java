// Stand-in for MSA OAID's IdSupplier: whether ids are supported and the OAID/VAID/AAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
