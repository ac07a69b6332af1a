/*
 * Helpers that format result objects as JSON strings and write debug logs under two tags, with
 * logging switched off by a compile-time flag.
 */
package kr.co.lorrelio.whiteday.utilities;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
    /************************************************************************************************
    public variable
    *************************************************************************************************/
    public static final String ResultCode = "ResultCode";
    /**
     * Key names shared by every JSON string built here.
     */
    public static final String ErrorMsg = "ErrorMsg";
    public final static String ResData = "ResData";

    public static final String TagByGentlebreeze = "gentlebreeze";
    public static final String TagByUnity = "Unity";

    /**
     * While false, both log methods return at once, so no log output appears; callers still build
     * their message strings, since arguments are evaluated before the call.
     */
    private static final boolean _isLog = false;

    /************************************************************************************************
    private method
    *************************************************************************************************/

    private static JSONObject GetResDataJson(int code, String errorMsg) throws JSONException
    {
        // A null errorMsg removes the ErrorMsg key through put instead of storing null.
        JSONObject json = new JSONObject();

        json.put(ResultCode, code);
        json.put(ErrorMsg, errorMsg);

        return json;
    }

    /************************************************************************************************
    public method
    *************************************************************************************************/
    /************************************************************************************************
    [Json]
    *************************************************************************************************/
    public static String ResDataToJson(int code, String errorMsg, boolean data)
    {
        // Example: code 200, errorMsg "" and data true give an object with ResultCode 200,
        // ErrorMsg empty and ResData [true]; an exception yields the plain text json error
        // instead.
        try
        {
            JSONObject json = GetResDataJson(code, errorMsg);

            JSONArray array = new JSONArray();
            array.put(data);

            json.put(ResData, array);

            return json.toString();
        }
        catch (Exception e)
        {
            return "json error";
        }
    }

    public static String ResDataToJson(int code, String errorMsg, boolean firstData, boolean secondData)
    {
        try
        {
            JSONObject json = GetResDataJson(code, errorMsg);
            JSONArray array = new JSONArray();

            // Both values go into ResData in this order.
            array.put(firstData);
            array.put(secondData);
            json.put(ResData, array);

            return json.toString();
        }
        catch (Exception e)
        {
            return "json error";
        }
    }

    public static String ResDataToJson(int code, boolean data)
    {
        // Shorthand that passes an empty error message.
        return ResDataToJson(code, "", data);
    }

    public static String ResDataToJson(int code, boolean firstData, boolean secondData)
    {
        return ResDataToJson(code, "", firstData, secondData);
    }

    public static void LogByGentlebreeze(String str)
    {
        if (!_isLog)
        {
            return;
        }

        Log.d(TagByGentlebreeze, str);
    }

    public static void LogByUnity(String str)
    {
        // Same gate as LogByGentlebreeze; only the tag differs.
        if (!_isLog)
        {
            return;
        }

        Log.d(TagByUnity, str);
    }
}
