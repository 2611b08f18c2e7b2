/*
 * A schedule action that mails a message, with an optional file attachment, to each address in a
 * semicolon-separated recipient list. The sender, SMTP host, user and password are read from
 * FRContext's report web attributes at construction. Recipients, subject, content, attachment path
 * and action name are set through setters or read from an Action child element. execute sends a
 * separate mail to each recipient through MailHelper, and a failure for one recipient is logged
 * without stopping the rest.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.core.MailHelper;

import java.io.File;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.mail.MessagingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 发送邮件的类
 */

public class SendEmailScheduleAction extends AbstractScheduleAction {
    //收件地址
    private String toAddress = null;  // 以分号分隔的地址列表
    //发件地址
    private String fromAddress = null;
    //主题
    private String subject = null;
    //内容
    private String content = null;
    //文件路径
    private String filePath = null;
    //Host地址
    private String mailHost = null;
    //用户名
    private String user = null;
    //密码
    private String password = null;

    /**
     * 发送邮件
     */
    public SendEmailScheduleAction() {
        //设置发件地址，主机地址，用户名和密码
        this.fromAddress = FRContext.getConfigManager().getReportWebAttr().getUser();
        this.mailHost = FRContext.getConfigManager().getReportWebAttr().getMailHost();
        this.user = FRContext.getConfigManager().getReportWebAttr().getUser();
        this.password = FRContext.getConfigManager().getReportWebAttr().getPassword();
    }

    /**
     * 执行
     *
     * @param context 执行环境
     * @throws ScheduleExecutionException 执行调度异常
     */
    public void execute(ScheduleExecutionContext context)
            throws ScheduleExecutionException {

        String[] adressArray = toAddress.split(";");
        //去空格
        for (int j = 0; j < adressArray.length; j++) {
            adressArray[j] = adressArray[j].trim();
        }
        //给每一个收件地址发送一份邮件。
        for (int i = 0; i < adressArray.length; i++) {
            try {
                // The attachment File is rebuilt from filePath on each pass, and this code does
                // not check that the file exists; attach stays null when filePath is null.
                File attach = null;
                if (filePath != null) {
                    attach = new File(filePath);
                }
                // The SMTP settings are applied again before every send, using the values captured
                // when this action was constructed.
                MailHelper.setSMTPHost(mailHost, user, password);
                MailHelper.send(adressArray[i], fromAddress, subject, content, attach);
            } catch (javax.mail.MessagingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * 获得收件地址。
     *
     * @return 收件地址
     */
    public String getToAddress() {
        return toAddress;
    }

    /**
     * 设置收件地址
     *
     * @param emailAdd 收件地址
     */
    public void setToAddress(String emailAdd) {
        // Expected to hold addresses separated by semicolons; execute trims the spaces around each
        // address.
        this.toAddress = emailAdd;
    }

    /**
     * 获得发件地址
     *
     * @return 发件地址
     */
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * 设置发件地址
     *
     * @param fromAddress 发件地址
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * 获取主题
     *
     * @return 主题
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置主题
     *
     * @param subject 主题
     */
    public void setSunbject(String subject) {
        this.subject = subject;
    }

    /**
     * 获取内容
     *
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取文件路径的名字
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件路径的名字
     *
     * @param filePath 路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 读取xml文件
     *
     * @param element xml文件
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElement = (Element) node;
                String name = tmpElement.getTagName();
                // Only Action children are read. Attributes they lack leave the fields as they
                // were, and if there are several Action children, later ones overwrite earlier
                // values.
                if ("Action".equals(name)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "name")) != null) {
                        this.setName(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "address")) != null) {
                        this.setToAddress(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "subject")) != null) {
                        this.setSunbject(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "content")) != null) {
                        this.setContent(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "filePath")) != null) {
                        this.setFilePath(tmpVal);
                    }
                }
            }
        }
    }

    /**
     * 写xml文件。
     *
     * @param writer 写xml文件
     */
    public void writeXML(PrintWriter writer) {
        // fromAddress, mailHost, user and password are not written, so an action that is read back
        // gets them from the configuration again through the constructor.
        writer.println("<Action name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"" +
                " address=\"" + BaseXMLUtils.xmlAttrEncode(getToAddress()) + "\"" +
                " subject=\"" + BaseXMLUtils.xmlAttrEncode(getSubject()) + "\"" +
                " content=\"" + BaseXMLUtils.xmlAttrEncode(getContent()) + "\"" +
                " filePath=\"" + BaseXMLUtils.xmlAttrEncode(getFilePath()) + "\"" +
                "/>");
    }
}
