/*
 * Pool task for the cloud check request. It supplies a CloudRes builder and, when run, a response
 * listener that writes the outcome into that builder. It then runs ThreadBase's wait loop until a
 * status is stored.
 */
package elberex.whitedaymobile.sdk.tasks;

import java.util.HashMap;

import elberex.whitedaymobile.sdk.bridge.IResultResponseListener;
import elberex.whitedaymobile.sdk.response.CloudRes;
import elberex.whitedaymobile.sdk.threads.ThreadBase;
import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

public class CloudTask extends ThreadBase
{
    /**
     * checkActivity is false, so completion waits only for a status. The builder must exist before
     * ThreadPool.AddThread resets its status to None.
     */
    public CloudTask()
    {
        super.Init(Definition.Request.Type.CloudCheck.GetValue(), false);

        _builder = CloudRes.Builder();
    }

    public void Release()
    {
        Util.LogByGentlebreeze("CloudTask Release");
    }

    @Override
    protected void finalize() throws Throwable
    {
        Util.LogByGentlebreeze("CloudTask finalize");

        Release();
        super.finalize();
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            Util.LogByGentlebreeze("Start " + getClass().getSimpleName());

            try
            {
                // Created under the lock before super.run, which hands it to onOneCycle on the
                // first wakeup.
                if (_responseListener == null)
                {
                    _responseListener = new IResultResponseListener()
                    {
                        // Stores the key, time and bytes before the status, because a non-None
                        // status is what ends the wait loop.
                        @Override
                        public void onComplete(Definition.Request.StatusCode code, String key, long saveTime, byte[] bytes)
                        {
                            ((CloudRes.Builder) _builder).key(key).
                                    saveTime(saveTime).
                                    bytes(bytes).
                                    result(code.GetValue());
                        }

                        @Override
                        public void onComplete(Definition.Request.StatusCode code, HashMap<String, String> map)
                        {

                        }

                        // Stores an empty key, the message, and the error code as the status; save
                        // time and bytes keep their earlier values.
                        @Override
                        public void onFailure(int errorCode, String errorMsg)
                        {
                            ((CloudRes.Builder) _builder).key("").message(errorMsg).
                                    result(errorCode);
                        }

                        // The cancel code becomes the status code, with no message.
                        @Override
                        public void onCancel(int cancelCode)
                        {
                            ((CloudRes.Builder) _builder).key("").
                                    result(cancelCode);
                        }
                    };
                }
            } catch (Exception e)
            {
                // Setting Failed and clearing _isRunning makes super.run skip its loop and report
                // the task finished at once.
                _builder.message(e.getMessage()).
                        result(Definition.Request.StatusCode.Failed.GetValue());

                _isRunning = false;
            }
        }

        super.run();
    }
}
