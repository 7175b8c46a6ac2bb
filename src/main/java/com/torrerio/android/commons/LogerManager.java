/*
 * Looks up message texts in a ResourceBundle and formats them with MessageFormat, and implements
 * the cal10n IMessageConveyor so that enum constants and MessageParameterObj keys resolve by their
 * enum name. Every getMessage variant ends in a bundle lookup, and a failed lookup or format comes
 * back as a readable error string rather than an exception. A shared instance for the common
 * bundle is built when the class initializes.
 */
package com.torrerio.android.commons;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 日志管理类
 */
public class LogerManager implements IMessageConveyor {
	/**
	 * Stays null if the bundle fails to load; getString then throws inside the catch blocks, so
	 * every key reports as not found.
	 */
	private ResourceBundle bundle = null;

	private static LogerManager commontypesResource = new LogerManager(
			"com.torrerio.android.allCommons");

	public LogerManager(String baseName) {
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (Exception e) {
			System.err.println("bundle:" + baseName + " is null");
		}
	}

	public static LogerManager getCommontypesResource() {
		return commontypesResource;
	}

	/**
	 * A null param skips formatting, so a text such as "a {0}" comes back unchanged.
	 */
	public String getMessage(String key, String param) {
		String ret = null;
		if (param != null) {
			ret = getMessage(key, new Object[] { param });
		} else {
			ret = getMessage(key);
		}
		return ret;
	}

	public String getMessage(String key, Object[] params) {
		String ret = null;
		try {
			ret = bundle.getString(key);
			MessageFormat mf = new MessageFormat(ret);
			ret = mf.format(params);
		} catch (Exception e) {
			// A null ret means the lookup itself failed; otherwise the text was found but
			// MessageFormat rejected it.
			if (ret == null) {
				ret = "key(" + key + ") not found in resources.";
			} else {
				// 表示资源里有，但通过MessageFormat解析出错
				ret = "fetch key(" + key + ") from resources failed:"
						+ e.getMessage();
			}
		}
		return ret;
	}

	public String getMessage(String key) {

		String ret = null;
		try {
			ret = bundle.getString(key);
		} catch (Exception e) {
			ret = "key(" + key + ") not found in resources.";
		}
		return ret;
	}

	@Override
	public String getMessage(MessageParameterObj parameterObj)
			throws MessageConveyorException {
		if (parameterObj == null) {
			throw new IllegalArgumentException(
					"MessageParameterObj argumument cannot be null");
		}

		// The key is the enum constant's name, so a constant FOO looks up key "FOO".
		String key = parameterObj.getKey().name();
		Object[] args = parameterObj.getArgs();
		return getMessage(key, args);
	}

	@Override
	public <E extends Enum<?>> String getMessage(E constant, Object... params)
			throws MessageConveyorException {
		String key = constant.name();
		return getMessage(key, params);
	}

}
