package info.quanovan.superdownload.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Text built from parts, each part with its own span (e.g. a smaller version line under a title).
 */
public class TitleSpanBuilder extends SpannableStringBuilder {

    public TitleSpanBuilder(CharSequence text) {
        super(text);
    }

    public TitleSpanBuilder append(CharSequence text, Object span) {
        int start = length();
        append(text);
        setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
