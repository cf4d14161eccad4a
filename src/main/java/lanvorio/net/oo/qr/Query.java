/*
 * Filters a list of blocks by an optional condition and then sorts the result by an optional
 * comparator chain.
 */
package lanvorio.net.oo.qr;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

public class Query<Type extends OPBlock> {
	/***
	 * 排序
	 */
	Compositor<Type> order;
	/***
	 * 条件
	 */
	Condation condation;

	/***
	 * 执行过滤与排序
	 */
	public List<Type> exec(List<Type> input) {
		List<Type> rev = null;
		// A null input returns null; otherwise a new Vector is returned, so the input list is
		// never reordered.
		if (input != null) {
			if (condation != null) {
				rev = new Vector<Type>();
				for (Type entry : input) {
					try {
						if (condation.validate(entry)) {
							rev.add(entry);
						}
					} catch (OPException e) {
						// A block whose condition throws OPException is logged and left out.
						e.printStackTrace();
					}
				}
			} else {
				rev = new Vector<Type>(input);
			}
			if (order != null) {
				// 执行带比较器的排序
				Collections.sort(rev, order);
			}
		}
		return rev;
	}

	public Condation getCondation() {
		return condation;
	}

	public void setCondation(Condation condation) {
		this.condation = condation;
	}

	public Compositor<Type> getOrder() {
		return order;
	}

	public void setOrder(Compositor<Type> order) {
		this.order = order;
	}
}
