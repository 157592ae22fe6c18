package com.tencent.imsdk.feedback.base;

/**
 * What an unread-message query hands to its listener.
 */
public class IMFeedbackResult {
}
