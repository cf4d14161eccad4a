/*
 * Holds an object name, a field name and new field bytes as one block update.
 */
package lanvorio.net;

class BlockUpdateDelegate {
	private String objectName;
	private String fieldName;
	private byte[] fieldValue;

	public BlockUpdateDelegate(String objectName, String fieldName,
			byte[] fieldValue) {
		this.objectName = objectName;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}
}
