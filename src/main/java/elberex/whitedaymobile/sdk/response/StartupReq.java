/*
 * Gson reads the StoreType key of a JSON string into an int; when the key is absent the field
 * stays 0.
 */
package elberex.whitedaymobile.sdk.response;

import com.google.gson.Gson;

public class StartupReq
{
    public int StoreType;

    public static StartupReq GetObjectFromJson(final String jsonString)
    {
        return new Gson().fromJson(jsonString, StartupReq.class);
    }
}
