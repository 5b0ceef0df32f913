package com.zalrotia.sdk2.activities;

/**
 * The claim screen of the standard (non Focus) UI; it shows the same screen.
 */
public class OldSelfServiceMainActivity extends SelfServiceMainActivity {
}
