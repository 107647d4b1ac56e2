// Stand-in for the JS bridge's web view (not served here): a plain WebView.
package wendu.dsbridge;

import android.content.Context;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
    }
}
