/*
 * Holds a sign-in result: the base status and message plus whether the user is signed in. Values
 * are built through a Builder whose overrides keep chained calls typed as SignInRes.Builder.
 */
package elberex.whitedaymobile.sdk.response;

public class SignInRes extends NativeRes
{
    public boolean IsSignIn;


    /**
     * IsSignIn is false when the builder never sets it.
     */
    public SignInRes(Builder builder)
    {
        super(builder.statusCode, builder.message);
        IsSignIn = builder.isSignIn;
    }

    public static Builder Builder()
    {
        return new Builder();
    }

    public static class Builder extends NativeRes.Builder
    {
        public boolean isSignIn;

        public Builder result(int statusCode)
        {
            super.result(statusCode);
            return this;
        }

        public Builder message(String message)
        {
            super.message(message);
            return this;
        }

        public Builder isSignIn(boolean isSignIn)
        {
            this.isSignIn = isSignIn;
            return this;
        }

        public SignInRes build()
        {
            return new SignInRes(this);
        }
    }
}
