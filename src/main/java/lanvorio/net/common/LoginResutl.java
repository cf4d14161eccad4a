/*
 * Holds a login return code and, when given, the client address sent with it.
 */
package lanvorio.net.common;

public class LoginResutl {
	public int ret;
	public String clientAddress;

	public LoginResutl(int ret) {
		this.ret = ret;
	}
	public LoginResutl(int ret,String clientAddress) {
		this.ret = ret;
		this.clientAddress=clientAddress;
	}
}
