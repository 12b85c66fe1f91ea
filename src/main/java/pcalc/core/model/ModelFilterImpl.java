package pcalc.core.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pcalc.core.persistence.AbstractTools;

/**
 * Filter of parameter names, stored in a file one value per line
 */
public class ModelFilterImpl implements IModelFilter {
	private static final int DEFAULT_ARRAY_SIZE = 100;
	private static final String NL = System.getProperty("line.separator");
	/**
	 * For Debugging 
	 */
	private static final Logger LOGGER = Logger.getLogger(ModelFilterImpl.class);

	/**
	 * setValues replaces this list without copying, and getValues returns the live list.
	 */
	private List<String> values = new ArrayList<String>(DEFAULT_ARRAY_SIZE);

	/**
	 * Export the Filter to the CSV file type
	 * @param sPfad - path to store the filter 
	 * @return - success of operation 
	 */
	@Override
	public boolean exportFilter(String sPfad) {
		boolean bResult = false;
		if (sPfad != null && sPfad.length() != 0) {
			FileOutputStream fos = null;
			OutputStreamWriter osr = null;
			BufferedWriter oBufferedWriter = null;
			try {
				File file = new File(sPfad);
				fos = new FileOutputStream(file);
				// Must match the charset used in importFilter.
				osr = new OutputStreamWriter(fos, "ISO-8859-1");
				oBufferedWriter = new BufferedWriter(osr);
				bResult = exportLines(oBufferedWriter);
			} catch (FileNotFoundException e) {
				LOGGER.error(e.getMessage());
			} catch (UnsupportedEncodingException e) {
				LOGGER.error(e.getMessage());
			} finally {
				close(fos, osr, oBufferedWriter);
			}
		}
		return bResult;
	}

	/** 
	 * Close the streams, logging any error
	 * @param fos - stream
	 * @param os - stream
	 * @param bw - stream
	 */
	private static void close(Closeable fos, Closeable os, Closeable bw) {
		// Closes the outermost wrapper first. Each close has its own try, so one failure still
		// lets the others close.
		try {
			if (bw != null) {
				bw.close();
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
		}
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
		}
		try {
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Filter will store value per line
	 * @param oBufferedWriter - Stream to write
	 */
	public boolean exportLines(BufferedWriter oBufferedWriter) {
		// Each value is written as "value;" plus the platform line separator, then the writer is
		// flushed and closed. Returns false for null or on IOException.
		if (oBufferedWriter == null) {
			return false;
		} else {
			try {
				for (String s : this.values) {
					oBufferedWriter.write(s);
					oBufferedWriter.write(";");
					oBufferedWriter.write(NL);
				}
				oBufferedWriter.flush();
				oBufferedWriter.close();
			} catch (IOException e) {
				LOGGER.info(e.getMessage());
				return false;
			}
			return true;
		}
	}

	/**
	 * @return the values
	 */
	@Override
	public List<String> getValues() {
		return this.values;
	}

	/**
	 * Import the Filter to the CSV file type
	 * Values are set, not add!
	 * @param sPfad - path to find the filter 
	 * @return - success of operation 
	 */
	@Override
	public boolean importFilter(String sPfad) {
		// A null, empty or missing path returns false and leaves the values unchanged.
		boolean bResult = false;
		if (sPfad != null && sPfad.length() != 0) {
			FileInputStream oDatei = null;
			InputStreamReader oDateiReader = null;
			BufferedReader oBufferedReader = null;
			try {
				File file = new File(sPfad);
				oDatei = new FileInputStream(file);
				oDateiReader = new InputStreamReader(oDatei, "ISO-8859-1");
				oBufferedReader = new BufferedReader(oDateiReader);
				bResult = importLines(oBufferedReader);
			} catch (FileNotFoundException e) {
				LOGGER.info(e.getMessage());
			} catch (UnsupportedEncodingException e) {
				LOGGER.info(e.getMessage());
			} finally {
				close(oDatei, oDateiReader, oBufferedReader);
			}
		}
		return bResult;
	}

	/**
	 * Every value will store per line
	 * @param oBufferedReader - Stream to read
	 */
	public boolean importLines(BufferedReader oBufferedReader) {
		if (oBufferedReader == null) {
			return false;
		} else {
			try {
				// Values are replaced, not added to. Each non-empty line contributes the first
				// token from AbstractTools.tokenizeString, empty tokens are skipped and duplicates
				// are kept.
				this.values.clear();
				// At least one line is read. The loop continues while the reader reports more
				// input ready.
				do {
					String sCommand = oBufferedReader.readLine();
					if (sCommand != null && sCommand.length() != 0) {
						List<String> oParameterStrings = AbstractTools.tokenizeString(sCommand);
						if (oParameterStrings.get(0).length() != 0) {
							this.values.add(oParameterStrings.get(0));
						}
					}
				} while (oBufferedReader.ready());
				LOGGER.info("Filter " + this.values.toString());
				oBufferedReader.close();
			} catch (IOException e) {
				LOGGER.info(e.getMessage());
				return false;
			}
			return true;
		}
	}

	@Override
	public boolean isInFilter(String value) {
		// Exact, case-sensitive match on the stored values.
		return this.values.contains(value);
	}

	/**
	 * @param values
	 *            the values to set
	 */
	@Override
	public void setValues(List<String> values) {
		// Stores the given list itself, so later changes by the caller show in the filter.
		this.values = values;
	}
}
