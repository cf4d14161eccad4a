/*
 * Combines two conditions with AND or OR, so conditions can be nested into a tree.
 */
package lanvorio.net.oo.qr;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

class CondationLogic extends Condation {
	/**
	 * 条件1
	 */
	Condation filterCondation1;
	/***
	 * 条件2
	 */
	Condation filterCondation2;
	/***
	 * 逻辑操作
	 */
	int operate;

	@Override
	public boolean validate(OPBlock block)
			throws OPException {
		// The first condition is always evaluated, even when the operator turns out to be
		// unsupported.
		boolean rev = filterCondation1.validate(block), rev2;
		switch (operate) {
		case Condation.AND:
			// AND skips the second condition when the first is false, so its exceptions cannot
			// arise then; OR always evaluates both.
			if (rev) {
				rev2 = filterCondation2.validate(block);
				return rev && rev2;
			} else {
				return rev;
			}
		case Condation.OR:
			rev2 = filterCondation2.validate(block);
			return rev || rev2;
		default:
			throw new OPException("logic compare just support AND, OR .");
		}
	}

	public Condation getFilterCondation1() {
		return filterCondation1;
	}

	public void setFilterCondation1(Condation filterCondation1) {
		this.filterCondation1 = filterCondation1;
	}

	public Condation getFilterCondation2() {
		return filterCondation2;
	}

	public void setFilterCondation2(Condation filterCondation2) {
		this.filterCondation2 = filterCondation2;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}
}
