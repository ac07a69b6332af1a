/*
 * Notified when the watched activity resumes or pauses.
 */
package elberex.whitedaymobile.sdk.activities;

public interface IActivityDetectorListener {
    void onActivityResumed();
    void onActivityPaused();
}
