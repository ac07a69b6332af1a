/*
 * Holds a startup result: the base status and message plus a device ID, a country and a phone
 * number. Values are set through a chained Builder whose result and message overrides return
 * StartupRes.Builder.
 */
package elberex.whitedaymobile.sdk.response;

public class StartupRes extends NativeRes
{
    public String DeviceID;
    public String Country;
    public String PhoneNumber;


    /**
     * Copies the builder's three strings; any not set arrive as null.
     */
    public StartupRes(Builder builder)
    {
        super(builder.statusCode, builder.message);
        DeviceID = builder.deviceID;
        Country = builder.country;
        PhoneNumber = builder.phoneNumber;
    }

    public static Builder Builder()
    {
        return new Builder();
    }

    public static class Builder extends NativeRes.Builder
    {
        public String deviceID;
        public String country;
        public String phoneNumber;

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

        public Builder deviceID(String deviceID)
        {
            this.deviceID = deviceID;
            return this;
        }

        public Builder country(String country)
        {
            this.country = country;
            return this;
        }

        public Builder phoneNumber(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Builds from the current values on each call, so one builder can produce several
         * responses that differ only by the setters called in between.
         */
        public StartupRes build()
        {
            return new StartupRes(this);
        }
    }
}
