/**
 * Callbacks for a download run: progress values and a single final outcome.
 */
public interface ResourceListener {
	public void onProgress(long value);
	public void onComplete();
	public void onError(Exception e);
	public void onCancel();	
}
