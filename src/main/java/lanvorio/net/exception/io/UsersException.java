/*
 * Despite the io package it extends NetException, so its messages carry that prefix.
 */
package lanvorio.net.exception.io;

import lanvorio.net.exception.NetException;

/**
 *
 * 多用户连接问题的异常
 *
 */
public class UsersException extends NetException{

	public UsersException(String info) {
		super(info);
	}

}
