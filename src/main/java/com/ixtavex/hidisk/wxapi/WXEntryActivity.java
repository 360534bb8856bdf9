/*
 * Declares an empty class with no fields or methods.
 */
package com.ixtavex.hidisk.wxapi;

public class WXEntryActivity {
}
