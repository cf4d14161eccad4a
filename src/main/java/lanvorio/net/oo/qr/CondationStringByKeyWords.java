/*
 * Passes a block when its string field contains any keyword from a comma-separated list, ignoring
 * case.
 */
package lanvorio.net.oo.qr;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPException;

class CondationStringByKeyWords extends CondationField {
	/***
	 * 关键字表达式
	 */
	String keyWordsExpression;
	/***
	 * 关键字数组
	 */
	String[] keyWords;

	@Override
	public boolean validate(OPBlock block) throws OPException {
		// Both sides are upper-cased and each keyword trimmed, so "ab, cd" matches "xCDy".
		String value = block.getValueString(fieldName).toUpperCase();
		if (keyWordsExpression == null || keyWordsExpression.equals("")) {
			return true;
		}
		for (int i = 0; i < keyWords.length; i++) {
			if (value.indexOf(keyWords[i].trim()) >= 0) {
				return true;
			}
		}
		return false;
	}

	public String[] getKeyWords() {
		return keyWords;
	}

	public void setKeyWordsExpression(String keyWordsExpression) {
		if (keyWordsExpression != null) {
			this.keyWordsExpression = keyWordsExpression.toUpperCase();
			// An empty item, as in "A,,B", matches every value; trailing commas add nothing
			// because split drops trailing empty strings.
			this.keyWords = this.keyWordsExpression.split(",");
		} else {
			this.keyWordsExpression = null;
		}
	}
}
