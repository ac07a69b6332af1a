package com.google.android.gms.games;

/**
 * Stand-in for the games library's sign-in answer.
 */
public class AuthenticationResult
{
    private final boolean _isAuthenticated;

    AuthenticationResult(boolean isAuthenticated)
    {
        _isAuthenticated = isAuthenticated;
    }

    public boolean isAuthenticated()
    {
        return _isAuthenticated;
    }
}
