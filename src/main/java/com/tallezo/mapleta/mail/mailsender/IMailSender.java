/*
 * The setters gather the text, subject and recipient of one message, and send then delivers it, so
 * all three setters come before send.
 */
package com.tallezo.mapleta.mail.mailsender;

import javax.mail.MessagingException;

/**
 * Sends one plain text e-mail.
 */
public interface IMailSender {
    void setTextMessage(String message);

    void setSubject(String subject);

    void setToAddress(String address);

    void send() throws MessagingException;
}
