/*
 * Sends SMTP mail through JavaMail using one process-wide Properties set. A caller first calls a
 * setSMTPHost overload, which writes host, protocol, auth flag, user and password into the shared
 * static properties, adding SSL socket settings on port 465 when SSL is chosen. The send overloads
 * fill the missing arguments with null and pass them on to the eight-argument send. That method
 * builds a session from those properties, assembles a multipart MIME message with one body part
 * and optional file attachments, and delivers it to TO, CC and BCC together. Nothing removes keys
 * from the properties, so SSL settings from an earlier call stay for later ones.
 */
package com.fr.web.core;

import com.fr.base.Inter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 要依赖你的环境中是否有javax.activation这个包
 */
public class MailHelper {
    /**
     * Shared by every call: setSMTPHost writes it and send reads it, so a send before any
     * setSMTPHost gets no host or credentials from this class.
     */
    private static Properties mailProperties = new Properties();
    /**
     * Hosts for which the three-argument setSMTPHost turns SSL on; lookup is exact, case-sensitive
     * String equality through contains.
     */
    private static List sslMaiServerlList = new ArrayList();

    static {
        sslMaiServerlList.add("smtp.gmail.com");
    }

    /**
     * SSL is chosen only when smtpHost equals a registered host, such as the one added in the
     * static block; every other string gives false.
     */
    public static void setSMTPHost(String smtpHost, String urserName, String passWord) {
        boolean isSSL = false;
        if (sslMaiServerlList.contains(smtpHost)) {
            isSSL = true;
        }
        setSMTPHost(smtpHost, urserName, passWord, isSSL);
    }

    /**
     * Properties is a Hashtable, so a null host, user name or password makes put throw
     * NullPointerException. With isSSL the connection uses an SSL socket factory on port 465 and
     * does not fall back to plain sockets.
     */
    public static void setSMTPHost(String smtpHost, String urserName, String passWord, boolean isSSL) {
        mailProperties.put("mail.smtp.host", smtpHost);
        mailProperties.put("mail.transport.protocol", "smtp");
        if (isSSL){
            mailProperties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
            mailProperties.setProperty("mail.smtp.port", "465");
            mailProperties.setProperty("mail.smtp.socketFactory.port", "465");
        }

        // Authentication is switched on unconditionally; the user and password stored next are
        // read back by send and given to MailAuthenticator.
        mailProperties.put("mail.smtp.auth", "true");
        mailProperties.put("mail.user", urserName);
        mailProperties.put("mail.password", passWord);
    }

    /**
     * Plain-text body with no CC, BCC or attachment.
     */
    public static void send(String to, String from, String theme, String content) throws MessagingException {
        send(to, from, theme, content, null);
    }

    public static void send(String to, String from, String theme, String content, Object attach) throws MessagingException {
        send(to, null, null, from, theme, content, attach);
    }

    /**
     * A null format makes the body plain text.
     */
    public static void send(String to, String cc, String bcc, String from, String theme, String content, Object attach) throws MessagingException {
        send(to, cc, bcc, from, theme, content, attach, null);
    }


    /**
     * attach may be a File, a File[] or a String[] of paths; any other value, null included, adds
     * no attachment. A null format sends content as plain text, otherwise it is the MIME type
     * given to setContent, e.g. "text/html; charset=UTF-8".
     */
    public static void send(String to, String cc, String bcc, String from, String theme, String content, Object attach, String format) throws MessagingException {
        // A new session is built on every call from the properties as they stand now.
        Session mailSession = Session.getInstance(mailProperties, new MailAuthenticator(mailProperties.getProperty("mail.user"), mailProperties.getProperty("mail.password")));

        Message message = new MimeMessage(mailSession);
        //设置TO
        if (to != null && to.length() > 0) {
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(to));
        }

        if (cc != null && cc.length() > 0) {
            message.setRecipients(Message.RecipientType.CC,
                    InternetAddress.parse(cc));
        }

        if (bcc != null && bcc.length() > 0) {
            message.setRecipients(Message.RecipientType.BCC,
                    InternetAddress.parse(bcc));
        }

        //设置FROM
        if (from != null && from.length() > 0) {
            message.setFrom(new InternetAddress(from));
        } else {
            from = Inter.getLocText("HTML-Report_Mail_Server");
        }

        MimeBodyPart mimeBodyPart = new MimeBodyPart();

        if (format == null) {
            mimeBodyPart.setText(content);
        } else {
            mimeBodyPart.setContent(content, format);
        }


        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);

        message.setSubject(theme);
        // The multipart is set on the message before attachments exist; they still reach the
        // message because the same Multipart object is changed afterwards.
        message.setContent(multipart);
        message.setSentDate(new Date());

        if (attach instanceof File) {
            File attachment = (File) attach;
            // A single File is attached only when it exists on disk; entries of the arrays below
            // are attached without this check.
            if (attachment != null && attachment.exists()) {
                MimeBodyPart mimeBodyPart2 = new MimeBodyPart();

                FileDataSource fileDataSource = new FileDataSource(attachment);
                mimeBodyPart2.setDataHandler(new DataHandler(fileDataSource));
                mimeBodyPart2.setFileName(attachment.getName());

                multipart.addBodyPart(mimeBodyPart2);
            }
        } else if (attach instanceof File[]) {
            File[] attachment = (File[]) attach;
            for (int i = 0; i < attachment.length; i++) {
                MimeBodyPart mimeBodyPart2 = new MimeBodyPart();

                FileDataSource fileDataSource = new FileDataSource(attachment[i]);
                mimeBodyPart2.setDataHandler(new DataHandler(fileDataSource));
                mimeBodyPart2.setFileName(attachment[i].getName());

                multipart.addBodyPart(mimeBodyPart2);
            }
        } else if (attach instanceof String[]) {
            String[] attachment = (String[]) attach;
            for (int i = 0; i < attachment.length; i++) {
                MimeBodyPart mimeBodyPart2 = new MimeBodyPart();

                FileDataSource fileDataSource = new FileDataSource(attachment[i]);
                mimeBodyPart2.setDataHandler(new DataHandler(fileDataSource));
                // The whole path string becomes the attachment name, e.g. "/tmp/a.pdf" is named
                // "/tmp/a.pdf".
                mimeBodyPart2.setFileName(attachment[i]);

                multipart.addBodyPart(mimeBodyPart2);
            }
        }

        // Updates the MIME headers to match the finished content before sending.
        message.saveChanges();

        Transport transport = mailSession.getTransport("smtp");
        transport.connect();

        // Recipient types never set are replaced by empty arrays so the concatenation below works.
        Address[] addressTo = message.getRecipients(Message.RecipientType.TO);
        if (addressTo == null) {
            addressTo = new Address[0];
        }
        Address[] addressCC = message.getRecipients(Message.RecipientType.CC);
        if (addressCC == null) {
            addressCC = new Address[0];
        }
        Address[] addressBCC = message.getRecipients(Message.RecipientType.BCC);
        if (addressBCC == null) {
            addressBCC = new Address[0];
        }
        // TO, CC and BCC are joined in that order, e.g. 2 TO, 1 CC and 0 BCC give 3 slots with CC
        // at index 2.
        Address[] address = new Address[addressTo.length + addressCC.length
                + addressBCC.length];
        System.arraycopy(addressTo, 0, address, 0, addressTo.length);
        System.arraycopy(addressCC, 0, address, addressTo.length,
                addressCC.length);
        System.arraycopy(addressBCC, 0, address, addressTo.length
                + addressCC.length, addressBCC.length);
        transport.sendMessage(message, address);

        transport.close();
    }

    public void sendSimpleEmail(String f) {

    }


}
