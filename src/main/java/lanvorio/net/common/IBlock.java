package lanvorio.net.common;

import lanvorio.net.scheme.OPSchemeNodeTemplate;

/**
 * 类抽象
 */
public interface IBlock {

    /**
     * @param fieldName 字段名
     * @return 字段值
     */
    public Object getValue(String fieldName);

    /**
     * @param fieldName 字段名
     * @return 字段范围值
     */
    public Object getRangeValue(String fieldName);
    /**
     * 为字段赋值
     *
     * @param fieldName 字段名
     * @param value     要赋的值
     */
    public void putValue(String fieldName, Object value);

    /**
     * @return 字段对应的模板OPSchemeNodeTemplate
     */
    public OPSchemeNodeTemplate getFieldTemp();

    /**
     * @return 从数据库读出的字节数组
     */
    public byte[] getBytes();

    /**
     * 设置字节数组
     *
     * @param bytes 字段对象的字节数组
     */
    public void setBytes(byte[] bytes);

    /**
     * @return 数据库 模板ID
     */
    public int getTemplateID();

}
