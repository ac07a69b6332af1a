/*
 * Tracks whether one activity class, named by its fully qualified class name, is in the
 * foreground, once this object is registered as application lifecycle callbacks. Pause and resume
 * events whose activity class name matches update a resumed flag and notify the listener. Every
 * other callback only logs. The watched name and listener live in an inner ActivityState, which
 * finalize releases.
 */
package elberex.whitedaymobile.sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import elberex.whitedaymobile.sdk.utils.Util;

public class ActivityDetector implements Application.ActivityLifecycleCallbacks {
    /**
     * Created in the constructor and set to null in finalize, so the lifecycle callbacks rely on
     * it being present until then.
     */
    private ActivityState _activityState;

    private class ActivityState {
        private String _activityClass;
        private boolean _isResumed;
        private IActivityDetectorListener _listener;

        public ActivityState(String activityClass, IActivityDetectorListener listener) {
            _activityClass = activityClass;
            _listener = listener;
            _isResumed = false;

            Util.LogInfoByGentlebreeze("ActivityDetector::ActivityState() " + activityClass);
        }

        /**
         * After Release, _activityClass is null, so UpdateState must not be called again on this
         * state.
         */
        public void Release() {
            _activityClass = null;
            _isResumed = false;
            _listener = null;
        }

        /**
         * Matching is exact string equality on the class name, so a subclass or any other activity
         * is ignored. The listener fires on every matching event, even when the flag does not
         * change.
         */
        public void UpdateState(String activityName, boolean isResumed) {
            if (_activityClass.equals(activityName)) {
                _isResumed = isResumed;
                if (isResumed) _listener.onActivityResumed();
                else _listener.onActivityPaused();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            Util.LogInfoByGentlebreeze("ActivityState finalize");
        }
    }

    public ActivityDetector(String activityClass, IActivityDetectorListener listener) {
        _activityState = new ActivityState(activityClass, listener);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        _activityState.Release();
        _activityState = null;
        Util.LogInfoByGentlebreeze("ActivityDetector finalize");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityCreated() " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityDestroyed() " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityPaused() " + activity.getClass().getName());
        // getName yields the fully qualified name, the form the constructor's activityClass must
        // use to match.
        _activityState.UpdateState(activity.getClass().getName(), false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityResumed() " + activity.getClass().getName());
        _activityState.UpdateState(activity.getClass().getName(), true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivitySaveInstanceState() " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityStarted() " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Util.LogInfoByGentlebreeze("ActivityDetector::onActivityStopped() " + activity.getClass().getName());
    }
}
