package lanvorio.net.oo;

import java.util.List;
import java.util.Map;

/**
 * 安全接口
 */
public interface OPSecurity
{
	/**
	 * 返回当前登录的用户
	 * 
	 * @return 返回OPUser登录的用户
	 */
	public OPUser getCurrentUser();

	/**
	 * 刷新
	 * 
	 * @throws OPException
	 *             操作异常
	 */
	public void refresh() throws OPException;

	/**
	 * 服务器的全局性的权限设置,key是权限标志，Value是权限值
	 * 
	 * @return 全局权限的集合
	 */
	public Map<String, Integer> getGlobalPrivileges();

	/**
	 * 每个组的权限设置
	 * 
	 * @return 组权限的集合
	 */
	public Map<String, Integer> getGroupPrivileges();

	/**
	 * 从服务器获取用户(任何用户都可操作，用于登陆验证)
	 * 
	 * @return OPUser的用户列表
	 * @throws OPException
	 *             操作异常
	 */
	public List<OPUser> getUsers() throws OPException;

	/**
	 * 从服务器获取用户组(任何用户都可操作，用于登陆验证)
	 * 
	 * @return OPGroup的用户组列表
	 * @throws OPException
	 *             操作异常
	 */
	public List<OPGroup> getGroups() throws OPException;

	/**
	 * 返回指定ID的组
	 * 
	 * @param groupID
	 *            传递参数为组ID
	 * @return 传递参数为ID的用户组
	 * @throws OPException
	 *             操作异常
	 */
	public OPGroup getGroup(int groupID) throws OPException;

	/**
	 * 指定名称的组,需要服务器验证
	 * 
	 * @param groupName
	 *            传递参数为用户组名
	 * @return 给予名称对应的用户组
	 * @throws OPException操作异常
	 */
	public OPGroup getGroup(String groupName) throws OPException;

	/**
	 * 创建用户组,需要服务器验证
	 * 
	 * @param groupName
	 *            新增用户组的用户组名
	 * @return 返回新加入的用户组
	 * @throws OPException
	 *             操作异常
	 */
	public OPGroup insertGroup(String groupName) throws OPException;

	/**
	 * 删除用户组,需要服务器验证
	 * 
	 * @param groupName
	 *            需要删除的用户组名
	 * @throws OPException
	 *             操作异常
	 */
	public void deleteGroup(String groupName) throws OPException;

	/**
	 * 更新用户组名，需要服务器验证
	 * 
	 * @param strOldName
	 *            用户组原始名称
	 * @param strNewName
	 *            用户组需要修改的名称
	 * @return 返回更新后的OPGroup用户组
	 * 
	 * @throws OPException
	 *             操作异常
	 */
	public OPGroup updateGroup(String strOldName, String strNewName) throws OPException;

	/**
	 * 指定名称和主机的用户,需要服务器验证
	 * 
	 * @param userName
	 *            用户名
	 * @param userHost
	 *            用户主机
	 * @return 返回有OPUser的用户
	 * @throws OPException
	 *             操作的异常
	 */
	public OPUser getUser(String userName, String userHost) throws OPException;

	/**
	 * 创建一个用户,需要服务器验证
	 * 
	 * @param userName
	 *            创建用户的用户名
	 * @param userFullName
	 *            用户全称
	 * @param password
	 *            用户的密码
	 * @param globalAccess
	 *            全局权限
	 * @return 返回新建用户
	 * @throws OPException
	 *             操作异常
	 */
	public OPUser insertUser(String userName, String userFullName, String password, int globalAccess) throws OPException;

	/**
	 * 删除用户,需要服务器验证
	 * 
	 * @param userName
	 *            需要删除的用户名
	 * @param userHost
	 *            登陆的主机名
	 * @throws OPException
	 *             操作的异常
	 */
	public void deleteUser(String userName, String userHost) throws OPException;

	/**
	 * 更新用户的属性(包括密码)，需要服务器验证
	 * 
	 * @param userName
	 *            需要修改的用户名称
	 * @param userFullName
	 *            用户全称
	 * @param password
	 *            用户密码
	 * @param globalAccess
	 *            全局权限
	 * @return 返回更新后的OPUser
	 * 
	 * @throws OPException
	 *             操作异常
	 */
	public OPUser updateUser(String userName, String userFullName, String password, int globalAccess) throws OPException;
}
