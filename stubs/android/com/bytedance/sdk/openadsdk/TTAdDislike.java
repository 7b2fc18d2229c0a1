/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTAdDislike (not the vendor's code): the "not interested"
 * callback of an express ad. The plain stand-in calls it when the ad's close mark is tapped.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
