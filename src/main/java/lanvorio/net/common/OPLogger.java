/*
 * Prints messages to standard output: log and poollog only when their OPNetConst flags are on,
 * warn and error always. Only error(String, Exception) prints a stack trace. error(Throwable)
 * prints the throwable's message, and the other overloads that take an exception ignore it.
 */
package lanvorio.net.common;

import lanvorio.net.OPNetConst;

public class OPLogger
{
	public static void log(String msg)
	{
		if (OPNetConst.PRINT_LOG)
		{
			System.out.println("log:" + msg);
		}
	}

	public static void poollog(String msg)
	{
		if (OPNetConst.PRINT_POOL_LOG)
		{
			System.out.println("pool log:" + msg);
		}
	}

	public static void warn(String msg)
	{
		System.out.println("warn:" + msg);
	}

	public static void warn(String msg, Exception e)
	{
		System.out.println("warn2:" + msg);
	}

	public static void error(String msg)
	{
		System.out.println("error:" + msg);
	}

	public static void error(String msg, Exception e)
	{
		e.printStackTrace();
		System.out.println("error:" + msg);
	}

	public static void error(String msg, Throwable e)
	{
		System.out.println("error:" + msg);
	}

	public static void error(Throwable e)
	{
		System.out.println("error:" + e.getMessage());
	}
	
	
}
