package com.bean;

//login info structure
public class LoginInfo
{
	public String			addr; //ip地址
	public int				port; //sdk端口号
	public int				protocal; //协议类型
	public String			usrName;//用户名
	public String			usrPswd;//用户密码
	
	/**
	 * No trailing newline, so consecutive calls print on one line.
	 */
	public void printf()
    {
		// the password is masked so it never reaches the output
		System.out.printf("addr=%s:%d usrname=%s usrPswd=%s protocal=%d",
    			addr, port, usrName, "******", protocal);
    }


}
