/*
 * Gives JavaMail the user name and password passed to the constructor whenever the mail session
 * asks for authentication.
 */
package com.fr.web.core;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务器的身份验证，用配置的用户名和密码登录SMTP服务器。
 */
public class MailAuthenticator extends Authenticator {

    private String userName;
    private String password;

    /**
     * @param userName 用户名
     * @param password 密码
     */
    public MailAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * A new PasswordAuthentication is built from the stored values on each call.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
