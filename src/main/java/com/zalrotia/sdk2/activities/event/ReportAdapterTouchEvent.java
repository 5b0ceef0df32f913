package com.zalrotia.sdk2.activities.event;

/**
 * Posted when a report list row or screen background is touched, so the host can drop the keyboard.
 */
public class ReportAdapterTouchEvent {
}
