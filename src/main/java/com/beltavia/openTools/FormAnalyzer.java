package com.beltavia.openTools;

import com.beltavia.app.tool.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

import unnamed.SessionHandle;

/**
 * Gives access to the properties and images of a qdf form
 */
public class FormAnalyzer {

	/**
	 * Internal session of the analyzed form
	 */
	private SessionHandle m_session;

	/**
	 * create an analyzer for a qdf form read from the given stream
	 */
	public FormAnalyzer(InputStream p_qdfStream) throws Exception {

		// Every getter below reads from this session; dispose() closes it.
		m_session = new SessionHandle(p_qdfStream);
	}

	/**
	 * releases the internal session
	 */
	public void dispose() {
		// Call once the analyzer is no longer needed, since every getter depends on the open
		// session.
		m_session.close();
	}

	/**
	 * create a thumbnail image
	 */
	public InputStream createThumbnail(int p_scalingFactor)
			throws Exception {

		return m_session.getThumbnail(p_scalingFactor);
	}

	/**
	 * create a preview image with the given width and height
	 */
	public InputStream createPreview(int p_width, int p_height)
			throws Exception {

		return m_session.getPreview(p_width, p_height);
	}

	/**
	 * the form id
	 */
	public String getFormId() {
		return m_session.getFormId();
	}

	/**
	 * the form version
	 */
	public String getFormVersion() {
		return m_session.getFormVersion();
	}

	/**
	 * the producer url
	 */
	public String getProducerUrl() {
		return m_session.getProducerUrl();
	}

	/**
	 * the producer email
	 */
	public String getProducerEmail() {
		return m_session.getProducerEmail();
	}

	/**
	 * is the form a template
	 */
	public boolean getIsTemplate() {
		// The document's template setting (DocumentData.isTemplate).
		return m_session.isTemplate();
	}

	/**
	 * form use designer password
	 */
	public boolean getHasDesignerPassword() {
		return m_session.hasDesignerPassword();
	}

	/**
	 * form use viewer password
	 */
	public boolean getHasViewerPassword() {
		return m_session.hasViewerPassword();
	}

	/**
	 * form use user password
	 */
	public boolean getHasUserPassword() {
		return m_session.hasUserPassword();
	}

	/**
	 * Expiring date time
	 */
	public Date getExpiryDate() {
		// The expiry date is stored as the session's modified date.
		return m_session.getModifiedDate();
	}

	/**
	 * Metadata as XML document
	 */
	public String getMetadataXml() throws Exception {
		return m_session.getMetadataText();
	}

	/**
	 * is the viewer version too old for this form
	 */
	public boolean getIsViewerVersionTooOld() {
		return m_session.isNewerFormat();
	}

	/**
	 * is this form for sale
	 */
	public boolean isForSale() {
		// Sale and price values come from the session statistics, and getStatistics() is called
		// again for each value.
		return m_session.getStatistics().isEnabled();
	}

	/**
	 * is a demo mode allowed
	 */
	public boolean isAllowDemoMode() {
		return m_session.getStatistics().isStrict();
	}
	
	/**
	 * price per template
	 */
	public double getPriceProTemplate() {
		return m_session.getStatistics().getScale();
	}

	/**
	 * count of first block
	 */
	public int getPriceCountRange1() {
		// Count range N goes with the per-document price of range N.
		return m_session.getStatistics().getCount();
	}

	/**
	 * count of second block
	 */
	public int getPriceCountRange2() {
		return m_session.getStatistics().getLimit();
	}

	/**
	 * count of third block
	 */
	public int getPriceCountRange3() {
		return m_session.getStatistics().getDepth();
	}

	/**
	 * price per document for block one
	 */
	public double getPriceProDocumentRange1() {
		return m_session.getStatistics().getRatio();
	}

	/**
	 * price per document for block two
	 */
	public double getPriceProDocumentRange2() {
		return m_session.getStatistics().getOffset();
	}

	/**
	 * price per document for block three
	 */
	public double getPriceProDocumentRange3() {
		return m_session.getStatistics().getWeight();
	}

	public static void main(String[] args) {

		try {

			FormAnalyzer l_formAnalyzer = new FormAnalyzer(
					new FileInputStream("C:/Temp/102d.qdf"));

			Streams.copyToFile(l_formAnalyzer.createPreview(500, 300),
					new File("C:/temp/102d.png"));

			System.err.println(l_formAnalyzer.getFormId());

			// Releases the first session before the variable is reassigned, after which it could
			// no longer be closed.
			l_formAnalyzer.dispose();

			l_formAnalyzer = new FormAnalyzer(new FileInputStream(
					"C:/Temp/demo.qdf"));

			Streams.copyToFile(l_formAnalyzer.createPreview(200, 300),
					new File("C:/temp/demo.png"));

			System.err.println(l_formAnalyzer.getFormId());

			l_formAnalyzer.dispose();
		}
		catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		catch (Exception e) {

			e.printStackTrace();
		}
	}
}
