package com.dalmevia.kds.core.listener;

/**
 * 欧洲个人数据保护
 *
 * */
public interface GdprListener {
    /**
     * 是否同意权限
     *
     * */
    void OnGdprAgreeHandler(boolean isAgree);
}
