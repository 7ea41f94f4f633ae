/**
 * Prints status messages to standard output. For exceptions it prints the stack trace when trace
 * is set, otherwise one line with the class and message.
 */
public class ConsoleLogger implements StatusListener
{
    public void onStatus(String msg, int level)
    {
        System.out.println(msg);
    }
    
    public void onError(Exception e, boolean trace)
    {
        if(trace)
        {
            e.printStackTrace();
        }
        else
        {
            System.out.println(e.getClass() + " " + e.getMessage());
        }
    }
}
