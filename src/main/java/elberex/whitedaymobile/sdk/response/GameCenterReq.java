/*
 * Gson maps the JSON keys KeyID and ValueData onto these fields; an absent key leaves null or 0.
 */
package elberex.whitedaymobile.sdk.response;

import com.google.gson.Gson;

public class GameCenterReq
{
    public String KeyID;
    public long ValueData;

    public static GameCenterReq GetObjectFromJson(final String jsonString)
    {
        return new Gson().fromJson(jsonString, GameCenterReq.class);
    }
}
