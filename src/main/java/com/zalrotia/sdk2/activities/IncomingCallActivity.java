package com.zalrotia.sdk2.activities;

/**
 * The app's incoming call screen (LvgConf.setIncomingCallEnabled).
 */
public class IncomingCallActivity extends LvgIncomingCallActivity {
}
