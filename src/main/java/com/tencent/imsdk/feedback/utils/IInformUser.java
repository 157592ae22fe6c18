/*
 * Single-method callback: implementers supply informUser, which takes no arguments and returns
 * nothing.
 */
package com.tencent.imsdk.feedback.utils;

public interface IInformUser {
    void informUser();
}
