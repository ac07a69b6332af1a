package com.google.android.vending.licensing;

/**
 * Stand-in for LVL's strict policy, which allows only a licence the server grants.
 */
public class StrictPolicy implements Policy
{
}
