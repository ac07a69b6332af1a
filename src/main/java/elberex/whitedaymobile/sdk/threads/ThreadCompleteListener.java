/*
 * onOneCycle runs on the worker's first wakeup; onComplete gets the built response and how many
 * pool threads remain.
 */
package elberex.whitedaymobile.sdk.threads;

import elberex.whitedaymobile.sdk.bridge.IResultResponseListener;
import elberex.whitedaymobile.sdk.response.NativeRes;

public interface ThreadCompleteListener
{
    void onOneCycle(IResultResponseListener responseListener);

    void onComplete(final int requestType, final int remainingCount, final NativeRes response);
}
