/*
 * Compares a block's date field with a fixed date, using the inherited field name and operator
 * code.
 */
package lanvorio.net.oo.qr;

import java.util.Date;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

class CondationDate extends CondationField {

	/***
	 * 比较数据
	 */
	Date compareDate;

	@Override
	public boolean validate(OPBlock block) throws OPException {
		Date value = block.getValueDate(fieldName);
		// Comparison is on millisecond values, so dates are equal only when their getTime results
		// match exactly.
		switch (operate) {
		case Condation.GREATE_THAN:
			return value.getTime() > compareDate.getTime();
		case Condation.LESS_THAN:
			return value.getTime() < compareDate.getTime();
		case Condation.EQUALS:
			return value.getTime() == compareDate.getTime();
		case Condation.GREATE_EQUAL_THAN:
			return value.getTime() >= compareDate.getTime();
		case Condation.LESS_EQUAL_THAN:
			return value.getTime() <= compareDate.getTime();
		default:
			// The logic codes AND and OR, and any other value, reach this branch.
			throw new OPException("unsupport compare operate '" + operate
					+ "'.");
		}
	}

	public Date getCompareDate() {
		return compareDate;
	}

	public void setCompareDate(Date compareDate) {
		this.compareDate = compareDate;
	}

}
