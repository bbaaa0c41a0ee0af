/* Stand-in for the host platform (kd.bos): a form operation with its key and multi-language name. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractOperate {
    private String operateKey;
    private LocaleString operateName;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public void setOperateName(LocaleString operateName) {
        this.operateName = operateName;
    }
}
