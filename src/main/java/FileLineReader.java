import java.io.File;

/**
 * Class that uses HostListParser to return the n'th line of a file.
 */
public class FileLineReader
{
    private File file;

    public FileLineReader(String path)
    {
        file = new File(path);
    }

    public String getLine(int n)
    {
        HostListParser parser = new HostListParser();

        ConfigFileParser.parseFile(file, parser);

        String line = (String) parser.getHosts().get(n);

        if (line == null)
        {
            return "";
        }

        return line;
    }

    public String getFirstLine()
    {
        return getLine(0);
    }
}
