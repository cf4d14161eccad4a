/*
 * Orders blocks by the value of one named field and, on a tie, hands the same pair to an optional
 * chained Compositor, so blocks can be sorted by several keys.
 */
package lanvorio.net.oo.qr;

import java.util.Comparator;

import lanvorio.net.oo.OPBlock;

public class Compositor<Type extends OPBlock> implements
		Comparator<Type> {
	/***
	 * true:降序，升序
	 */
	boolean desc = false;
	/***
	 * 属性名称
	 */
	String fieldName;
	/***
	 * 子排序级别
	 */
	Compositor<Type> subOrder;

	public int compare(Type a, Type b) {
		// 获取属性值
		Object aValue = a.getValue(fieldName);
		// 获取属性值
		Object bValue = b.getValue(fieldName);
		// 非法类型
		if (!(aValue instanceof Comparable && bValue instanceof Comparable)) {
			// The exception propagates out of any sort that uses this comparator.
			throw new RuntimeException("不支持的对比类型:" + aValue.getClass() + ","
					+ bValue.getClass());
		}
		Comparable cpA, cpB;
		// Descending order swaps the operands rather than negating the result.
		if (desc) {
			cpA = (Comparable) bValue;
			cpB = (Comparable) aValue;
		} else {
			cpA = (Comparable) aValue;
			cpB = (Comparable) bValue;
		}
		// Both values must be of mutually comparable types for compareTo to succeed.
		int rev = cpA.compareTo(cpB);
		// 等于，并且具备子层次继续向下
		if (rev == 0 && subOrder != null) {
			// The sub-level gets a and b unswapped and applies its own desc flag.
			return subOrder.compare(a, b);
		}
		return rev;
	}

	public boolean isDesc() {
		return desc;
	}

	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Compositor<Type> getSubOrder() {
		return subOrder;
	}

	public void setSubOrder(Compositor<Type> subOrder) {
		this.subOrder = subOrder;
	}
}
