package com.tencent.imsdk.notice.db;

/**
 * A notice as the local database holds it.
 */
public class NoticeDBModel {
}
