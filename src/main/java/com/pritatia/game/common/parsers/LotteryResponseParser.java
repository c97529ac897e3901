/*
 * Turns an XML reply into a LotteryResponse: parse(InputStream) reads the whole stream, gets an
 * empty response from the subclass's createResponse, and walks the document events, calling
 * OnStartElement, OnString and OnEndElement while curTag names the current element. The base
 * OnString fills the result code from result and the description from resultDesc; subclasses
 * override the hooks to fill their own fields in the shared response.
 */
package com.pritatia.game.common.parsers;

import android.text.TextUtils;

import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.responses.LotteryResponse;
import com.pritatia.game.common.util.LogSD;
import com.common.push.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;

/**
 * 接收数据解析器
 */
public abstract class LotteryResponseParser {

	public static final String TAG = LotteryResponseParser.class.getName();
	public static final String KTagResult = "result";
	public static final String KTagResultDesc = "resultDesc";

	/**
	 * Shared with subclass hooks; replaced by createResponse at the start of each parse.
	 */
	public LotteryResponse response;
	public String curTag;

	/**
	 * Walks the document events, keeping curTag set to the open tag whose text is read, and to
	 * none after its end tag; an XML error stops the walk but still returns what was filled in so
	 * far.
	 */
	private LotteryResponse parse(KXmlParser parser) {
		try {
			int type = 0;
			while ((type = parser.next()) != KXmlParser.END_DOCUMENT) {
				switch (type) {
				case KXmlParser.START_TAG:
					curTag = parser.getName();
					OnStartElement(parser);
					break;
				case KXmlParser.TEXT:
					OnString(parser);
					break;
				case KXmlParser.END_TAG:
					curTag = parser.getName();
					OnEndElement(parser);
					curTag = null;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			AppLog.debug(TAG, "failed to parser XML: " + e.getMessage(), e);
		}
		return response;
	}

	public LotteryResponse parse(InputStream in) {
		ByteArrayInputStream byteIs = null;
		// Created first so that the no-data branch has a response to mark.
		response = createResponse();
		try {
			byte[] data = Tools.inputStreamToBytes(in);
			if (data != null) {
				byteIs = new ByteArrayInputStream(data);
				InputStreamReader reader = new InputStreamReader(byteIs, "utf-8");
				KXmlParser kxmlParser = new KXmlParser();
				kxmlParser.setInput(reader);
				response = parse(kxmlParser);
				byteIs.close();
			} else {
				// A null read yields a response with result code -1005 rather than null.
				response.setResult(-1005);
			}
		} catch (Exception e) {
			AppLog.debug(TAG, "failed to parser XML: " + e.getMessage(), e);
			LogSD.getInstance().Log("failed to parser XML: " + e.getMessage() + "\n");
			// Read or setup failures return null, while XML errors during the walk return the
			// partial response.
			return null;
		}
		return response;
	}

	protected void OnString(KXmlParser parser) {
		if (KTagResult.equals(curTag)) {
			String str = parser.getText().trim();
			if (!(TextUtils.isEmpty(str))) {
				// Example: the text " 302 " trims to 302. A non-numeric value throws, which ends
				// the walk in the private parse.
				response.setResult(Integer.parseInt(str));
			}
		} else if (KTagResultDesc.equals(curTag)) {
			// Stored untrimmed, unlike the result code.
			response.setResultDesc(parser.getText());
		}
	}

	protected void OnStartElement(KXmlParser parser) {
	}

	protected void OnEndElement(KXmlParser parser) {
	}

	public abstract LotteryResponse createResponse();

}
