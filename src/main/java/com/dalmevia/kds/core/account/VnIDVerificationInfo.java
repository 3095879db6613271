package com.dalmevia.kds.core.account;

import java.io.Serializable;

/**
 * The real-name (VN ID) verification state the passport server sends with the user: status 0
 * means none, data is a JSON string (with "passFlag").
 */
public class VnIDVerificationInfo implements Serializable {
    /**
     * A fixed serial version, so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private int status;
    private String msg = "";
    private String data = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    /**
     * msg and data start empty; a null passed to a setter replaces that.
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "VnIDVerificationInfo{status=" + status + ", msg='" + msg + "', data='" + data + "'}";
    }
}
