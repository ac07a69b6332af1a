/*
 * Mutable holder for one save request and its outcome. It carries the key, path, byte contents and
 * save time, plus the status code, method name and result code that workers write.
 */
package kr.co.lorrelio.whiteday.utilities;

public class SaveData
{
    public String Key;
    public String Path;
    public String Method;
    public String ResultCode;
    public int StatusCode;
    public long SaveTime;

    public byte[] Contents;

    public SaveData(String key, String path, String method, String resultCode, int statusCode, long saveTime, byte[] contents)
    {
        Key = key;
        Path = path;
        Method = method;
        ResultCode = resultCode;
        StatusCode = statusCode;
        SaveTime = saveTime;
        Contents = contents;
    }

    public void Release()
    {
        Key = null;
        Path = null;
        Method = null;
        ResultCode = null;
        StatusCode = 0;
        SaveTime = 0;
        Contents = null;
    }

    public void SetResultData(String method, String resultCode)
    {
        Method = method;
        ResultCode = resultCode;
    }

    /**
     * False for null or zero-length Contents, so an empty save counts as having no contents.
     */
    public boolean IsContents()
    {
        return (Contents != null && Contents.length != 0);
    }

    public boolean IsMethods()
    {
        // True only once both halves of a result are set, as SetResultData does in one call.
        return (Method != null && ResultCode != null);
    }

    @Override
    protected void finalize() throws Throwable
    {
        Release();
        super.finalize();
    }
}
