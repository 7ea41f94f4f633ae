/**
 * A background thread that runs the target's {@link BaseXlet#runLoop}.
 */
class WorkerThread extends Thread {

	private final BaseXlet target;

	/**
	 * Creates the thread with the given target.
	 */
	WorkerThread(BaseXlet target){
		this.target = target;
	}

	public void run(){
		try{
			// Only InterruptedException is absorbed, which ends the thread quietly; other
			// exceptions escape run.
			target.runLoop();
		} catch (InterruptedException e){
			// Do nothing if we were interrupted.
		}
	}
}
