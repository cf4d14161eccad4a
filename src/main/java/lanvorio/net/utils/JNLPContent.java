package lanvorio.net.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Store JNLP parameters for http server address and jsp main page.<br/>
 * parseArgs(String[]) parses arguments of the pattern key=value; a later key replaces an earlier one.
 * Values starting with "$$" are skipped.
 */
public class JNLPContent
{
    private static final char separator = '=';

    public static final String HOME = "home";

    public static final String MAINPAGE = "mainpage";

    public static final Map<String, String> MAINARGS = new HashMap<String, String>();

    public static void parseArgs(final String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            final String arg = args[i];
            System.out.println("args index " + i + " arg:" + arg + " --->  ");

            final int index = arg.indexOf(separator);
            if (index == -1)
                continue;
            final String key = arg.substring(0, index).trim();
            final String value = arg.substring(index + 1, arg.length()).trim();

            if (value.startsWith("$$"))// inner variable //
            {
                continue;
            }
            
            MAINARGS.put(key, value);
            System.out.println("key=" + key + " value=" + value);
        }
    }

    /**
     * Get http server address
     */
    public static final String getHome()
    {
        return MAINARGS.get(HOME);
    }

    public static final String getMainPage()
    {
        return MAINARGS.get(MAINPAGE);
    }

    /**
     * Prefixes the given context path with the http server address, if one is set.
     */
    public static final String getWebURL(String context)
    {
        String url = null;
        String home = getHome();
        if (!UUtils.isEmpty(home))
            url = home + context;
        else
            url = context;
        return url;
    }
}
