package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for androidx.core's ContextCompat, which the registries here do not serve: only the
 * one call DrawableCache makes, handed on to Context.getDrawable.
 */
public class ContextCompat {
	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
