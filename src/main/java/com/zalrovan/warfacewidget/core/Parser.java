/*
 * Base for parsers that load items from a jsoup Document or a JSONObject, save raw data and
 * restore saved items. It holds a restore flag, a request-state code and the current document for
 * subclasses to use. The request-state constants are distinct single bits, so one state value can
 * hold several of them combined with OR.
 */
package com.zalrovan.warfacewidget.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class Parser {

    public final static String className = Parser.class.getCanonicalName();

    /**
     * Intent keys are built from the class name, for example "<canonical name>.KEY_RESTORE".
     */
    public static String KEY_INTENT_RESTORE = String.format("%s.KEY_RESTORE", className);
    public static String KEY_INTENT_RESULT = String.format("%s.KEY_RESULT", className);

    public static final int TIMEOUT = 10000;

    public static final int REQUEST_COMPLETED = 0x01;
    public static final int REQUEST_FAILED = 0x02;
    public static final int LIST_RESTORED = 0x04;
    public static final int XML_INVALID = 0x08;
    public static final int DB_INVALID = 0x10;

    protected boolean restoreKey;
    protected int stateRequest;
    protected Document doc;

    public Parser(boolean restoreKey) {
        setRestoreKey(restoreKey);
    }

    public Parser() {}

    public abstract int saveData(String data) throws Exception;

    protected abstract void restore(int complete, int failed) throws Exception;

    public abstract Object parseXML(Document xmlDoc, int limit) throws Exception;

    protected abstract Object getItem(Element element) throws Exception;

    public abstract Object parseXML(JSONObject jsonObject, int limit) throws Exception;

    /**
     * Returns the first run of digits in the text, ignoring any sign. For example, "Online: 1234"
     * gives 1234. If the text has no digits, m.group() throws IllegalStateException. A run too
     * long for an int throws NumberFormatException.
     */
    protected int parseInt(String data) {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(data);
        m.find();
        return Integer.parseInt(m.group());
    }

    public int getStateRequest() {
        return stateRequest;
    }

    public boolean isRestoreKey() {
        return restoreKey;
    }

    public void setRestoreKey(boolean restoreKey) {
        this.restoreKey = restoreKey;
    }

    public Document getDoc() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

}
