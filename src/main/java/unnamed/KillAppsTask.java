/*
 * Holds its context weakly and, when its background step runs, calls PackageUtils.killAppsExcept
 * for that context and returns whatever that call returns.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public class KillAppsTask extends TrackedTask {
	/**
	 * A weak reference keeps the task from holding the context alive; if the context is collected,
	 * the task returns null.
	 */
	private WeakReference<Context> contextRef;

	public KillAppsTask(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Read once into a local, so the null check and the use see the same object.
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}

		// Packages on the stored ignore list are passed as the exceptions.
		return PackageUtils.killAppsExcept(context, AppPreferences.getStringList(context,
				AppPreferences.PrefsFile.IGNORE_LIST, "key_ignore_list_package_names"));
	}
}
