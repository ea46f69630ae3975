/*
 * Builds IMailSender objects whose send reads the SMTP host, port and sender address from
 * SystemConf each time it runs. Each sender only holds the message text, subject and recipient
 * until send builds and sends a MIME message from them.
 */
package com.tallezo.mapleta.mail.mailsender;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Makes mail senders that send through the SMTP server of the settings file (mail.smtp.host,
 * mail.smtp.port) from the address mail.from.
 */
public class MailSenderFactory {

    /**
     * Every call returns a new sender with its own fields, so senders are not shared between
     * messages.
     */
    public static IMailSender sender() {
        return new IMailSender() {
            private String message;
            private String subject;
            private String address;

            public void setTextMessage(String message) {
                this.message = message;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public void setToAddress(String address) {
                this.address = address;
            }

            public void send() throws MessagingException {
                // The settings are read at send time, so a changed system property takes effect on
                // the next send.
                Properties props = new Properties();
                props.put("mail.smtp.host", SystemConf.getSetting("mail.smtp.host"));
                props.put("mail.smtp.port", SystemConf.getSetting("mail.smtp.port"));
                // Session.getInstance makes a new session from these properties rather than
                // reusing the default session.
                MimeMessage mail = new MimeMessage(Session.getInstance(props));
                mail.setFrom(new InternetAddress(SystemConf.getSetting("mail.from")));
                // InternetAddress.parse takes a comma-separated list, so one sender can reach
                // several recipients.
                mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(address));
                mail.setSubject(subject);
                // Sends the body as plain text in UTF-8, whatever the platform's default charset
                // is.
                mail.setText(message, "UTF-8");
                Transport.send(mail);
            }
        };
    }
}
