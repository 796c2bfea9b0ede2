package unnamed;

/**
 * The data of a mail to send: addresses, subject, body and the file to attach.
 */
public interface MailDataProvider {

	String[] getToList();

	String[] getCcList();

	String[] getBccList();

	String getSubjectOverride();

	String getBodyOverride();

	/** Writes the files to send and returns the path of the one to attach. */
	String buildMailAttachment();
}
