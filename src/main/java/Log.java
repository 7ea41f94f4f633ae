/**
 * Static class that logs messages.
 */
public class Log
{
    /** Reference to output stream to record messages. */
    private static StatusListener logger;
    /** Priority level of logged messages. Messages with higher priority than
     * this level are not displayed. */
    private static int level;

    /**
     * Sets up the default logger and level.
     */
    static
    {
        logger = new ConsoleLogger();
        level = 200;
    }

    /** info */
    public static final int INFO = 300;
    /** debug */
    public static final int DEBUG = 400;

    /**
     * Sets maximum filter level of messages which get logged.
     * @param level maximum filter level
     */
    public static void setLevel(int level)
    {
        Log.level = level;
    }

    /**
     * @return the current logging filter level
     */
    public static int getLevel()
    {
        return level;
    }

    public static void setLogger(StatusListener newLogger)
    {
        logger = newLogger;
    }

    /**
     * Prints message to output stream.
     * @param msg text of the new message.
     * @param level level of message.
     */
    public static void log(String msg, int level)
    {
        if (level <= Log.level)
        {
            logger.onStatus(msg, level);
        }
    }

    /**
     * Handles an exception printing the exception stack trace if trace flag set. 
     * If trace flag is false, prints a single line message.
     * @param exception the class to print.
     * @param trace flag true if stack trace should be printed. 
     */
    public static void logException(Exception exception, boolean trace)
    {
        logger.onError(exception, trace);
    }
}
