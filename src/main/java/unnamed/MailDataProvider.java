package unnamed;

/**
 * The data of a mail to send: addresses, subject, body and the file to attach.
 */
public interface MailDataProvider {

	String[] getAttachmentList();

	String[] getRecipientList();

	String[] getCcList();

	String getSubjectOverride();

	String getBodyOverride();

	/** Writes the files to send and returns the path of the one to attach. */
	String buildMailAttachment();
}
