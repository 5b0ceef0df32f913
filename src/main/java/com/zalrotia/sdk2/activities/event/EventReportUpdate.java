package com.zalrotia.sdk2.activities.event;

/**
 * Posted by the report screens and adapters when the selection, order, titles or answers change; the report activity refreshes its controls.
 */
public class EventReportUpdate {
}
