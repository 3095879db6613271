// Stand-in for Play In-App Review's ReviewInfo: the ticket requestReviewFlow hands to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
