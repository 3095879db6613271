package com.dalmevia.kds.core.listener;

/**
 * 公告监听
 * **/
public interface OnNoticeListener {
    /**
     * 返回公告
     *
     * @param notice 公告
     * **/
    void onNotice(String notice);
}
