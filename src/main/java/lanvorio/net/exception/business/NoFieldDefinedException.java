/*
 * Builds a message naming the field and its integer return type code, both reported as not found.
 */
package lanvorio.net.exception.business;

/**
 * 字段名及返回类型未定义的异常
 *
 */
public class NoFieldDefinedException extends BusinessException {

	public NoFieldDefinedException(String fieldName,int fieldReturnType) {
		super("FieldName: "+fieldName+" FieldReturnType:"+fieldReturnType+" is not found.");
	}

}
