package com.evlaria.swarovski.debug.wxapi;

/**
 * Inherits all behavior from com.evlaria.swarovski.WXEntryActivity unchanged.
 */
public class WXEntryActivity extends com.evlaria.swarovski.WXEntryActivity {
}
