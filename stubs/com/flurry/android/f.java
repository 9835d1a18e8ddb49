package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's event record that HookListLayout hands to each row: an event kind and the id of the
 * catalog activity.
 */
final class f {

    final byte kind;

    final long activityId;

    f(final byte kind, final long activityId) {
        this.kind = kind;
        this.activityId = activityId;
    }
}
