/*
 * Finds or builds the history record for a millisecond time, scanning historys, which must be in
 * ascending time order, and comparing whole seconds. An exact-second match returns that record. A
 * time before the first record returns the first record. A time between two records gets a new
 * record from translateSpanHistory. A time after the last record, or an empty array, returns null.
 */
package lanvorio.net;

/**
 * 历史数据翻译帮助类
 * 
 */
public class HistoryTranslate
{
	public static OPHisData getDataByTime(final long t, final OPHisData[] historys)
	{
		long tt = t / 1000;
		OPHisData history = null;
		for (int i = 0; i < historys.length; i++)
		{
			final long dt = historys[i].getTime() / 1000;
			if (tt == dt)
			{
				history = historys[i];
				break;
			}
			else if (tt < dt)
			{
				if (i == 0)
				{
					history = historys[i];
				}
				else
				{
					history = translateSpanHistory(historys[i - 1], historys[i], t);
				}
				break;
			}
		}
		return history;
	}
	
	private static OPHisData translateSpanHistory(final OPHisData history1, final OPHisData history2, final long time)
	{
		final int typeID = history1.getTemplateID();
		// 模拟量和浮点型点按前后两条数据线性插值，其余类型沿用前一条数据
		if (typeID == OPNetConst.RT_AX_TYPE_ID || typeID == OPNetConst.RT_R8_TYPE_ID)
		{
			final double av1 = history1.getAV();
			final double av2 = history2.getAV();
			
			final double t1 = history1.getTime();
			final double t2 = history2.getTime();
			final double tt = time;

			// Linear interpolation, for example with t1=1000 ms and AV 10, t2=3000 ms and AV 20,
			// and time 2000 ms: av = 10 + 10*1000/2000 = 15.
			final double av = av1 + (av2 - av1) * (tt - t1) / (t2 - t1);
			final OPHisData h = new OPHisData(history1.getTypeString(), history1.getCharsetName(), history1.getFieldTemp());
			try
			{
				h.putValue("TM", time / 1000);
				h.putValue("AV", av);
				h.putValue("AS", history1.getAS());
				return h;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			final OPHisData h = new OPHisData(history1.getTypeString(), history1.getCharsetName(), history1.getFieldTemp());
			try
			{
				h.putValue("TM", time / 1000);
				h.putValue("AV", history1.getValue("AV"));
				h.putValue("AS", history1.getAS());
				return h;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}
}
