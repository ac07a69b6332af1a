/*
 * Fluent builder for SaveData: each setter stores one field and returns the builder so calls
 * chain, and build copies the current fields into a new SaveData.
 */
package kr.co.lorrelio.whiteday.utilities;

public class SaveDataBuilder
{
    private String _key;
    private String _path;
    private String _method;
    private String _resultCode;
    private int _statusCode;
    private long _saveTime;
    private byte[] _contents;

    public SaveDataBuilder SetKey(String key)
    {
        _key = key;
        return this;
    }

    public SaveDataBuilder SetPath(String path)
    {
        _path = path;
        return this;
    }

    public SaveDataBuilder SetMethod(String method)
    {
        _method = method;
        return this;
    }

    public SaveDataBuilder SetResultCode(String resultCode)
    {
        _resultCode = resultCode;
        return this;
    }

    public SaveDataBuilder SetStatusCode(int statuscode)
    {
        _statusCode = statuscode;
        return this;
    }

    public SaveDataBuilder SetSaveTime(long savetime)
    {
        _saveTime = savetime;
        return this;
    }

    public SaveDataBuilder SetContents(byte[] contents)
    {
        _contents = contents;
        return this;
    }

    public SaveDataBuilder SetSaveData(SaveData data)
    {
        _key = data.Key;
        _path = data.Path;
        _method = data.Method;
        _resultCode = data.ResultCode;
        _statusCode = data.StatusCode;
        _saveTime = data.SaveTime;
        _contents = data.Contents;
        return this;
    }

    public SaveData build()
    {
        // Can be called repeatedly; each call yields a separate SaveData from the current fields.
        return new SaveData(_key, _path, _method, _resultCode, _statusCode, _saveTime, _contents);
    }

    private void Reset()
    {
        _key = null;
        _path = null;
        _method = null;
        _resultCode = null;
        // StatusCode defaults to -1 here, so a SaveData built without SetStatusCode has -1,
        // whereas SaveData.Release zeroes it.
        _statusCode = -1;
        _saveTime = 0;
        _contents = null;
    }

    public SaveDataBuilder()
    {
        Reset();
    }

    @Override
    protected void finalize() throws Throwable
    {
        Reset();
        super.finalize();
    }
}
