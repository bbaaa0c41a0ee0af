/* Stand-in for the host platform (kd.bos): one business operation log entry. */
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Log fields are plain strings; the MultiLangEnumBridge setters load their text at once, and a
 * null bridge stores null instead of throwing.
 */
public class OpLogAppInfo {
    private String opKey;
    private String opName;
    private String bizAppID;
    private String bizObjID;
    private String keyWord;
    private String status;
    private String opDesc;

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        setOpName(opKey, opName == null ? null : opName.loadKDString());
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    /** The description's text with args formatted in (%s placeholders). */
    public void setOpDesc(MultiLangEnumBridge desc, String... args) {
        String text = desc == null ? null : desc.loadKDString();
        this.opDesc = text != null && args != null && args.length > 0 ? String.format(text, (Object[]) args) : text;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getStatus() {
        return status;
    }
}
