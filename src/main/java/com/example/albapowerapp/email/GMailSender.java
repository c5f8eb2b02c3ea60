/*
 * Builds one JavaMail session at construction and sends plain or two-part mail through it. The
 * host, port and SSL switch are read from system properties only in the constructor, so a later
 * change affects only senders created after it. The class is its own Authenticator: the session
 * calls getPasswordAuthentication for the stored account when the server asks for a login. Both
 * send methods get sender, subject and recipients from newMessage, and they are synchronized, so
 * sends on one instance run one at a time.
 */
package com.example.albapowerapp.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through Gmail's SMTP server over SSL, signed in with the given account. The system
 * properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable point it at another server.
 */
public class GMailSender extends Authenticator {
	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host",
				System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port",
				System.getProperty("mail.smtp.port", "465"));
		props.setProperty("mail.smtp.ssl.enable",
				System.getProperty("mail.smtp.ssl.enable", "true"));
		props.setProperty("mail.smtp.auth", "true");
		// getInstance rather than getDefaultInstance, so each sender has its own session with
		// these properties and credentials.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	// a text mail from sender to the comma-separated recipients
	public synchronized void sendMail(String subject, String body,
			String sender, String recipients) throws Exception {
		MimeMessage message = newMessage(subject, sender, recipients);
		message.setText(body);
		Transport.send(message);
	}

	// the report as text, with the file at filePath attached under its own name
	public synchronized void sendMailWithAtachment(String subject, String body,
			String sender, String recipients, String filePath, String text)
			throws Exception {
		MimeMessage message = newMessage(subject, sender, recipients);
		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(text);
		MimeBodyPart filePart = new MimeBodyPart();
		// attachFile uses the file's own name as the part's file name, which is how the attachment
		// arrives under that name.
		filePart.attachFile(filePath);
		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(textPart);
		multipart.addBodyPart(filePart);
		message.setContent(multipart);
		Transport.send(message);
	}

	private MimeMessage newMessage(String subject, String sender,
			String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(recipients));
		return message;
	}
}
