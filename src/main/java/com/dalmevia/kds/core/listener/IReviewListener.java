/*
 * Callback invoked when rating finishes, telling whether the review dialog was shown.
 */
package com.dalmevia.kds.core.listener;

public interface IReviewListener {
    /**
     * 评分完成
     */
    void OnReviewCompleteListener(boolean isShowReviewDialog);
}
