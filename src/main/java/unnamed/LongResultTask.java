package unnamed;

/**
 * An abstract class which is a extension to a TrackedTask, but which returns a long object on completion.
 * 
 */
public abstract class LongResultTask extends TrackedTask {
	/**
	 * Called when the task is complete, returning a long value.
	 * <p>
	 * 
	 * @param res
	 *            the returned long value
	 */
	public abstract void onLongResult(long res);

	@Override
	protected void onPostExecute(Object result) {
		Long res = (Long) result;

		// A null result would throw NullPointerException when it is unboxed for onLongResult.
		onLongResult(res);

		super.onPostExecute(res);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return MemoryInfoUtils.getRunningAppsCacheSize();
	}

}
