/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.imsdk.feedback.utils;

public class ProgressDialog {
}
