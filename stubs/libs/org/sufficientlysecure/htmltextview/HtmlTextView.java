// Stand-in for html-textview (org.sufficientlysecure.htmltextview): a TextView that shows an HTML string
// rendered by android.text.Html.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        // Links stay unclickable here, unlike in the library.
        setText(Html.fromHtml(html));
    }
}
