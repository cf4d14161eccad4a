/*
 * Holds a point name and the from/to range of its history to delete, set once in the constructor
 * and passed to deletePointHistorys.
 */
package lanvorio.net;

public class OPHisDeleteDelegate
{
	private String poingName;
	private long from;
	private long to;
	
	public OPHisDeleteDelegate(String poingName, long from, long to)
	{
		super();
		this.poingName = poingName;
		this.from = from;
		this.to = to;
	}
	public String getPoingName()
	{
		return poingName;
	}
	public long getFrom()
	{
		return from;
	}
	public long getTo()
	{
		return to;
	}	
}
