/*
 * Compares a block's numeric field, read as double, with a fixed value using the inherited
 * operator code.
 */
package lanvorio.net.oo.qr;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

class CondationNumber extends CondationField {

	/***
	 * 比较数据
	 */
	Double compareValue;

	@Override
	public boolean validate(OPBlock block) throws OPException {
		if (compareValue == null) {
			// No compare value means no restriction: every block passes without its field being
			// read.
			return true;
		}
		double value = block.getValueDouble(fieldName);
		switch (operate) {
		case GREATE_THAN:
			return value > compareValue;
		case LESS_THAN:
			return value < compareValue;
		case GREATE_EQUAL_THAN:
			return value >= compareValue;
		case EQUALS:
			// Exact equality, so a NaN field never matches.
			return value == compareValue;
		case LESS_EQUAL_THAN:
			return value <= compareValue;
		default:
			throw new OPException("unsupport number compare operate '"
					+ operate + "'.");
		}
	}

	public double getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(Double compareValue) {
		this.compareValue = compareValue;
	}

}
