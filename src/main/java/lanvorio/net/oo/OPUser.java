package lanvorio.net.oo;

import java.util.Map;

/**
 * Object Programming 的安全用户
 */
public interface OPUser extends OPBlock
{
	/**
	 * 返回用户的名称 
	 * @return String 返回用户的名称 
	 */
	public String getName();
	
	/**
	 * 返回用户的主机地址
	 * @return String 返回用户主机地址
	 */
	public String getHost();
	
	/**
	 * 返回用户的全名
	 * @return String 返回用户全名
	 */
	public String getFullName();
	
	/**
	 * 设置用户密码
	 * @param password 用户密码
	 */
	public void setPassword(String password);
	
	/**
	 * 返回用户的密码摘要
	 * @return String 返回用户的密码摘要
	 */
	public String getPasswordDigest();
	
	/**
	 * 返回用户全局权限
	 * @return int 返回用户全局权限
	 */
	public int getGlobalAccess();

	/**
	 * 设置用户全局权限
	 * @param access 用户全局权限
	 */
	public void setGlobalAccess(int access);
	
	/**
	 * 返回空间或者用户组权限
	 * @param groupName 用户组名
	 * @return int 返回权限
	 */
	public int getAccess(String groupName);

	/**
	 * 设置空间或者用户组权限
	 * @param groupName 用户组名
	 * @param access 权限
	 */
	public void setAccess(String groupName, int access);
	
	/**
	 * 返回权限列表
	 * @return Map 返回组名与权限的列表
	 */
	public Map<String, Integer> getAccessList();
}
