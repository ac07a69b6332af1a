/*
 * Holds a cloud save result: the status and message from NativeRes plus a key, a save time and raw
 * bytes. Values are set through a chained Builder whose result and message overrides return
 * CloudRes.Builder, so chains keep the subclass type.
 */
package elberex.whitedaymobile.sdk.response;

public class CloudRes extends NativeRes
{
    public String Key;
    public long SaveTime;
    public byte[] Bytes;

    /**
     * Copies the builder's fields; any left unset arrive as null or 0, and the byte array
     * reference is shared rather than copied.
     */
    public CloudRes(Builder builder)
    {
        super(builder.statusCode, builder.message);
        Key = builder.key;
        SaveTime = builder.saveTime;
        Bytes = builder.bytes;
    }

    public static Builder Builder()
    {
        return new Builder();
    }

    public static class Builder extends NativeRes.Builder
    {
        public String key;
        public long saveTime;
        public byte[] bytes;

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

        public Builder key(String key)
        {
            this.key = key;
            return this;
        }

        public Builder saveTime(long saveTime)
        {
            this.saveTime = saveTime;
            return this;
        }

        public Builder bytes(byte[] bytes)
        {
            this.bytes = bytes;
            return this;
        }

        public CloudRes build()
        {
            return new CloudRes(this);
        }
    }
}
