/*
 * Checks that each BosLogService overload adds exactly one operation-log entry to the stub
 * LogServiceHelper, and which fields each entry gets. Entries are read back in call order and
 * compared as pipe-joined strings, so the order of calls fixes the index of each entry.
 */
package kd.tdc.tdcs.bussiness.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StubFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.stub.MemoryStore;

public class BosLogServiceTest {

    @Before
    public void setUp() {
        MemoryStore.clear();
        // Clears the captured logs so the count of three covers only this test's calls.
        LogServiceHelper.clear();
    }

    /**
     * Builds a stub view whose form id is fixed and whose app id is whatever is passed in; the
     * log's object id falls back to that form id.
     */
    private static StubFormView view(String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tdcs_commorguser");
        parameter.setAppId(appId);
        return new StubFormView(parameter);
    }

    private static MultiLangEnumBridge text(String text) {
        return new MultiLangEnumBridge(text, "id", "tdc-tdcs-business");
    }

    @Test
    public void eachOverloadAddsOneEntry() {
        // "kw" is the keyword and "A" the status; "x" and "y" fill the two %s slots of the
        // description.
        BosLogService.recordLocalStringOpLogWithNoOp(view("tdcs"), "tdcs_myform", "save", text("Save"),
                text("Saved %s of %s"), "kw", "A", "x", "y");
        // For an app the test never sets up, the log's app id comes out as a single space.
        BosLogService.recordLocalStringOpLogWithNoOp(view("nosuchapp"), "quit", text("Quit"), text("Quit done"));
        AbstractOperate operate = new AbstractOperate() { };
        operate.setOperateKey("delete");
        operate.setOperateName(new LocaleString("Delete"));
        // The key and name are taken from the operate object, and a null app id also gives a
        // single space.
        BosLogService.recordLocalStringOpLogWithOp(view(null), operate, text("Deleted"));

        List<OpLogAppInfo> logs = LogServiceHelper.getLogs();
        assertEquals(3, logs.size());
        OpLogAppInfo full = logs.get(0);
        assertEquals("save|Save|1001|tdcs_myform|kw|A|Saved x of y", full.getOpKey() + "|" + full.getOpName() + "|"
                + full.getBizAppID() + "|" + full.getBizObjID() + "|" + full.getKeyWord() + "|" + full.getStatus()
                + "|" + full.getOpDesc());
        OpLogAppInfo plain = logs.get(1);
        assertEquals("quit|Quit| |tdcs_commorguser|Quit done", plain.getOpKey() + "|" + plain.getOpName() + "|"
                + plain.getBizAppID() + "|" + plain.getBizObjID() + "|" + plain.getOpDesc());
        assertNull(plain.getKeyWord());
        assertNull(plain.getStatus());
        OpLogAppInfo op = logs.get(2);
        assertEquals("delete|Delete| |tdcs_commorguser|Deleted", op.getOpKey() + "|" + op.getOpName() + "|"
                + op.getBizAppID() + "|" + op.getBizObjID() + "|" + op.getOpDesc());
    }
}
