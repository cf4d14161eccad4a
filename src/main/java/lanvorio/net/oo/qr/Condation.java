/*
 * Base of the filter conditions that Query applies to blocks. It defines the operator codes,
 * comparisons 0 to 4 and logic AND 6 and OR 7. Its static factories build and configure the
 * package-private subclasses, which createCondationLogic can nest into a tree evaluated through
 * validate.
 */
package lanvorio.net.oo.qr;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

public abstract class Condation {

	public static final int GREATE_THAN = 0;

	public static final int LESS_THAN = 1;

	public static final int GREATE_EQUAL_THAN = 2;

	public static final int EQUALS = 3;

	public static final int LESS_EQUAL_THAN = 4;

	public static final int AND = 6;

	public static final int OR = 7;

	/***
	 * 条件验证
	 */
	abstract boolean validate(OPBlock block) throws OPException;

	/***
	 * 字符串关键字过滤条件产生工厂
	 */
	public static Condation createCondationStringByKeyWords(String fieldName,
			String keyWordsExpression) {
		CondationStringByKeyWords cos = new CondationStringByKeyWords();
		cos.setFieldName(fieldName);
		cos.setKeyWordsExpression(keyWordsExpression);
		return cos;
	}

	/***
	 * 数值条件产生工厂
	 */
	public static Condation createCondationNumber(String fieldName,
			int operate, Double value) {
		CondationNumber cn = new CondationNumber();
		cn.setFieldName(fieldName);
		cn.setOperate(operate);
		cn.setCompareValue(value);
		return cn;
	}

	/***
	 * 数字条件产生工厂
	 */
	public static Condation createCondationNumber(String fieldName,
			int operate, Integer value) {
		CondationNumber cn = new CondationNumber();
		cn.setFieldName(fieldName);
		cn.setOperate(operate);
		// A null value stays null, which makes the resulting condition accept every block.
		if (value != null) {
			cn.setCompareValue(value.doubleValue());
		} else {
			cn.setCompareValue(null);
		}
		return cn;
	}

	/***
	 * 逻辑条件产生工厂
	 */
	public static Condation createCondationLogic(Condation condation1,
			int operate, Condation condation2) {
		// The operator is not checked here; an unsupported code fails only when validate runs.
		CondationLogic cl = new CondationLogic();
		cl.setFilterCondation1(condation1);
		cl.setFilterCondation2(condation2);
		cl.setOperate(operate);
		return cl;
	}
}
