/*
 * Tests how TalentSearchApplicationService finds an employee's talent file and decides whether the
 * user may open it, add the employee to an entry pool or recommend them. It also checks the forms
 * built for those actions. Permissions are plain perm_userperm, perm_superuser and hrcs_datarule
 * rows in the memory store. setUp registers the file app under number tlmg, sets user 7 and org
 * 100, and saves person Alice with employee E1.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StubFormView;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class TalentSearchTalentFileTest {
    private static final String FILE_APP = "250E313JJAPH";
    private static final String VIEW = "47150e89000000ac";
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();
    private long person;
    private long emp;

    /**
     * Saves one row from alternating field names and values and returns its id.
     */
    static long save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(row).getLong("id");
    }

    /**
     * Saves a talent file for E1 with the given org, primary flag, data status, expiry date and
     * current-version flag.
     */
    private long file(long org, boolean primary, String status, Date bsled, String current) {
        return save("tlmg_talentfile", "employee", emp, "org", org, "isprimary", primary, "datastatus", status,
                "bsled", bsled, "iscurrentversion", current);
    }

    /**
     * Grants user 7 a permission item on an app entity for one org, or for every org when allOrg
     * is true.
     */
    private void grant(String app, String entity, String permItem, long org, boolean allOrg) {
        save("perm_userperm", "user", 7L, "app", app, "entity", entity, "permitem", permItem, "org", org, "allorg", allOrg);
    }

    @Before
    public void setUp() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(100L);
        HRBaseServiceHelper apps = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObject app = apps.generateEmptyDynamicObject();
        app.set("id", FILE_APP);
        app.set("number", "tlmg");
        apps.saveOne(app);
        person = save("hrpi_person", "name", "Alice");
        emp = save("hrpi_employee", "number", "E1", "person", person);
    }

    @Test
    public void opensFilePortraitPoolEntryAndRecommendation() {
        // An effective, primary, current file in org 100, which the view grant covers.
        long fileId = file(100L, true, "1", null, "1");
        grant(FILE_APP, "tlmg_talentfile", VIEW, 100L, false);
        grant("talp", "talp_entryexitpoolbase", "new", 0L, true);

        assertEquals(fileId, (long) service.getTalentFileIdByEmployeeId(emp));
        assertTrue(service.hasOpenTalentFilePerm(emp));
        assertEquals(fileId, (long) service.queryTalentFile(100L, emp));
        // Org 200 holds no file for E1, so the lookup gives 0 rather than null.
        assertEquals(0L, (long) service.queryTalentFile(200L, emp));
        assertEquals("Alice", service.getEmployeeNameById(emp));
        assertTrue(service.hasNewEntryPoolPerm());
        // Only the pool permission was granted.
        assertFalse(service.hasNewRecommendPerm());

        StubFormView view = new StubFormView(new FormShowParameter());
        service.showTalentPoolForm(view, Collections.singletonList(emp));
        // Shown forms are kept in call order: pool first, recommendation second.
        service.showTalpTalentrecommend(view, Collections.singletonList(emp));
        FormShowParameter pool = view.getShownForms().get(0);
        FormShowParameter recommend = view.getShownForms().get(1);
        assertEquals("talp_entryexitpoolbase", pool.getFormId());
        assertEquals("new_entry", pool.getCustomParam("billtype"));
        assertEquals(fileId, pool.getCustomParam("talentfile"));
        assertEquals("talp_talentrecommend", recommend.getFormId());
        assertEquals(fileId, recommend.getCustomParam("talentfile"));

        HRMServiceResult portrait = service.getTalentPortraitForm(emp);
        assertTrue(portrait.isSuccess());
        FormShowParameter portraitForm = (FormShowParameter) portrait.getData();
        assertEquals(person, portraitForm.getCustomParam("person"));
        assertEquals("TALA_1010_S", portraitForm.getCustomParam("sceneNumber"));
        HRMServiceResult fileForm = service.getTalentForm(fileId);
        assertTrue(fileForm.isSuccess());
        assertEquals("search", ((FormShowParameter) fileForm.getData()).getCustomParam("source"));
        // File id 0 yields a failed result.
        assertFalse(service.getTalentForm(0L).isSuccess());
    }

    @Test
    public void choosesTheFileByStatusPrimaryAndExpiry() {
        // A super user sees every org without any grant.
        save("perm_superuser", "user", 7L);
        assertEquals(0L, (long) service.getTalentFileIdByEmployeeId(emp));
        // Three files with status 0 expire at 1000, 3000 and 2000; the one expiring last is chosen
        // below.
        file(100L, false, "0", new Date(1000L), "1");
        long latestExpired = file(100L, false, "0", new Date(3000L), "1");
        file(100L, false, "0", new Date(2000L), "1");
        // This file is effective and primary, but not the current version, so it is not chosen.
        file(100L, true, "1", null, "0");
        assertEquals(latestExpired, (long) service.getTalentFileIdByEmployeeId(emp));
        assertEquals(latestExpired, (long) service.queryTalentFile(100L, emp));
        // A status 1 file beats the status 0 files, whatever their expiry.
        long effective = file(100L, false, "1", null, "1");
        assertEquals(effective, (long) service.getTalentFileIdByEmployeeId(emp));
        long primary = file(200L, true, "1", null, "1");
        file(100L, false, "1", null, "1");
        // Among effective files the primary one wins, here in org 200 and ahead of a later
        // non-primary one in org 100.
        assertEquals(primary, (long) service.getTalentFileIdByEmployeeId(emp));
    }

    @Test
    public void nonSuperUserSeesOnlyFilesOfGrantedOrgs() {
        // The only file sits in org 200, outside the org grant that follows.
        long otherOrg = file(200L, true, "1", null, "1");
        // No function permission: nothing opens and no file is visible.
        assertFalse(service.hasOpenTalentFilePerm(emp));
        assertEquals(0L, (long) service.getTalentFileIdByEmployeeId(emp));

        grant(FILE_APP, "tlmg_talentfile", VIEW, 100L, false);
        // The grant covers org 100, where no file exists yet.
        assertFalse(service.hasOpenTalentFilePerm(emp));
        long expired = file(100L, false, "0", new Date(1000L), "1");
        assertTrue(service.hasOpenTalentFilePerm(emp));
        assertEquals(expired, (long) service.getTalentFileIdByEmployeeId(emp));

        // The hrcs data rule narrows what the granted orgs show.
        save("hrcs_datarule", "user", 7L, "app", FILE_APP, "entity", "tlmg_talentfile", "permitem", VIEW,
                "field", "datastatus", "cp", "=", "value", "1");
        // The rule keeps only datastatus 1, which hides the status 0 file in org 100.
        assertFalse(service.hasOpenTalentFilePerm(emp));

        grant(FILE_APP, "tlmg_talentfile", VIEW, 0L, true);
        // An all-org grant reaches the org 200 file, whose status 1 also passes the data rule.
        assertEquals(otherOrg, (long) service.getTalentFileIdByEmployeeId(emp));
    }
}
