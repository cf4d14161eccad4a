package lanvorio.net.oo.qr;

/**
 * A condition on one named field, compared by one of the operate codes of Condation.
 */
abstract class CondationField extends Condation {
	/***
	 * 属性名称
	 */
	String fieldName;
	/***
	 * 比较操作
	 */
	int operate;

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}
}
