package com.jalmedex.capeconnect.configstore.impl;

import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.xml.formatter.CCValueXmlFormatter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * A ConfigStore backed by a file. Objects saved to this store are written
 * back to the file as formatted XML when {@link #write()} is called.
 *
 */
public class FileConfigStore extends URLConfigStore {
	private static final Logger logger = LogControl.getLogger(FileConfigStore.class);
	private static final I18NHelper resources = I18NHelper.getInstance(FileConfigStore.class);
	
	private File backingFile;
	private boolean dirty = false;

	/**
	 * Creates a ConfigStore assuming that the provided URL points to an
	 * existing XML1.0 document
	 *
	 * @param aConfigFileURL a URL that points to an existing XML1.0 file
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException if stuff goes wrong
	 */
	public FileConfigStore(URL aConfigFileURL)
		throws ConfigStoreException {

		// The superclass constructor opens and parses the file now, so the file must already exist
		// and hold XML.
		super(aConfigFileURL);
		// The path is percent-decoded and any query part dropped. For example,
		// "file:/opt/my%20conf.xml" names the file "my conf.xml".
		this.backingFile = toFile(aConfigFileURL);
	}

	/**
	 * Creates an empty store with a root element of the given name, without
	 * loading the file.
	 *
	 * @param aSpecifiedFileURL
	 * @param aRootElementQName
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException
	 */
	public FileConfigStore(URL aSpecifiedFileURL, QName aRootElementQName)
		throws ConfigStoreException {

		// Passing false skips loading, so the file need not exist yet. It is only created by
		// write.
		super(aSpecifiedFileURL, false);

		// check params

		if (aRootElementQName == null) {
			throw new ConfigStoreException(
				resources.msg("store.error.null.name", aSpecifiedFileURL)
			);
		}

		backingFile = toFile(aSpecifiedFileURL);
		// A missing file is accepted here. Only an existing file that cannot be written is
		// rejected.
		if (backingFile.exists() && !backingFile.canWrite()) {
			throw new ConfigStoreException(
				resources.msg("store.error.file.readonly", aSpecifiedFileURL)
			);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(
				resources.msg("store.created", backingFile.getAbsolutePath())
			);
		}

		CompoundValue rootElement = CCValueFactory.getCompoundValue();
		rootElement.setName(aRootElementQName.getLocalPart());
		rootElement.setNamespaceUri(aRootElementQName.getNamespaceURI());
		setRootElement(rootElement);

		if (logger.isDebugEnabled()) {
			logger.debug("created - rootElement=" + rootElement);
		}
	}

	/**
	 * Sets the named member of the root element and marks the store as changed.
	 */
	public synchronized void saveObject(String aName, Object anObject)
		throws ConfigStoreException {

		try {
			if (logger.isDebugEnabled()) {
				logger.debug(resources.msg("store.saving", aName));
			}

			getRootElement().setMemberValue(aName, anObject);
			// Set only after the member was stored. Without it write does nothing.
			this.dirty = true;

		} catch (CCValueException cce) {
			throw new ConfigStoreException(
				resources.msg("store.error.set", aName, anObject),
				cce
			);
		}
	}

	/** writes the data held by this ConfigStore to disk under the name and location
	 * specified at construction
	 */
	public synchronized void write()
		throws ConfigStoreException {

		// A store with no saved changes leaves the file untouched, even if the file does not
		// exist.
		if (dirty) {
			try {
				if (!backingFile.exists()) {
					backingFile.getParentFile().mkdirs();
				}

				if (logger.isDebugEnabled()) {
					logger.debug(resources.msg("store.write", backingFile));
				}

				CCValueXmlFormatter formatter = new CCValueXmlFormatter();
				formatter.setIncludeJavaTypeInfo(false);
				formatter.setUseSoapEncEncoding(false);
				formatter.setIncludeTypeInfo(false);
				String text = formatter.format(getRootElement(), new NamespaceContext());
				XmlFormatter xmlFormatter = new XmlFormatter("   ", false);
				String prettyText = xmlFormatter.formatXmlText(text);

				// Opening truncates the file, so the text is formatted first. If formatting fails,
				// the file is left untouched and dirty stays true. The prolog names no encoding, so
				// the text is written in UTF-8, as the store reads it.
				Writer out = new OutputStreamWriter(new FileOutputStream(backingFile), "UTF-8");
				try {
					out.write(prettyText);
					out.flush();
					// Cleared only after the text was written and flushed, so a failed write is
					// retried by the next call.
					this.dirty = false;

				} finally {
					if (out != null) {
						out.close();
					}
				}

			} catch (CCValueException cce) {
				throw new ConfigStoreException(
					resources.msg("store.error.write"),
					cce
				);

			} catch (IOException ioe) {
				throw new ConfigStoreException(resources.msg("store.error.write"), ioe);
			}
		}
	}

	private static File toFile(URL aURL) {
		try {
			String path = aURL.toURI().getPath();
			if (path != null) {
				return new File(path);
			}
		} catch (URISyntaxException e) {
			// not a valid URI; use the path as given
		}
		return new File(aURL.getPath());
	}
}
