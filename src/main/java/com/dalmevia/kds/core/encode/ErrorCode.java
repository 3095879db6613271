/*
 * Holds integer error codes as public constants: 1801 to 1804 cover empty or invalid requests,
 * invalid responses and signature failures, and 1900 covers network requests.
 */
package com.dalmevia.kds.core.encode;

public class ErrorCode {

    private static final long serialVersionUID = -1679458253208555786L;

    public final static int PARAMETER_EMPTY = 1801; // 请求参数不可为空

    public final static int PARAMETER_INVALID = 1802; // 请求数据非法

    public final static int RESPONSE_DATA_INVALID = 1803; // 返回数据非法

    public final static int MAKE_SIGNATURE_ERROR = 1804; // 签名错误

    public final static int NETWORK_ERROR = 1900; // 网络请求错误


}
