package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's offer record: only the id that HookListLayout reads.
 */
final class v {
    long a;
}
