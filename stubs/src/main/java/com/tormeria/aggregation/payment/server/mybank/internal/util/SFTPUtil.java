/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds SDK class SFTPUtil, which no registry serves.
 * Written from its caller in this project (addition/MybankAddition: new SFTPUtil(user, password,
 * host, port), login(), upload(directory, fileName, InputStream) throwing SftpException,
 * logout()), called members only. Uses JSch.
 */
package com.tormeria.aggregation.payment.server.mybank.internal.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.InputStream;
import java.util.Properties;

public class SFTPUtil {

    private static final int TIMEOUT = 30000;

    private final String username;

    private final String password;

    private final String host;

    private final int port;

    private Session session;

    private ChannelSftp sftp;

    /** Why the last login failed, handed on by upload. */
    private JSchException loginError;

    public SFTPUtil(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the SSH session (password login, host key not checked) and its sftp channel. A failure
     * is kept and reported by the next upload as an SftpException.
     */
    public void login() {
        try {
            session = new JSch().getSession(username, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect(TIMEOUT);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(TIMEOUT);
            sftp = channel;
            loginError = null;
        } catch (JSchException e) {
            loginError = e;
            logout();
        }
    }

    /**
     * Writes the stream to directory/fileName, creating the missing directories on the way.
     */
    public void upload(String directory, String fileName, InputStream input) throws SftpException {
        if (sftp == null) {
            throw new SftpException(ChannelSftp.SSH_FX_NO_CONNECTION, "sftp not connected to " + host + ":" + port
                    + (loginError == null ? "" : ": " + loginError.getMessage()), loginError);
        }
        if (directory.startsWith("/")) {
            sftp.cd("/");
        }
        for (String dir : directory.split("/")) {
            if (dir.isEmpty()) {
                continue;
            }
            try {
                sftp.cd(dir);
            } catch (SftpException e) {
                sftp.mkdir(dir);
                sftp.cd(dir);
            }
        }
        sftp.put(input, fileName);
    }

    public void logout() {
        if (sftp != null) {
            sftp.disconnect();
            sftp = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }
}
