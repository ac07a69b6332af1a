/*
 * Base response holding a status code and a message. Its Builder stores the status and logs each
 * change as old => new. IsSetResponse reports whether a status other than None has been stored.
 */
package elberex.whitedaymobile.sdk.response;

import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

public class NativeRes
{
    public int StatusCode;
    public String Message;

    public NativeRes(int statusCode, String message)
    {
        StatusCode = statusCode;
        Message = message;
    }

    public static class Builder
    {
        public int statusCode;
        public String message;

        /**
         * False while the status equals None, which ThreadPool.AddThread writes when a task is
         * added; any other code counts as a response.
         */
        public boolean IsSetResponse()
        {
            return statusCode != Definition.Request.StatusCode.None.GetValue();
        }

        public Builder result(int statusCode)
        {
            Util.TraceLogByGentlebreeze("NativeRes: " + this.statusCode + " => " + statusCode);

            this.statusCode = statusCode;
            return this;
        }

        public Builder message(String message)
        {
            this.message = message;
            return this;
        }

        public NativeRes build()
        {
            return new NativeRes(statusCode, message);
        }
    }
}
