package de.nornenex.companion.commons.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;

/**
 * An activity displaying a help text.
 * 
 */
public abstract class AbstractHelpActivity extends AbstractActivity {
    
    /**
     * Constructor.
     */
    public AbstractHelpActivity() {    
    }
    
    @Override
    protected void onResume() {
        
        // Layout is set before findViewById, since the views exist only after inflation. This runs
        // on every resume, so the help page reloads each time.
        setContentView(R.layout.activity_help, R.layout.activity_help_lefties);
    
        final WebView webView = (WebView) findViewById(R.id.webview_help);
        webView.loadUrl(getString(R.string.help_path));
        
        Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

        // Called last, after the layout and margins are in place.
        super.onResume();
    }

    /**
     * The onClickListener for the Buttonbar ok.
     * @param view
     *        the view of the widget the onClickListener is connected with.
     */
    public void onOkClicked(final View view) {
        finish();
    }
}
