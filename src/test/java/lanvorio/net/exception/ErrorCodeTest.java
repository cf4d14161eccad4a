/*
 * Checks the text lookups for error codes and operation codes: known codes map to fixed text,
 * unknown ones to null, "(null)" or "N/A", and NetIOProtocolException builds its message from the
 * code and that text.
 */
package lanvorio.net.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import lanvorio.net.exception.io.NetIOProtocolException;
import lanvorio.net.oo.OPException;

import org.junit.Test;

public class ErrorCodeTest {

	@Test
	public void describesServerCodesAndOperations() {
		assertEquals("object not found", NetIOProtocolException.getError(4001));
		assertNull(NetIOProtocolException.getError(1));
		assertEquals("ErrorCode is 4002,info:object already exists", new NetIOProtocolException(4002).getMessage());

		assertEquals("3002(user or password is wrong)", OPException.getErrorDescription(3002));
		// An unknown code keeps the literal text null inside the parentheses.
		assertEquals("4321(null)", OPException.getErrorDescription(4321));
		assertEquals("INSERT", OPException.getOperateName(130));
		assertEquals("N/A", OPException.getOperateName(999));
	}
}
