/*
 * Exposes call(msg) to page script in an Android WebView. Each call is moved onto the Unity
 * activity's UI thread and forwarded to the CallFromJS method of the stored Unity GameObject, but
 * only while the plugin reports itself initialized.
 */
package elberex.whitedaymobile.sdk.utils;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface
{
    private WebViewPlugin mPlugin;
    private String mGameObject;
    
    public WebViewPluginInterface( WebViewPlugin plugin, String gameObject )
    {
        super();
        this.mPlugin = plugin;
        this.mGameObject = gameObject;
    }
    
    /**
     * Without this annotation, page JavaScript cannot see the method on current Android versions.
     */
    @JavascriptInterface
    public void call( final String msg )
    {
        // WebView invokes bridge methods on a background thread, so the work is posted to the UI
        // thread.
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Messages that arrive before initialization are dropped, not queued.
                if ( WebViewPluginInterface.this.mPlugin.IsInitialized() )
                    UnityPlayer.UnitySendMessage( WebViewPluginInterface.this.mGameObject, "CallFromJS", msg );
            }
        } );
    }
}
