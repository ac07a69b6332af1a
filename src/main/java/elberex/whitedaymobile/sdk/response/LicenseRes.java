/*
 * Holds a license check result: the base status and message plus Iat, an app-specific user ID and
 * a package name. Values are set through a Builder whose result and message overrides keep the
 * chain typed as LicenseRes.Builder.
 */
package elberex.whitedaymobile.sdk.response;

public class LicenseRes extends NativeRes
{
    public int Iat;
    public String AppSpecificUserId;
    public String PackageName;

    /**
     * Takes every value from the builder; unset fields arrive as 0 or null.
     */
    public LicenseRes(Builder builder)
    {
        super(builder.statusCode, builder.message);
        Iat = builder.iat;
        AppSpecificUserId = builder.appSpecificUserId;
        PackageName = builder.packageName;
    }

    public static Builder Builder()
    {
        return new Builder();
    }

    public static class Builder extends NativeRes.Builder
    {
        public int iat;
        public String appSpecificUserId;
        public String packageName;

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

        public Builder iat(int iat)
        {
            this.iat = iat;
            return this;
        }

        public Builder appSpecificUserId(String appSpecificUserId)
        {
            this.appSpecificUserId = appSpecificUserId;
            return this;
        }

        public Builder packageName(String packageName)
        {
            this.packageName = packageName;
            return this;
        }

        /**
         * Creates a new LicenseRes on each call from the builder's current values, so later setter
         * calls do not change responses already built.
         */
        public LicenseRes build()
        {
            return new LicenseRes(this);
        }
    }
}
