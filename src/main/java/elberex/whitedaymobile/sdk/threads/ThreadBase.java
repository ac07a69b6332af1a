/*
 * Worker thread that sleeps until the pool wakes it on each tick. On the first wakeup it hands its
 * response listener to the complete-listener. It stops once the builder holds a status and the
 * activity flag allows it, or when the time limit passes. Subclasses set _builder and
 * _responseListener; ThreadPool calls Start, Notify, OnComplete and Release in that order.
 */
package elberex.whitedaymobile.sdk.threads;

import com.unity3d.player.UnityPlayer;

import elberex.whitedaymobile.sdk.activities.ActivityDetector;
import elberex.whitedaymobile.sdk.activities.IActivityDetectorListener;
import elberex.whitedaymobile.sdk.bridge.IResultResponseListener;
import elberex.whitedaymobile.sdk.response.NativeRes;
import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

public class ThreadBase extends Thread
{
    /**
     * Registered with the application in Init when activity checking is on, and unregistered in
     * Release.
     */
    private ActivityDetector _activityDetector;

    protected boolean _isStart = false;
    protected boolean _isRunning = false;
    protected boolean _isOneCycle = false;
    protected boolean _isFinish = false;
    /**
     * Second half of IsComplete: true at once when activity checking is off, otherwise only after
     * onActivityResumed.
     */
    protected boolean _isChangeActivity = false;

    /**
     * Sum of the ticks counted by CheckTimeOut; Init and Release reset it.
     */
    private long _runTime;

    protected ThreadCompleteListener _listener;
    protected IResultResponseListener _responseListener;
    protected NativeRes.Builder _builder;

    protected String _params;
    protected int _requestType = 0;
    protected int _poolCount = 0;

    // Each call adds one 150 ms tick; gives up after 5 minutes
    private void CheckTimeOut()
    {
        // THREAD_SEQUENCE_DEAD is 300000 ms, so the 2001st call (150 * 2001 = 300150) times out.
        _runTime += Definition.THREAD_SEQUENCE;
        if (_runTime > Definition.THREAD_SEQUENCE_DEAD)
        {
            Util.LogByGentlebreeze("TimeOut : " + _runTime);
            _isRunning = false;

            // Clearing _isRunning ends run's loop right after the following notify wakes it.
            _builder.message(Definition.Request.StatusCode.Failed.name()).
                    result(Definition.Request.StatusCode.TimeOut.GetValue());
        }
    }

    public ThreadBase AddListener(ThreadCompleteListener listener)
    {
        _listener = listener;

        return this;
    }

    // Only resets the run time
    public void Init(int requestType, String params, long exchangeRate, byte[] originCurrency)
    {
        _runTime = 0;
    }

    /**
     * When checkActivity is true, UnityPlayer.currentActivity must be set. The current activity's
     * class name goes to a detector whose callbacks flip _isChangeActivity.
     */
    public void Init(int requestType, String params, boolean checkActivity)
    {
        _runTime = 0;
        _requestType = requestType;
        _params = params;

        if (checkActivity)
        {
            final String className = UnityPlayer.currentActivity.getClass().getName();

            _activityDetector = new ActivityDetector(className, new IActivityDetectorListener()
            {
                @Override
                public void onActivityResumed()
                {
                    _isChangeActivity = true;
                    Util.LogInfoByGentlebreeze("Override::onActivityResumed() " + _isChangeActivity);
                }

                @Override
                public void onActivityPaused()
                {
                    _isChangeActivity = false;
                    Util.LogInfoByGentlebreeze("Override::onActivityPaused() " + _isChangeActivity);
                }
            });

            // Listen for activity lifecycle events
            UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(_activityDetector);
        } else
        {
            _isChangeActivity = true;
        }
    }

    public void Init(int requestType, boolean checkActivity)
    {
        Init(requestType, "", checkActivity);
    }

    /**
     * Reads _builder, so it must not run after Release.
     */
    protected boolean IsComplete()
    {
        return _builder.IsSetResponse() && _isChangeActivity;
    }

    public boolean IsFinish()
    {
        synchronized (this)
        {
            return _isFinish;
        }
    }

    public boolean IsStart()
    {
        synchronized (this)
        {
            return _isStart;
        }
    }

    /**
     * notify() must be called while holding this object's monitor. Counting the timeout here ties
     * each pool tick to one timeout step.
     */
    public void Notify()
    {
        synchronized (this)
        {
            CheckTimeOut();

            notify();
        }
    }

    /**
     * Builds the response from the builder's current state, so the pool calls this before Release
     * clears the builder and listener.
     */
    public void OnComplete()
    {
        if (_listener != null)
        {
            Util.LogByGentlebreeze("ThreadBase Callback");

            _listener.onComplete(_requestType, _poolCount, _builder.build());
        }
    }

    /**
     * Unregisters the lifecycle detector, if any, so its callbacks stop reaching this object.
     */
    public void Release()
    {
        Util.LogByGentlebreeze("ThreadBase Reset");

        _isStart = false;
        _isRunning = false;
        _isOneCycle = false;
        _isFinish = false;

        _runTime = 0;

        _requestType = 0;
        _params = null;
        _builder = null;
        _listener = null;
        _responseListener = null;

        if (_activityDetector != null)
        {
            UnityPlayer.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(_activityDetector);

            _activityDetector = null;
        }
    }

    public void SetPoolCount(int count)
    {
        _poolCount = count;
    }

    /**
     * A Thread can be started only once, so repeat calls only log. _isRunning is set before start
     * so run enters its wait loop.
     */
    public void Start()
    {
        synchronized (this)
        {
            if (!_isStart)
            {
                _isStart = true;
                _isRunning = true;
                _isOneCycle = false;

                start();
            } else
            {
                Util.LogByGentlebreeze("Already Start");
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        Util.LogByGentlebreeze("ThreadBase finalize");

        super.finalize();
    }

    /**
     * Each wait releases the monitor so Notify can run. An interrupt or a cleared _isRunning ends
     * the loop, and _isFinish is then set so the pool treats the thread as finished.
     */
    @Override
    public void run()
    {
        try
        {
            Util.LogByGentlebreeze("Start ThreadBase");

            synchronized (this)
            {
                while (_isRunning)
                {
                    wait();

                    // Only on the first cycle
                    if (!_isOneCycle)
                    {
                        _isOneCycle = true;

                        if (_listener != null)
                        {
                            // The listener receives the response listener that fills _builder; the
                            // status it stores is seen on this wakeup or a later one.
                            _listener.onOneCycle(_responseListener);
                        }
                    }

                    if (IsComplete())
                    {
                        _isRunning = false;
                    }
                }
            }
        } catch (InterruptedException e)
        {
            Util.LogByGentlebreeze(e.getMessage());
            Util.LogByGentlebreeze("InterruptedException");

            // After an interrupt the builder may hold no status, yet the pool still reports the
            // thread as finished.
            _isRunning = false;
        }

        _isFinish = true;

        Util.LogByGentlebreeze("End ThreadBase");
    }
}
