package com.google.android.vending.licensing;

/**
 * Stand-in for LVL's licence policy: the refusal code the stand-in checker gives.
 */
public interface Policy
{
    int NOT_LICENSED = 0x0231;
}
